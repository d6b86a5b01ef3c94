/*
 * One posted advertisement with order ids, adv_id, and the poster's store, industry, job, nickname
 * and avatar details.
 */
package com.velverix.zhuji.bean.me;

public class ReleaseAdvListUseradvBean {

    public String industry_id;
    public String store_name;
    public String myc;
    public String order_product_id;
    public String order_id;
    public String jobs_id;
    public String adv_id;
    public String avatar_head;
    public String nickname;
    public String industry_name;

}
