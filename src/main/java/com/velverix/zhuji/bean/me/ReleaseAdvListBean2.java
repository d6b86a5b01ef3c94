/*
 * Wraps a status code, message and posted-advertisement payload whose getter never returns null.
 */
package com.velverix.zhuji.bean.me;

/**
 * 我发帖的广告
 */

public class ReleaseAdvListBean2 {

    public String msg;
    public int code;
    private ReleaseAdvListDataBean2 data;

    /**
     * Creates and stores an empty ReleaseAdvListDataBean2 when data is null, and that bean's own
     * getter then yields an empty list.
     */
    public ReleaseAdvListDataBean2 getData() {
        if (data==null){
            data = new ReleaseAdvListDataBean2();
        }
        return data;
    }

    public void setData(ReleaseAdvListDataBean2 data) {
        this.data = data;
    }
}
