/*
 * Data holder that carries a single user id string.
 */
package com.velverix.zhuji.bean.radar;

public class RadarDataBean {
    public String user_id;
}
