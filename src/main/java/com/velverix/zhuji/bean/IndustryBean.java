/*
 * Top-level industry category holding a lazily created list of second-level industries. It has the
 * same fields as IndustryTwoBean plus the child list.
 */
package com.velverix.zhuji.bean;

import java.util.ArrayList;
import java.util.List;

public class IndustryBean {
    public String addtime;
    public String industry_id;
    public String parent_id;
    public String industry_name;
    public String order;
    public String status;
    public String is_show;
    private List<IndustryTwoBean> child;

    public List<IndustryTwoBean> getChild() {

        // Replaces a null list with a new empty one on first access and returns that same list
        // afterward.
        return child == null ? (child = new ArrayList<IndustryTwoBean>()) : child;
    }

    public void setChild(List<IndustryTwoBean> child) {
        this.child = child;
    }
}
