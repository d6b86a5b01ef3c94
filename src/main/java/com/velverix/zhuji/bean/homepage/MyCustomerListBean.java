/*
 * One customer: the finish time, the customer's origin in originInfo, and their profile in
 * userInfo.
 */
package com.velverix.zhuji.bean.homepage;

/**
 * 我的客户
 */

public class MyCustomerListBean {

    public String finishtime;
    public MyCustomerSourceBean originInfo;
    public PublicUserBean userInfo;



}
