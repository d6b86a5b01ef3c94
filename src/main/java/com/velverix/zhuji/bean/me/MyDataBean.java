/*
 * Bundles wallet, advertisement, prize count, service count and profile for the user's own page.
 */
package com.velverix.zhuji.bean.me;

import com.velverix.zhuji.bean.homepage.PublicUserBean;

/**
 * 我的数据
 */
public class MyDataBean {

    public MyWalletBean wallet;
    public MyAdvBean adv;
    public MyPrizeBean prize;
    public MyServiceBean service;
    public PublicUserBean userInfo;

}
