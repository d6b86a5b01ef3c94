/*
 * One VIP option with id, description, price and an isSelect flag, all held as Strings.
 */
package com.velverix.zhuji.bean.me;

/**
 * 购买VIP
 */

public class MyVipListBean {

    public String vip_id;
    public String vip_described;
    public String vip_price;
    public String isSelect;

}
