/*
 * Response wrapper with a status code, a message and a list of company exchange data entries.
 */
package com.velverix.zhuji.bean;

import com.velverix.zhuji.bean.me.CompanyExchangeDataListBean;

import java.util.List;

public class ExchangeCompanyAddpicBean {
    public int code;
    public String msg;
    public List<CompanyExchangeDataListBean> data;
}
