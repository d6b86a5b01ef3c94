/*
 * Holds the text describing a customer's origin.
 */
package com.velverix.zhuji.bean.homepage;

public class MyCustomerSourceBean {

    public String origin_describe;


}
