/*
 * One partner relation: its status, its end time, the three user ids involved, and the partner's
 * profile in userInfo.
 */
package com.velverix.zhuji.bean.homepage;

/**
 * 我的合伙人
 */

public class MyPartnerDataBean {

    public String end_time;
    public String relation_status;
    public String active_user_id;
    public String team_user_id;
    public String passive_user_id;
    public MyPartnerUserBean userInfo;

}
