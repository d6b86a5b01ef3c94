/*
 * Response envelope with code and message; the data getter stores and returns an empty list when
 * none was set.
 */
package com.velverix.zhuji.bean.radar;

import java.util.ArrayList;
import java.util.List;

public class RadarBean {

    public int code;
    public String msg;
    private List<RadarDataBean> data;

    public List<RadarDataBean> getData() {
        return data == null ? (data = new ArrayList<>()) : data;
    }

    public void setData(List<RadarDataBean> data) {
        this.data = data;
    }
}
