/*
 * Describes one advertised goods item by image, name, price and ids, with the owning user's
 * profile in userInfo and select held as a String.
 */
package com.velverix.zhuji.bean.homepage;

/**
 * 广告、小编推荐  所有
 */

public class AdvertisementListBean {

    public String adv_id;
    public String goods_image;
    public String goods_name;
    public String goods_price;
    public String goods_id;
    public String user_id;
    public String select;
    public PublicUserBean userInfo;

}
