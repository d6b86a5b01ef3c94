/*
 * One image entry with URL, attachment id and an is_default flag held as a String.
 */
package com.velverix.zhuji.bean.me;

/**
 * 企业兑换
 */

public class CompanyExchangeDataListBean {

    public String obj_url;
    public String att_id;
    public String is_default;

}
