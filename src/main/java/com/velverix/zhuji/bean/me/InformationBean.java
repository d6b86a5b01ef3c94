/*
 * Wraps a status code, message and the user's profile as the data payload.
 */
package com.velverix.zhuji.bean.me;

import com.velverix.zhuji.bean.homepage.PublicUserBean;

/**
 * 个人信息
 */

public class InformationBean {

    public String msg;
    public int code;
    public PublicUserBean data;

}
