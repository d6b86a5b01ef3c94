/*
 * Data holder for one detail record: display strings, a store object and a list of services. The
 * service getter never returns null; when no list is set it creates an empty one, stores it and
 * returns that same list on later calls.
 */
package com.velverix.zhuji.bean.radar;

import com.velverix.zhuji.bean.homepage.BDetailServiceBean;
import com.velverix.zhuji.bean.homepage.BDetailStoreBean;

import java.util.ArrayList;
import java.util.List;

public class BDetailDataBean {

    public String km;
    public String nickname;
    public String avatar_head;
    public String unit_price;
    public String sale_count;
    public String intro;
    public String click;

    public String clients_count;

    public BDetailStoreBean storeInfo;
    private List<BDetailServiceBean> service;

    public List<BDetailServiceBean> getService() {
        return service == null ? (service = new ArrayList<>()) : service;
    }

    public void setService(List<BDetailServiceBean> service) {
        this.service = service;
    }
}
