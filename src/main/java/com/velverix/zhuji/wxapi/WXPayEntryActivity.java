/*
 * Receives WeChat payment callbacks and turns the response code into a NameHolder event,
 * "paySuccess" for errCode 0 and "payFail" for any other code, then finishes.
 */
package com.velverix.zhuji.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velverix.zhuji.event.NameHolder;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付的回调：把支付结果通知 OpenVipActivity
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // On false the intent was not handled, so no payment event is posted and the activity
        // closes.
        if (!wxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i("wxpay", "errCode-->" + resp.errCode);
        // Every nonzero code counts as a failure; for example, errCode -1 posts "payFail".
        EventBus.getDefault().post(new NameHolder(resp.errCode == 0 ? "paySuccess" : "payFail"));
        finish();
    }
}
