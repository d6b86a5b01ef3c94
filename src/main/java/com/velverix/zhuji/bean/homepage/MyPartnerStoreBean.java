/*
 * Holds a partner store's name and industry name.
 */
package com.velverix.zhuji.bean.homepage;

/**
 * 我的合伙人
 */

public class MyPartnerStoreBean {
    public String store_name;
    public String industry_name;
}
