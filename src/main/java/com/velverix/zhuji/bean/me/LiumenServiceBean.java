/*
 * Names one service with its id and an isshow flag kept as a String.
 */
package com.velverix.zhuji.bean.me;

/**
 * 流量服务信息
 */

public class LiumenServiceBean {

    public String service_id;
    public String service_name;
    public String isshow;

}
