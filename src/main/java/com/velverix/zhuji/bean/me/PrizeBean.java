/*
 * One prize: money, name, description, image, owner id and a select flag, with every field a
 * String.
 */
package com.velverix.zhuji.bean.me;

/**
 * 我的奖品中奖信息
 */

public class PrizeBean {

    public String prize_money;
    public String prize_id;
    public String prize_describe;
    public String prize_name;
    public String user_id;
    public String prize_image;
    public String select;

}
