/*
 * Checks whether the user's WeChat account is bound for withdrawals and, if not, runs the WeChat
 * authorization flow to bind it. onCreate creates and registers the WeChat API, then
 * loadAuthorizationStatus sets the label and clickability of the WeChat row from the server's
 * wx_bind flag. Tapping the row sends a SendAuth request; the reply arrives as a WXLoginCallback
 * event, and loginWXEventThread passes its code to bindAuthorization when errCode is 0. A
 * successful bind reloads the status and sets authorized, which makes the back button finish with
 * result 3.
 */
package com.velverix.zhuji.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velverix.zhuji.R;
import com.velverix.zhuji.base.BaseActivity;
import com.velverix.zhuji.bean.WXLoginCallback;
import com.velverix.zhuji.bean.homepage.PublicDataBean;
import com.velverix.zhuji.event.TokenHolder;
import com.velverix.zhuji.manager.LoadingDialog;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.DeviceUtil;
import com.velverix.zhuji.util.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户提现的时候需要绑定的微信授权
 */
public class WithdrawCashAuthorizationActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_back)
    private ImageView backImage;

    @ViewInject(R.id.rl_wechat)
    private RelativeLayout wechatLayout;

    @ViewInject(R.id.tv_wechat)
    private TextView wechatText;

    /**
     * Set only after a successful bind during this visit; the back handler uses it to decide
     * whether to return result 3.
     */
    private boolean authorized = false;

    /**
     * Created in onCreate and used by the WeChat row click to send the authorization request.
     */
    private IWXAPI wxApi;

    // 查询绑定授权情况
    public void loadAuthorizationStatus() {
        // Posts with no extra parameters; the reply is read with JSONObject rather than Gson
        // because the nested data.wx_bind flag is needed.
        new DeviceUtil().buildPostRequest("https://api.service.example/user/sauthorization", WithdrawCashAuthorizationActivity.this).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("MyFragment", "获取绑定授权错误-->" + e.toString());
            }

            @Override
            public void onResponse(String response) {
                Log.i("MyFragment", "获取绑定授权成功-->" + response);
                try {
                    JSONObject responseJsonObject = new JSONObject(response);
                    int code = responseJsonObject.getInt("code");
                    if (code == 200) {
                        JSONObject dataJsonObject = responseJsonObject.getJSONObject("data");
                        // When bound, the row is labelled as authorized and made unclickable so no
                        // second bind flow can start; when not bound, it is re-enabled.
                        boolean isBound = dataJsonObject.getBoolean("wx_bind");
                        if (isBound) {
                            // 已经绑定过
                            wechatText.setText("微信已授权");
                            wechatLayout.setClickable(false);
                        } else {
                            // 没有绑定过
                            wechatText.setText("微信账号授权");
                            wechatLayout.setClickable(true);
                        }
                    } else if (code == 400) {
                        ToastUtil.show(WithdrawCashAuthorizationActivity.this, responseJsonObject.getString("msg"));
                    } else if (code == 401) {
                        EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                    } else {
                        ToastUtil.show(WithdrawCashAuthorizationActivity.this, responseJsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sits outside the try, so the dialog is dismissed both after a normal reply and
                // after a JSONException such as a missing data or wx_bind field.
                LoadingDialog.getInstance().dismiss();
            }
        });
    }

    // 进行绑定授权
    public void bindAuthorization(String code) {
        // The WeChat code goes in the URL query, while type "2" and driver_type "11" are sent as
        // form parameters.
        new DeviceUtil().buildPostRequest("https://api.service.example/user/authorization?code=" + code, WithdrawCashAuthorizationActivity.this)
                .addParams("type", "2")
                .addParams("driver_type", "11").build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("MyFragment", "绑定授权错误-->" + e.toString());
            }

            @Override
            public void onResponse(String response) {
                Log.i("MyFragment", "绑定授权成功-->" + response);
                PublicDataBean responseBean = new Gson().fromJson(response, PublicDataBean.class);
                // On 200 the status is queried again so the row label updates, and authorized is
                // set for the back handler.
                if (responseBean.code == 200) {
                    // 微信授权成功
                    loadAuthorizationStatus();
                    authorized = true;
                    ToastUtil.show(WithdrawCashAuthorizationActivity.this, responseBean.msg);
                } else if (responseBean.code == 400) {
                    ToastUtil.show(WithdrawCashAuthorizationActivity.this, responseBean.msg);
                } else if (responseBean.code == 401) {
                    EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                } else {
                    ToastUtil.show(WithdrawCashAuthorizationActivity.this, responseBean.msg);
                }
                LoadingDialog.getInstance().dismiss();
            }
        });
    }

    /**
     * 接收到微信返回的code
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void loginWXEventThread(WXLoginCallback wxLoginCallback) {
        // Runs on an EventBus background thread; the SDK response is turned into JSON with Gson
        // and read back with JSONObject to get errCode and code. Only errCode 0 starts the bind,
        // other values are ignored, and a JSONException is swallowed without a message.
        Gson gson = new Gson();
        String baseResp = gson.toJson(wxLoginCallback.getBaseResp());
        try {
            JSONObject jsonObject = new JSONObject(baseResp);
            int errCode = jsonObject.getInt("errCode");
            if (errCode == 0) {
                // 微信授权成功
                String code = jsonObject.getString("code");
                bindAuthorization(code);
            }
        } catch (JSONException e) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // 点击返回
                if(authorized){
                    this.setResult(3);
                }
                this.finish();
                break;
            case R.id.rl_wechat:
                // 点击微信授权
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                wxApi.sendReq(req);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawcash_authorization);

        ViewUtils.inject(this);

        // Creates the API handle with signature checking enabled and registers the same app ID,
        // which has to happen before any sendReq from the row click.
        wxApi = WXAPIFactory.createWXAPI(WithdrawCashAuthorizationActivity.this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        backImage.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);

        // The first status load decides whether the WeChat row starts out clickable.
        loadAuthorizationStatus();
    }
}
