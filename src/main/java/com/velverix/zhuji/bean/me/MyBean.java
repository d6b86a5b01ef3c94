/*
 * Wraps a status code, message and the MyDataBean payload for the user's own page.
 */
package com.velverix.zhuji.bean.me;

/**
 * 我的
 */

public class MyBean {

    public MyDataBean data;
    public String msg;
    public int code;

}
