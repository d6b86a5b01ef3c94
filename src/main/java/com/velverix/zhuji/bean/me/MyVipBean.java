/*
 * Wraps a status code, message and the VIP purchase payload.
 */
package com.velverix.zhuji.bean.me;

/**
 * 购买VIP
 */

public class MyVipBean {

    public int code;
    public String msg;
    public MyVipDataBean data;

}
