/*
 * Holds a service count as a String.
 */
package com.velverix.zhuji.bean.me;

/**
 * 我的数据
 */

public class MyServiceBean {

    public String count;

}
