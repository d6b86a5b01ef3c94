/*
 * Wraps a status code, message and list of AdvertisementSelectBean entries. data may be null
 * because it has no lazy getter.
 */
package com.velverix.zhuji.bean.homepage;

import java.util.List;

/**
 * 广告、小编推荐  全局数据
 */

public class AdvertisementSelectListBean {

    public int code;
    public String msg;
    public List<AdvertisementSelectBean> data;


}
