/*
 * Wraps a status code, message and customer list. getData stores and returns an empty list
 * whenever data is null.
 */
package com.velverix.zhuji.bean.homepage;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的客户
 */

public class MyCustomerBean {

    public int code;
    public String msg;
    private List<MyCustomerListBean> data;

    public List<MyCustomerListBean> getData() {
        if (data==null){
            data = new ArrayList<>();
        }
        return data;
    }

    public void setData(List<MyCustomerListBean> data) {
        this.data = data;
    }


}
