/*
 * Wraps a status code, message and the list of prizes, which may be null.
 */
package com.velverix.zhuji.bean.me;

import java.util.List;

/**
 * 我的奖品
 */

public class PrizeListBean {

    public int code;
    public String msg;
    public List<PrizeBean> data;

}
