/*
 * Profile of a partner user: identity, store, contact and price fields as Strings. storeInfo holds
 * nested store details that repeat store_name and industry_name, which also appear here.
 */
package com.velverix.zhuji.bean.homepage;

/**
 * 我的合伙人
 */

public class MyPartnerUserBean {

    public String nickname;
    public String jobs_id;
    public String industry_id;
    public String store_name;
    public String store_id;
    public String myc;
    public String reject;
    public String km;
    public String avatar_head;
    public String phone_num;
    public String prices;
    public String industry_name;
    public String user_id;
    public MyPartnerStoreBean storeInfo;
}
