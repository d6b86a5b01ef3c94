/*
 * Shows a paged list of partner records fetched from the server, filtered by a relation status
 * taken from the fragment arguments, with a web page shown instead of the list when there are no
 * rows. createView builds the list, adapter and web view, and initView sends the first request.
 * Pull-to-refresh resets the page to 1 and sets a refresh flag, while load-more advances the page.
 * Both then call requestPartners, whose handler appends to the shared partners list and hands that
 * list to the adapter. Links with a particular scheme inside the web page open a share dialog.
 */
package com.velverix.zhuji.fragment.homepage;

import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import okhttp3.Call;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velverix.zhuji.R;
import com.velverix.zhuji.adapter.PartnerAdapter;
import com.velverix.zhuji.base.BaseFragment;
import com.velverix.zhuji.bean.homepage.MyPartnerBean;
import com.velverix.zhuji.bean.homepage.MyPartnerDataBean;
import com.velverix.zhuji.event.TokenHolder;
import com.velverix.zhuji.manager.LoadingDialog;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.DeviceUtil;
import com.velverix.zhuji.util.ToastUtil;
import com.velverix.zhuji.xlist.view.XListView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyPartnerFragment extends BaseFragment implements XListView.PullListener{
    @ViewInject(R.id.xlv_my_partner)
    private XListView partnerList;
    @ViewInject(R.id.web_notData2)
    private WebView emptyWebView;
    /**
     * Holds every row received since the last refresh; the adapter is handed this same list after
     * each code-200 response.
     */
    private List<MyPartnerDataBean> partners = new ArrayList<>();
    private MyPartnerBean partnerResponse;
    private PartnerAdapter partnerAdapter;
    /**
     * Set by onRefresh and cleared by the next code-200 response, which empties partners before
     * appending so that a refresh replaces rows instead of adding to them.
     */
    private boolean isRefreshing;
    private String relationStatus;
    /**
     * 1-based page number sent with each request: it starts at 1, onLoadMore increments it and
     * onRefresh resets it.
     */
    private int page = 1;

    @Override
    public View createView() {
        rootView = View.inflate(context, R.layout.frag_my_partner, null);
        ViewUtils.inject(this,rootView);
        // getArguments() must be non-null and carry a "types" string; the same value goes to the
        // adapter and is sent as relation_status.
        relationStatus = getArguments().getString("types");
        partnerAdapter = new PartnerAdapter(getActivity(), relationStatus);
        partnerList.setAdapter(partnerAdapter);
        partnerList.setXListViewListener(this);
        partnerList.setPullLoadEnable(true);
        partnerList.setPullRefreshEnable(true);
        initWebView();
        return rootView;
    }

    @Override
    public void initView() {
        requestPartners();
    }


    public void requestPartners(){
        // Every outcome, including a failure while parsing, ends with onLoadFinished and the
        // loading dialog being dismissed.
        new DeviceUtil().buildPostRequest("https://api.partner-app.example/user/myuser", getActivity())
                .addParams("user_id", SessionCache.getInstance().getUserId())
                .addParams("type", "2")
                .addParams("page",String.valueOf(page))
                .addParams("relation_status",relationStatus)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("MyCustomerActivity","我的伙伴请求失败-->"+e.toString());
                        onLoadFinished();
                        LoadingDialog.getInstance().dismiss();
                        ToastUtil.show(context,"网络异常!");
                    }
                    @Override
                    public void onResponse(String response) {
                        Log.i("MyCustomerActivity","我的伙伴请求成功-->"+response);
                        try {
                            partnerResponse = new Gson().fromJson(response,MyPartnerBean.class);
                            // 200 updates the list, 400 and any other code show the server's
                            // message, and 401 posts a token event on the default EventBus.
                            if(partnerResponse.code==200){
                                if(isRefreshing){
                                    partners.clear();
                                    isRefreshing = false;
                                }
                                // An empty page hides the list and shows the web page only when no
                                // rows are held at all. For example, a refresh that returns
                                // nothing leaves partners empty, so the web view replaces the
                                // list.
                                if(partnerResponse.getData().size()==0){
                                    if(partners.size()==0){
                                        partnerList.setVisibility(View.GONE);
                                        emptyWebView.setVisibility(View.VISIBLE);
                                    }else{
                                        partnerList.setVisibility(View.VISIBLE);
                                        emptyWebView.setVisibility(View.GONE);
                                    }
                                }else{
                                    // Non-empty pages are appended, so loading pages 1 and 2 with
                                    // 10 rows each leaves 20 rows in the adapter.
                                    partners.addAll(partnerResponse.getData());
                                }
                                partnerAdapter.setPartners(partners);
                                partnerAdapter.notifyDataSetChanged();
                            }else if(partnerResponse.code==400){
                                ToastUtil.show(getActivity(),partnerResponse.msg);
                            }else if(partnerResponse.code==401){
                                EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                            }else {
                                ToastUtil.show(getActivity(),partnerResponse.msg);
                            }
                            onLoadFinished();
                            LoadingDialog.getInstance().dismiss();
                        } catch (Exception e) {
                            Log.i("MyCustomerActivity","出错-->"+e.toString());
                            onLoadFinished();
                            LoadingDialog.getInstance().dismiss();
                        }

                    }
                });
    }
    /**
     * Stops both the refresh header and the load-more footer, because one request method serves
     * both gestures.
     */
    private void onLoadFinished() {
        partnerList.stopRefresh();
        partnerList.stopLoadMore();
        partnerList.setRefreshTime("刚刚");
    }
    /**
     * Configures the web view and loads its page when the view is created, so it is ready when an
     * empty result reveals it.
     */
    public void initWebView(){
        WebSettings webSettings = emptyWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        emptyWebView.getSettings().setUseWideViewPort(true);
        emptyWebView.getSettings().setLoadWithOverviewMode(true);
        emptyWebView.getSettings().setSupportZoom(true);
        emptyWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        emptyWebView.getSettings().setDomStorageEnabled(true);
        emptyWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //页面中的应用协议链接触发分享
                if(url.startsWith("yqlh://")){
                    showShareDialog();
                }else{
                    view.loadUrl(url);
                }
                return true;
            }
        });
        emptyWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        emptyWebView.loadUrl("https://hybrid.partner-app.example/#/fourth");
    }
    private void showShareDialog() {
        // Builds a share with a fixed title, text, image and target page, then shows the share UI
        // over the host activity.
        OnekeyShare share = new OnekeyShare();
        //关闭sso授权
        share.disableSSOWhenAuthorize();
        share.setTitle("这有你要的10000+精准客源");
        share.setText("人工智能获客增量平台[客源宝]来啦!!!");
        share.setImageUrl("http://resource.partner-app.example/upload/user/default/tob.png");
        share.setUrl("https://hybrid.partner-app.example/#/nineteenth");
        share.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                //分享成功回调
            }
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                //分享失败回调
            }
            @Override
            public void onCancel(Platform platform, int i) {
                //分享取消回调
            }
        });
        // 启动分享GUI
        share.show(getActivity());
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        // Clears the rows before the reply arrives; isRefreshing makes a code-200 reply clear them
        // again.
        partners.clear();
        page = 1;
        requestPartners();
    }

    @Override
    public void onLoadMore() {
        isRefreshing = false;
        // For example, after the first load the page is 1, so this requests page 2; a later
        // refresh goes back to 1.
        page++;
        requestPartners();
    }
}
