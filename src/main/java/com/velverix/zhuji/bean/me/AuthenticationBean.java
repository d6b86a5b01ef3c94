/*
 * Wraps a status code, message and the user's authentication record.
 */
package com.velverix.zhuji.bean.me;

/**
 * 认证状态
 */

public class AuthenticationBean {

    public String msg;
    public int code;
    public AuthenticationDataBean data;

}
