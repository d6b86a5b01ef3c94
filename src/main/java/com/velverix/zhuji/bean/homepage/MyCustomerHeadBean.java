/*
 * Holds store, avatar, nickname, phone and price details for one person, with every field a
 * String.
 */
package com.velverix.zhuji.bean.homepage;

/**
 * 添加好友
 */

public class MyCustomerHeadBean {

    public String store_logo;
    public String c_count;
    public String avatar_head;
    public String nickname;
    public String store_name;
    public String store_id;
    public String unit_price;
    public String phone_num;
    public String mysj;
}
