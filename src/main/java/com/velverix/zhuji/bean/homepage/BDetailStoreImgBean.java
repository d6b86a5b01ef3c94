/*
 * One store image: its obj_url and two ids, all held as Strings.
 */
package com.velverix.zhuji.bean.homepage;

/**
 * B详情 店铺图片
 */

public class BDetailStoreImgBean {

    public String obj_url;
    public String obj_id;
    public String att_id;

}
