/*
 * Wraps a status code, message and list of advertisement entries. getData swaps a null list for a
 * stored empty one, so callers can iterate or add without null checks.
 */
package com.velverix.zhuji.bean.homepage;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告、小编推荐  所有
 */

public class AdvertisementListAllBean {

    private List<AdvertisementListBean> data;
    public String msg;
    public int code;

    /**
     * Only the first call on a null field allocates. Later calls return that same list until
     * setData replaces it.
     */
    public List<AdvertisementListBean> getData() {
        if (data==null){
            data = new ArrayList<>();
        }
        return data;
    }

    public void setData(List<AdvertisementListBean> data) {
        this.data = data;
    }


}
