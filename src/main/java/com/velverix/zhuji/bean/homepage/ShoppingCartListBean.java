/*
 * Wraps a status code, message, three extra String values and the list of cart goods groups.
 */
package com.velverix.zhuji.bean.homepage;

import java.util.List;

/**
 * 购物车
 */

public class ShoppingCartListBean {

    public int code;
    public String msg;
    public String data1;
    public String data2;
    public String mycs;
    public List<ShopCartBean> data;

    @Override
    public String toString() {
        // String concatenation prints a null data list as the text null. Otherwise each
        // ShopCartBean renders through its own toString, nesting its advertisements.
        return "ShoppingCartListBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data1='" + data1+ '\'' +
                ", data2='" + data2 + '\'' +
                ", mycs='" + mycs + '\'' +
                ", data=" + data +
                '}';
    }
}
