/*
 * Second-level area record with the same fields as the top level and a lazily created list of
 * third-level areas.
 */
package com.velverix.zhuji.bean;

import java.util.ArrayList;
import java.util.List;

public class AddressBean2 {
    public String depth;
    public String area_code;
    public String area_id;
    public String parent_id;
    public String area_name;
    public String addtime;
    public String amap_code;
    public String baidu_code;
    public String full_id;
    private List<AddressBean3> child;

    public List<AddressBean3> getChild() {

        // The first call with no list stores a new empty one, so later calls return that same
        // instance.
        return child == null ? (child = new ArrayList<AddressBean3>()) : child;
    }

    public void setChild(List<AddressBean3> child) {
        this.child = child;
    }

}
