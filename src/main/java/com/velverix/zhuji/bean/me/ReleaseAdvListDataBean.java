/*
 * Holds a usertime String and the posted advertisement list. getUseradv stores and returns an
 * empty list when the field is null, so items added through it persist until setUseradv replaces
 * the list.
 */
package com.velverix.zhuji.bean.me;

import java.util.ArrayList;
import java.util.List;

/**
 * 我发布的广告
 */

public class ReleaseAdvListDataBean {

    public String usertime;
    private List<ReleaseAdvListUseradvBean> useradv;

    public List<ReleaseAdvListUseradvBean> getUseradv() {
        if (useradv==null){
            useradv = new ArrayList<>();
        }
        return useradv;
    }

    public void setUseradv(List<ReleaseAdvListUseradvBean> useradv) {
        this.useradv = useradv;
    }
}
