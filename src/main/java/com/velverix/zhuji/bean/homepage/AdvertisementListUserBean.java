/*
 * Carries store, industry, job, nickname and avatar details for an advertisement's user. Every
 * field is a String, including the ids.
 */
package com.velverix.zhuji.bean.homepage;

public class AdvertisementListUserBean {
    public String store_name;
    public String industry_id;
    public String myc;
    public String jobs_id;
    public String nickname;
    public String avatar_head;


}
