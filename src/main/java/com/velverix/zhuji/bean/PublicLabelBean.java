/*
 * Response wrapper for the shared label data, holding a status code, a message and one data
 * object.
 */
package com.velverix.zhuji.bean;

public class PublicLabelBean {
    public int code;
    public String msg;
    public PublicLabelDataBean data;

}
