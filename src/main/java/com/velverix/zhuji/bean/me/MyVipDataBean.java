/*
 * VIP purchase payload: the buyer's profile, a description, and the list of VIP options.
 */
package com.velverix.zhuji.bean.me;

import com.velverix.zhuji.bean.homepage.PublicUserBean;

import java.util.List;

/**
 * 购买VIP
 */

public class MyVipDataBean {

    public PublicUserBean userInfo;
    public String described;
    public List<MyVipListBean> vip;

}
