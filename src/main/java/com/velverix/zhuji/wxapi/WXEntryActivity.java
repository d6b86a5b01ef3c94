/*
 * Receives WeChat SDK callbacks: the launching intent goes to the IWXAPI, any response is posted
 * on EventBus as a WXLoginCallback for whichever screen subscribes, and the activity finishes on
 * every path.
 */
package com.velverix.zhuji.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velverix.zhuji.bean.WXLoginCallback;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信登录/授权的回调：把微信的返回交给 LoginActivity / WithdrawCashAuthorizationActivity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // handleIntent returns false for an intent it cannot handle; the activity then closes
        // without posting anything.
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        EventBus.getDefault().post(new WXLoginCallback(resp));
        finish();
    }
}
