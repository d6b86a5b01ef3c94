/*
 * Names one service offered by a user, keyed by service_id and tied to user_id.
 */
package com.velverix.zhuji.bean.homepage;

/**
 * B详情 服务
 */

public class BDetailServiceBean {

    public String user_id;
    public String service_name;
    public String service_id;

}
