package com.velverix.zhuji.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import okhttp3.Call;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.module.MsgForwardFilter;
import com.netease.nim.uikit.business.session.module.MsgRevokeFilter;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.velverix.zhuji.R;
import com.velverix.zhuji.base.BaseActivity;
import com.velverix.zhuji.bean.homepage.PublicDataBean;
import com.velverix.zhuji.event.TokenHolder;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.DeviceUtil;
import com.velverix.zhuji.util.ToastUtil;
import com.velverix.zhuji.util.UrlParamParser;
import com.velverix.zhuji.view.dialog.RefuseDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class HomepageCooperationWebviewActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.webview)
    private WebView webView;
    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;
    @ViewInject(R.id.iv_back)
    private ImageView backButton;
    @ViewInject(R.id.tv_title)
    private TextView titleView;

    private String webUrl;
    private String title;
    private Map<String, String> urlParams;
    private PublicDataBean result;

    private boolean isPageOrigin(String url) {
        if (url == null || webUrl == null) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(webUrl);
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }

    //云信登陆
    public void loginNim() {
        //登陆
        NimUIKit.login(new LoginInfo(SessionCache.getInstance().getUserId(),
                SessionCache.getInstance().getUser().getImtoken()), new RequestCallback<LoginInfo>() {
            // Login uses the cached user id and IM token; only success goes on to open a chat.
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                handleLogin(loginInfo);
            }

            @Override
            public void onFailed(int i) {
                // Failure codes 302 and 404 are passed over silently; other codes are logged.
                if (i == 302 || i == 404) {

                } else {
                    Log.i("yxLogin", "登录失败->" + i);
                }
            }

            @Override
            public void onException(Throwable throwable) {
                Log.i("yxLogin", "登录出错!");
            }

            // After registering the account and the all-ignoring forward and revoke filters, the
            // chat opens with the link's user_id parameter, not the user_b_id that status updates
            // send.
            public void handleLogin(LoginInfo info) {
                Log.i("yxLogin", "登录成功!");
                NimUIKit.setAccount(SessionCache.getInstance().getUserId());
                NimUIKit.loginSuccess(SessionCache.getInstance().getUserId());
                NimUIKit.setMsgForwardFilter(new MsgForwardFilter() {
                    @Override
                    public boolean shouldIgnore(IMMessage message) {
                        return true;
                    }
                });
                NimUIKit.setMsgRevokeFilter(new MsgRevokeFilter() {
                    @Override
                    public boolean shouldIgnore(IMMessage message) {
                        return true;
                    }
                });
                //聊天
                NimUIKit.startP2PSession(HomepageCooperationWebviewActivity.this, urlParams.get("user_id"));
            }
        });
    }

    //更改交换状态
    public void updateRelationStatus(String userBId, String relationStatus, String rejectCause) {
        // Posts the partner id, the new status and the reason. No loading dialog is involved here,
        // and a network error is only logged.
        new DeviceUtil().buildPostRequest("https://api.app.example/user/ask", this)
                .addParams("user_b_id", userBId)
                .addParams("relation_status", relationStatus)
                .addParams("reject_cause", rejectCause)
                .build()
                .execute(new StringCallback() {
                    @SuppressLint("LongLogTag")
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("HomepageCooperationWebviewActivity", "更改交换状态失败-->" + e.toString());
                    }

                    @SuppressLint("LongLogTag")
                    @Override
                    public void onResponse(String response) {
                        Log.i("HomepageCooperationWebviewActivity", "更改交换状态成功-->" + response);
                        // A 200 toasts the server msg and reloads so the page shows the new
                        // status. 401 posts a token-expiry event for an EventBus subscriber, and
                        // 400 and other codes toast msg.
                        result = new Gson().fromJson(response, PublicDataBean.class);
                        if (result.code == 200) {
                            ToastUtil.show(HomepageCooperationWebviewActivity.this, result.msg);
                            webView.reload();
                        } else if (result.code == 400) {
                            ToastUtil.show(HomepageCooperationWebviewActivity.this, result.msg);
                        } else if (result.code == 401) {
                            EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                        } else {
                            ToastUtil.show(HomepageCooperationWebviewActivity.this, result.msg);
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // The back icon acts like the hardware back key: it walks back through web history and
        // finishes only when there is none.
        switch (v.getId()) {
            case R.id.iv_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_notitle);
        ViewUtils.inject(this);
        backButton.setOnClickListener(this);
        // webUrl is the origin baseline for isPageOrigin, so it is set before any page loads.
        webUrl = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        titleView.setText(title);
        //webview基本设置
        WebSettings webSet = webView.getSettings();
        webSet.setJavaScriptEnabled(true);
        webSet.setUseWideViewPort(true);
        webSet.setLoadWithOverviewMode(true);
        webSet.setSupportZoom(true);
        webSet.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSet.setDomStorageEnabled(true);
        webSet.setTextZoom(100);
        webSet.setGeolocationEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.i("HomepageCooperationWebviewActivity", "url-->" + url);
                if (url.startsWith("yqlh://")) {
                    if (!isPageOrigin(view.getUrl())) {
                        return true;
                    }
                    urlParams = UrlParamParser.parseParams(url, "yqlh://");
                    // With no relation_type, the detail screen opens for BDetail_user_id.
                    // Otherwise relation_status decides: 1 posts status 1 with an empty reason, 2
                    // opens a refusal dialog, 3 starts the IM login and chat, and other values do
                    // nothing.
                    if (TextUtils.isEmpty(urlParams.get("relation_type"))) {
                        Intent intent = new Intent(HomepageCooperationWebviewActivity.this, BDetailActivity.class);
                        intent.putExtra("user_id", urlParams.get("BDetail_user_id"));
                        startActivity(intent);
                    } else if (urlParams.get("relation_status").equals("1")) {
                        updateRelationStatus(urlParams.get("user_b_id"), "1", "");
                    } else if (urlParams.get("relation_status").equals("2")) {//拒绝
                        final RefuseDialog refuseDialog = new RefuseDialog(HomepageCooperationWebviewActivity.this);
                        refuseDialog.setOnNextClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The reason and user_b_id are both read when the button is
                                // clicked, so a link accepted while the dialog is open changes
                                // which user is refused.
                                String content = refuseDialog.getContent();
                                updateRelationStatus(urlParams.get("user_b_id"), "2", content);
                                refuseDialog.dismiss();
                            }
                        });
                    } else if (urlParams.get("relation_status").equals("3")) {//聊一聊
                        loginNim();
                    }
                } else {//通过webview加载url
                    view.loadUrl(url);
                }
                return true;
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Geolocation is granted only to origins matching webUrl, and retain is false, so
                // the answer is not kept.
                callback.invoke(origin, isPageOrigin(origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and otherwise shows the current percentage.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        });
        // Loading happens after both clients are installed, so the first page's links go through
        // the handlers above.
        webView.loadUrl(webUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks through web history first; with none left, the activity finishes.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {//是否监听后退键
            if (webView.canGoBack()) {
                //goBack()表示返回WebView的上一页面
                webView.goBack();
                return true;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
