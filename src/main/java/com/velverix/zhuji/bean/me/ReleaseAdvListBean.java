/*
 * Wraps a status code, message and posted-advertisement payload. Unlike in ReleaseAdvListBean2,
 * data here may be null.
 */
package com.velverix.zhuji.bean.me;

/**
 * 我发布的广告
 */

public class ReleaseAdvListBean {

    public String msg;
    public int code;
    public ReleaseAdvListDataBean data;

}
