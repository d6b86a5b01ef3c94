/*
 * One selectable advertisement entry: page and selectNum are ints, while isSelect is kept as a
 * String.
 */
package com.velverix.zhuji.bean.homepage;

/**
 * 广告、小编推荐  选中数据
 */

public class AdvertisementSelectBean {

    public int page;
    public String isSelect;
    public String goods_name;
    public int selectNum;
    public String goods_id;



}
