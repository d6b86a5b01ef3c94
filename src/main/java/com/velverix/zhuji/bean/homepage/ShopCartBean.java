/*
 * Groups one goods item's name, id and price with the cart advertisements placed for it.
 */
package com.velverix.zhuji.bean.homepage;

import java.util.List;

/**
 * 购物车
 */

public class ShopCartBean {

    public String goods_name;
    public String goods_id;
    public String goods_price;
    public List<ShopCartAdvBean> cartAdv;



    @Override
    public String toString() {
        // cartAdv renders through List.toString, which prints each ShopCartAdvBean with its own
        // toString inside square brackets.
        return "ShopCartBean{" +
                "goods_name='" + goods_name + '\'' +
                ", goods_id='" + goods_id + '\'' +
                ", goods_price='" + goods_price + '\'' +
                ", cartAdv=" + cartAdv.toString() +
                '}';
    }
}
