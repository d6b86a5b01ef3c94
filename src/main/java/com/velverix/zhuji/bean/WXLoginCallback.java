/*
 * Holds one BaseResp from the WeChat open SDK so a login result can be handed around as a single
 * object.
 */
package com.velverix.zhuji.bean;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXLoginCallback {
    private BaseResp baseResp;

    public WXLoginCallback(BaseResp baseResp){
        this.baseResp = baseResp;
    }

    public BaseResp getBaseResp() {
        return baseResp;
    }
}
