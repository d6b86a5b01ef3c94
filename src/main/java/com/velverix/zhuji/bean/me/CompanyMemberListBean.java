/*
 * One company member: ids, avatar, phone, status, top flag and change time, with every field a
 * String.
 */
package com.velverix.zhuji.bean.me;

/**
 * 企业兑换 员工数据
 */

public class CompanyMemberListBean {

    public String store_id;
    public String status;
    public String avatar_head;
    public String phone_num;
    public String jobs_id;
    public String change_time;
    public String user_id;
    public String istop;
    public String nickname;

}
