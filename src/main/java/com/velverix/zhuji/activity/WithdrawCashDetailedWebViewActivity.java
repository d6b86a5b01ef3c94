/*
 * Shows a web page in a WebView with a title supplied by the caller. onCreate reads the url and
 * title extras, enables JavaScript, wide viewport, DOM storage and geolocation, keeps link
 * navigation inside the WebView, and drives the progress bar from load progress. The toolbar back
 * icon and the hardware back key both step back through WebView history before finishing.
 * Geolocation prompts are granted only to the loaded page's own origin, checked by isPageOrigin,
 * and the grant is not remembered.
 */
package com.velverix.zhuji.activity;

import android.net.Uri;
import android.os.Bundle;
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

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velverix.zhuji.R;
import com.velverix.zhuji.base.BaseActivity;

/**
 * 提现页面的带标题的WebView
 */
public class WithdrawCashDetailedWebViewActivity extends BaseActivity implements View.OnClickListener {


    @ViewInject(R.id.iv_back)
    private ImageView backImage;

    @ViewInject(R.id.tv_title)
    private TextView titleView;

    @ViewInject(R.id.webview)
    private WebView webView;

    @ViewInject(R.id.progressBar)
    private ProgressBar progressBar;

    /**
     * Taken from the intent extra; it is both the page loaded and the reference origin for
     * geolocation checks.
     */
    private String url;

    private String title;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    this.finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_notitle);

        ViewUtils.inject(this);

        backImage.setOnClickListener(this);

        url = this.getIntent().getStringExtra("url");
        title = this.getIntent().getStringExtra("title");

        titleView.setText(title);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        // Fixes text at 100% so the system font scale does not resize the page text.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setGeolocationEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView, and returning true keeps the system
                // from handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Allows geolocation only when the requesting origin matches the loaded page; the
                // false argument means the choice is not retained.
                callback.invoke(origin, isPageOrigin(origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it with that progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);// 加载完网页进度条消失
                } else {
                    progressBar.setVisibility(View.VISIBLE);// 开始加载网页时显示进度条
                    progressBar.setProgress(newProgress);// 设置进度值
                }
            }
        });

        webView.loadUrl(url);
    }

    private boolean isPageOrigin(String origin) {
        if (origin == null || url == null) {
            return false;
        }
        Uri requested = Uri.parse(origin);
        Uri page = Uri.parse(url);
        return requested.getScheme() != null
                && requested.getHost() != null
                && requested.getScheme().equalsIgnoreCase(page.getScheme())
                && requested.getHost().equalsIgnoreCase(page.getHost())
                && requested.getPort() == page.getPort();
    }

    /* 点击返回上一页面而不是退出浏览器 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks WebView history first and is consumed there; with no history the
        // activity finishes and the key still goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // 返回上一页面
            webView.goBack();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && !webView.canGoBack()) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
