/*
 * Holds buymoney, the company user's profile and two member lists, one temporary and one for
 * staff. Both getters swap a null list for a stored empty one, so each list is a separate
 * instance.
 */
package com.velverix.zhuji.bean.me;

import com.velverix.zhuji.bean.homepage.PublicUserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业兑换 员工数据
 */

public class CompanyMemberDataBean {

    public String buymoney;
    public PublicUserBean user;
    private List<CompanyMemberListBean> temporary_user_list;//临时
    private List<CompanyMemberListBean> user_list;//员工

    /**
     * Allocates once on a null field. Later calls, and adds made through the returned list, act on
     * that same list until setTemporary_user_list replaces it.
     */
    public List<CompanyMemberListBean> getTemporary_user_list() {
        if (temporary_user_list==null){
            temporary_user_list = new ArrayList<>();
        }
        return temporary_user_list;
    }

    /**
     * Follows the same rule as the temporary list but is backed by user_list. Passing null to
     * setUser_list makes the next call allocate a fresh empty list.
     */
    public List<CompanyMemberListBean> getUser_list() {
        if (user_list==null){
            user_list = new ArrayList<>();
        }
        return user_list;
    }

    public void setTemporary_user_list(List<CompanyMemberListBean> temporary_user_list) {
        this.temporary_user_list = temporary_user_list;
    }

    public void setUser_list(List<CompanyMemberListBean> user_list) {
        this.user_list = user_list;
    }
}
