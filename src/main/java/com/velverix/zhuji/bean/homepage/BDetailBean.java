/*
 * Wraps a status code, message and a BDetailDataBean payload taken from the radar package.
 */
package com.velverix.zhuji.bean.homepage;

import com.velverix.zhuji.bean.radar.BDetailDataBean;

public class BDetailBean {

    public String msg;
    public int code;
    public BDetailDataBean data;


}
