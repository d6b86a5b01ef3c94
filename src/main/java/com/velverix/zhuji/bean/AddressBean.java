/*
 * Top-level area record, such as a province, holding a lazily created list of second-level areas,
 * and usable as an entry in the city list widget. The widget reads its name, id, index key and
 * children through the interface methods.
 */
package com.velverix.zhuji.bean;

import com.view.citylist.widget.CityListItem;
import com.view.sort.util.SortUtil;

import java.util.ArrayList;
import java.util.List;

public class AddressBean implements CityListItem {
    public String depth;
    public String area_code;
    public String area_id;
    public String parent_id;
    public String area_name;
    public String addtime;
    public String amap_code;
    public String baidu_code;
    public String full_id;

    @Override
    public String getItemForIndex() {
        // The index letter is derived from area_name by SortUtil, so a null or empty name goes
        // straight into that helper.
        return SortUtil.getSortKey(area_name);
    }

    private List<AddressBean2> child;

    public List<AddressBean2> getChild() {

        // Creates and keeps an empty list on first access, so callers can add children without a
        // null check.
        return child == null ? (child = new ArrayList<AddressBean2>()) : child;
    }

    public void setChild(List<AddressBean2> child) {
        this.child = child;
    }

    @Override
    public String getDisplayInfo() {
        return area_name;
    }

    @Override
    public String getDisplayCode() {
        return area_id;
    }

    public String getDisplayIscheck() {
        return null;
    }

    @Override
    public List<AddressBean2> getDisplayList() {
        // Returns the raw field rather than getChild, so this is null until children are set or
        // getChild has been called.
        return child;
    }

    public List<AddressBean3> getDisplayList2() {
        return null;
    }

    public String getDisplayHeadpic() {
        return null;
    }

    public String getDisplayCompany() {
        return null;
    }
}
