package com.velverix.zhuji.bean.homepage;

/**
 * 除了data，其他几乎都是这项
 */

public class PublicDataBean {

    /**
     * Status-only response for calls whose reply carries no data payload.
     */
    public int code;
    public String msg;


}
