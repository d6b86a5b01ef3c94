/*
 * Wraps a status code, message and the HomePageDataBean payload for the home page.
 */
package com.velverix.zhuji.bean.homepage;

/**
 * 首页
 */

public class HomePageBean {

    public String msg;
    public int code;
    public HomePageDataBean data;

}
