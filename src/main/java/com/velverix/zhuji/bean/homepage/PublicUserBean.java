/*
 * Shared user profile nested in the advertisement, customer, cart, company, VIP and personal
 * information beans. Every field is a String, so callers must parse or string-compare ids and
 * flags such as is_vip and is_Authentication.
 */
package com.velverix.zhuji.bean.homepage;

/**
 * userInfo
 */

public class PublicUserBean {

    public String area_id;
    public String industry_id;
    public String nickname;
    public String details;
    public String avatar_head;
    public String km;
    public String store_name;
    public String store_id;
    public String phone_num;
    public String is_vip;
    //vip时间
    public String end_time;
    public String myc;
    public String jobs_id;
    public String industry_name;
    public String user_id;
    public String is_Authentication;
    public String prov_id;
    public String address;
    public String city_id;
    public String username;
    public String user_sex;

    public String city_top;
    public String intro;

}
