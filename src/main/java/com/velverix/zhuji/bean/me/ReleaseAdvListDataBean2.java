/*
 * Same shape as ReleaseAdvListDataBean, but with the shorter ReleaseAdvListUseradvBean2 entries.
 * getUseradv stores and returns an empty list when the field is null, so adds through it persist.
 */
package com.velverix.zhuji.bean.me;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的帖子广告
 */

public class ReleaseAdvListDataBean2 {

    public String usertime;
    private List<ReleaseAdvListUseradvBean2> useradv;

    public List<ReleaseAdvListUseradvBean2> getUseradv() {
        if (useradv==null){
            useradv = new ArrayList<>();
        }
        return useradv;
    }

    public void setUseradv(List<ReleaseAdvListUseradvBean2> useradv) {
        this.useradv = useradv;
    }

}
