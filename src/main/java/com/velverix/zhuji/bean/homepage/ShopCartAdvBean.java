/*
 * One advertisement placed in a cart. It links cart_id, adv_id and goods_id to the advertiser
 * profile, with the status, delete and top flags kept as Strings.
 */
package com.velverix.zhuji.bean.homepage;

public class ShopCartAdvBean {

    public String user_id;
    public String goods_name;
    public String cart_id;
    public String adv_id;
    public String isdetele;
    public String goods_id;
    public PublicUserBean userInfo;


    public String adv_user_id;
    public String adv_status;
    public String istop;

    @Override
    public String toString() {
        // Prints only seven fields, leaving out goods_name, isdetele and istop. userInfo appears
        // as Object's default class-and-hash text because PublicUserBean does not override
        // toString.
        return "ShopCartAdvBean{" +
                "user_id='" + user_id + '\'' +
                ", goods_id='" + goods_id + '\'' +
                ", cart_id='" + cart_id + '\'' +
                ", adv_id='" + adv_id + '\'' +
                ", adv_user_id='" + adv_user_id + '\'' +
                ", adv_status='" + adv_status + '\'' +
                ", userInfo=" + userInfo +
                '}';
    }


}
