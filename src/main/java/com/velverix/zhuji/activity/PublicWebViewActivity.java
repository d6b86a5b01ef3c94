/*
 * Shows a web page inside the app: onCreate reads the "title" and "url" intent extras, shows the
 * title, sets up the WebView with JavaScript, a wide viewport, zoom and DOM storage, and then
 * loads the URL. A chrome client drives the progress bar and replaces the header text with the
 * page's own title once the page reports it. Both the on-screen back icon and the hardware back
 * key step back through the WebView history first, and close the activity only when there is no
 * earlier page.
 */
package com.velverix.zhuji.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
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

public class PublicWebViewActivity extends BaseActivity implements View.OnClickListener, DownloadListener {

	/**
	 * Filled in by ViewUtils.inject from the layout ids, so this and the other injected views stay
	 * null until onCreate has called inject.
	 */
	@ViewInject(R.id.webview)
	private WebView webView;

	// 进度
	@ViewInject(R.id.progressBar)
	private ProgressBar progressBar;

	@ViewInject(R.id.tv_title)
	private TextView titleView;

	@ViewInject(R.id.iv_back)
	private ImageView backButton;

	private String titleText;

	private String url;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			// Walks back through the page history before leaving, so a user who followed links
			// inside the page returns to earlier pages rather than losing them all.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		// Must run after setContentView so the ids resolve against the inflated layout, and before
		// backButton is used on the next line.
		ViewUtils.inject(this);
		backButton.setOnClickListener(this);

		titleText = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		// This is only the initial header text; onReceivedTitle overwrites it once the loaded page
		// reports its own title.
		titleView.setText(titleText);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);// setUseWideViewPort方法设置webview推荐使用的窗口。setLoadWithOverviewMode方法是设置webview加载的页面的模式。
		webSettings.setSupportZoom(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);// 开启本地DOM存储

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden; any lower value, e.g. 40, shows the bar again at 40,
				// so it reappears each time a new page starts loading.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleView.setText(title);
			}
		});

		webView.setDownloadListener(this);
		webView.loadUrl(url);
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
			long contentLength) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back icon; returning true after goBack consumes the key, so the activity
		// does not also handle it as a back press.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
