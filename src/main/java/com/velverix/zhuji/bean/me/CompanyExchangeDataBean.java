/*
 * Company exchange payload: details text, the user's profile, and a list of image entries in
 * imgedit.
 */
package com.velverix.zhuji.bean.me;

import com.velverix.zhuji.bean.homepage.PublicUserBean;

import java.util.List;

/**
 * 企业兑换
 */

public class CompanyExchangeDataBean {

    public String details;
    public PublicUserBean userInfo;
    public List<CompanyExchangeDataListBean> imgedit;

}
