/*
 * Wraps a status code, message and the company's member data.
 */
package com.velverix.zhuji.bean.me;

/**
 * 企业兑换 员工数据
 */

public class CompanyMemberBean {

    public String msg;
    public int code;
    public CompanyMemberDataBean data;


}
