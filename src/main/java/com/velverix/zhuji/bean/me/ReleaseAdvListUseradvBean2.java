/*
 * Holds only adv_id and order_product_id for a posted advertisement.
 */
package com.velverix.zhuji.bean.me;

/**
 * 我发的帖子广告
 */

public class ReleaseAdvListUseradvBean2 {

    public String adv_id;
    public String order_product_id;

}
