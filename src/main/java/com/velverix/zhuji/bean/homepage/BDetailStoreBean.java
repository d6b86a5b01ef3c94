/*
 * Holds a store's name, industry and details plus its image list. getStoreImage swaps a null list
 * for a stored empty one.
 */
package com.velverix.zhuji.bean.homepage;

import java.util.ArrayList;
import java.util.List;

/**
 * B详情 店铺
 */

public class BDetailStoreBean {

    public String details;
    public String industry_name;
    public String store_name;
    private List<BDetailStoreImgBean> storeImage;

    /**
     * Allocates only while the field is null. Later calls, and images added through the returned
     * list, act on the same instance until setStoreImage replaces it.
     */
    public List<BDetailStoreImgBean> getStoreImage() {
        if (storeImage==null){
            storeImage = new ArrayList<>();
        }
        return storeImage;
    }

    public void setStoreImage(List<BDetailStoreImgBean> storeImage) {
        this.storeImage = storeImage;
    }
}
