/*
 * Wraps a status code, message and partner list. getData stores and returns an empty list instead
 * of null.
 */
package com.velverix.zhuji.bean.homepage;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的合伙人
 */

public class MyPartnerBean {


    public int code;
    public String msg;
    private List<MyPartnerDataBean> data;

    public List<MyPartnerDataBean> getData() {
        if (data==null){
            data = new ArrayList<>();
        }
        return data;
    }

    public void setData(List<MyPartnerDataBean> data) {
        this.data = data;
    }

}
