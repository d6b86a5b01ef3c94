/*
 * Wraps a status code, message and the company exchange payload.
 */
package com.velverix.zhuji.bean.me;

/**
 * 企业兑换
 */

public class CompanyExchangeBean {

    public String msg;
    public int code;
    public CompanyExchangeDataBean data;

}
