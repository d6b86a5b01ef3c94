/*
 * Drives the home tab: it shows the user's profile, four counters, a banner carousel and a
 * three-slot advertising timeline, and it opens the web pages and activities behind each entry.
 * Data arrives in two chained POSTs. The home-info reply fills homePageBean and bannerImages and
 * only then triggers the time-slot request, whose reply fills timeList and calls updateHomePageUi,
 * so the UI is drawn only after both replies succeed. A one-shot location fix stores coordinates
 * in SessionCache and prefs, and onClick reads them back into page URLs. A broadcast receiver
 * shows red-dot badges that the matching clicks hide again.
 */
package com.velverix.zhuji.fragment.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import okhttp3.Call;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.hakulamatata.app.App;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.module.MsgForwardFilter;
import com.netease.nim.uikit.business.session.module.MsgRevokeFilter;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.velverix.zhuji.R;
import com.velverix.zhuji.activity.AdvertisementActivity;
import com.velverix.zhuji.activity.HomepageAIWebViewActivity;
import com.velverix.zhuji.activity.HomepageCooperationWebviewActivity;
import com.velverix.zhuji.activity.WithdrawCashDetailedWebViewActivity;
import com.velverix.zhuji.activity.MyCustomerActivity;
import com.velverix.zhuji.activity.PublicWebViewActivity;
import com.velverix.zhuji.activity.SearchActivity;
import com.velverix.zhuji.base.BaseFragment;
import com.velverix.zhuji.bean.homepage.HomePageBean;
import com.velverix.zhuji.bean.homepage.HomepageTimeBean;
import com.velverix.zhuji.event.TokenHolder;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.BannerImageLoader;
import com.velverix.zhuji.util.DateUtils;
import com.velverix.zhuji.util.DeviceUtil;
import com.velverix.zhuji.util.PrefsUtil;
import com.velverix.zhuji.util.ToastUtil;
import com.velverix.zhuji.view.dialog.HomepageTip5Dialog;
import com.velverix.zhuji.view.dialog.HomepageTip6Dialog;
import com.velverix.zhuji.view.dialog.HomepageTipFourDialog;
import com.velverix.zhuji.view.dialog.HomepageTipOneDialog;
import com.velverix.zhuji.view.dialog.HomepageTipThreeDialog;
import com.velverix.zhuji.view.dialog.HomepageTipTwoDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener and AMapLocationListener itself, so createView registers this one
 * instance for every clickable area and startLocation registers it for location results.
 */
public class HomePageFragment extends BaseFragment implements OnClickListener, AMapLocationListener {

    @ViewInject(R.id.banner)
    private Banner banner;//首页轮播图
    @ViewInject(R.id.ll_homepage_search)
    private LinearLayout searchLayout;//搜索栏
    @ViewInject(R.id.rl_homepage_my_customer)
    private RelativeLayout myCustomerLayout;//我的服务客户
    @ViewInject(R.id.iv_homepage_headpic)
    private ImageView headPicImage;//头像
    @ViewInject(R.id.tv_homepage_username)
    private TextView usernameText;//姓名
    @ViewInject(R.id.tv_homepage_companyName)
    private TextView companyNameText;//门店名称
    @ViewInject(R.id.tv_homepage_userNum)
    private TextView userNumText;//服务用户量
    @ViewInject(R.id.ll_homepage_zhoubian)
    private LinearLayout zhoubianLayout;//周边新增销售
    @ViewInject(R.id.ll_homepage_xinzeng)
    private LinearLayout newCustomerLayout;//新增客户资源
    @ViewInject(R.id.ll_homepage_hezuo)
    private LinearLayout cooperationLayout;//交换客户请求
    @ViewInject(R.id.ll_homepage_yixiaoshou)
    private LinearLayout saleAdvLayout;//新增广告收入
    @ViewInject(R.id.tv_homepage_num1)
    private TextView num1Text;//潜在客户
    /**
     * Shows data.num.ai, while num3Text and num4Text show swap and extension; all four are set
     * together in updateHomePageUi.
     */
    @ViewInject(R.id.tv_homepage_num2)
    private TextView num2Text;
    @ViewInject(R.id.tv_homepage_num3)
    private TextView num3Text;
    @ViewInject(R.id.tv_homepage_num4)
    private TextView num4Text;
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.tv_homepage_adv_time1)
    private TextView advTime1Text;//第一个广告时间段
    @ViewInject(R.id.tv_homepage_adv_time2)
    private TextView advTime2Text;//第二个广告时间段
    @ViewInject(R.id.tv_homepage_adv_time3)
    private TextView advTime3Text;//第三个广告时间段
    @ViewInject(R.id.view_homepage_adv_line1)
    private View advLine1;//广告竖线1
    @ViewInject(R.id.view_homepage_adv_line2)
    private View advLine2;//广告竖线2
    @ViewInject(R.id.view_homepage_adv_line3)
    private View advLine3;//广告竖线3
    @ViewInject(R.id.view_homepage_adv_line4)
    private View advLine4;//广告竖线4
    @ViewInject(R.id.iv_homepage_adv_icon1)
    private ImageView advIcon1;//广告点点1
    @ViewInject(R.id.iv_homepage_adv_icon2)
    private ImageView advIcon2;//广告点点2
    @ViewInject(R.id.iv_homepage_adv_icon3)
    private ImageView advIcon3;//广告点点3
    @ViewInject(R.id.rl_homepage_adv)
    private RelativeLayout advLayout;//广告栏
    @ViewInject(R.id.iv_homepage_adv_img)
    private ImageView advImage;//广告图片(客源暴增指南)
    @ViewInject(R.id.iv_homepage_adv_pic)
    private ImageView advPicImage;//广告图片
    @ViewInject(R.id.iv_dong)
    private ImageView dongImage;//跳动的详情
    /**
     * The three dots are badges: JpushReceiver makes them visible for certain push types, and
     * onClick hides dots 1 to 3 when the matching entry is tapped.
     */
    @ViewInject(R.id.view_dian1)
    private View dotView1;
    @ViewInject(R.id.view_dian2)
    private View dotView2;
    @ViewInject(R.id.view_dian3)
    private View dotView3;

    /**
     * Holds picture URLs in the same order as homePageBean.data.index_img, so a banner position
     * indexes both lists alike; it is cleared before each refill.
     */
    private List<String> bannerImages = new ArrayList<>();//轮播图图片集合
    /**
     * Replaced on every home-info reply, even when the code is not 200; onClick checks it and its
     * data for null before use because it stays null until the first reply.
     */
    private HomePageBean homePageBean;//首页信息实体
    /**
     * updateHomePageUi reads entries 0, 1 and 2 as three slots in time order; each holds start and
     * end as strings of epoch seconds.
     */
    private List<HomepageTimeBean> timeList = new ArrayList<>();//广告时间段集合

    /**
     * Built once per view in createView, and reused by startLocation each time initView runs.
     */
    private AMapLocationClient locationClient;//地图定位
    private AMapLocationClientOption locationOption;

    /**
     * Stays null until the first onCreateView, which makes registration happen at most once for
     * this fragment instance.
     */
    private JpushReceiver jpushReceiver;

    //初始化View
    @Override
    public View createView() {
        // The view is inflated without a parent; the inflated root is what createView returns.
        rootView = View.inflate(context, R.layout.frag_homepage, null);
        // Must run before any listener is set below, because the @ViewInject fields are null until
        // this call fills them from rootView.
        ViewUtils.inject(this, rootView);
        // Uses the application context rather than the activity, so the client does not hold onto
        // the hosting activity.
        locationClient = new AMapLocationClient(App.getContext());
        locationOption = new AMapLocationClientOption();
        searchLayout.setOnClickListener(this);
        myCustomerLayout.setOnClickListener(this);
        advLayout.setOnClickListener(this);
        advImage.setOnClickListener(this);
        zhoubianLayout.setOnClickListener(this);
        newCustomerLayout.setOnClickListener(this);
        cooperationLayout.setOnClickListener(this);
        saleAdvLayout.setOnClickListener(this);
        //首页动点
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.homepage_anim);
        // Only the detail arrow animates; the animation starts once here each time the view is
        // created.
        dongImage.startAnimation(anim);
        //初始化网易云信
        loginNim();
        return rootView;
    }

    //更新View
    @Override
    public void initView() {
        Log.i("HomePageFragment", "user_id---" + SessionCache.getInstance().getUserId());
        // Both network loading and location start only for a logged-in session; otherwise the view
        // keeps its layout defaults.
        if (appPrefs.getLoginStatus() == SessionCache.STATUS_LOGGED_IN) {
            //请求首页信息
            requestHomePageInfo();
            //开启定位
            startLocation();
        }
    }

    //轮播图
    public void initBanner() {
        //设置样式
        banner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        //设置指示器位置
        banner.setIndicatorGravity(BannerConfig.CENTER);
        // The carousel advances by itself every 5000 ms.
        banner.isAutoPlay(true);
        banner.setDelayTime(5000);
        banner.setImageLoader(new BannerImageLoader());
        // Passes bannerImages itself, so the banner shows whatever requestHomePageInfo put in it
        // before this method ran.
        banner.setImages(bannerImages);
        //点击跳转网页
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Intent intent = new Intent(getActivity(), PublicWebViewActivity.class);
                // The position maps to index_img directly because bannerImages was built from
                // index_img in the same order; a click opens that entry's url.
                intent.putExtra("url", homePageBean.data.index_img.get(position).url);
                startActivity(intent);
            }
        });
        // start() must come after all settings and the image list, since the banner builds its
        // pages from them here.
        banner.start();
    }

    /**
     * Runs only from requestTimeInfo after a 200 reply, so homePageBean and timeList are both
     * filled by then. It draws the banner, profile texts, counters and images, may start the
     * guide, and then colours the slot timeline from the current time.
     */
    public void updateHomePageUi() {
        //轮播图
        initBanner();
        //姓名
        usernameText.setText(homePageBean.data.my.nickname);
        //门店名称
        companyNameText.setText(homePageBean.data.my.store_name);
        //服务用户量
        userNumText.setText(homePageBean.data.my.my_user_sum + "人");
        //潜在客户
        num1Text.setText(homePageBean.data.num.potential);
        // The counter values are set as given by the reply, with no unit added, unlike the user
        // count above.
        num2Text.setText(homePageBean.data.num.ai);
        num3Text.setText(homePageBean.data.num.swap);
        num4Text.setText(homePageBean.data.num.extension);
        //头像图片变换
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10));
        //头像
        Glide.with(this).load(homePageBean.data.my.store_logo).apply(options).into(headPicImage);
        //客源暴增指南图片
        Glide.with(this).load(homePageBean.data.seat_img.picture).into(advImage);
        //广告图片
        Glide.with(this).load(homePageBean.data.yez_img.picture).into(advPicImage);
        //如果是第一次进入首页, 显示首页引导
        try {
            // Defaults to true, so the guide shows on the first draw. The flag is cleared before
            // showFirstGuide runs, so even if the guide throws, it is not tried again; the catch
            // leaves the rest of the method running.
            if (PrefsUtil.getBoolean(getActivity(), "isFirstHomepage", true)) {
                PrefsUtil.putBoolean(getActivity(), "isFirstHomepage", false);
                showFirstGuide();
            }
        } catch (Exception e) {

        }
        //当前时间
        int shijian = (int) (System.currentTimeMillis() / 1000);
        // shijian is epoch seconds, compared with each slot's start and end parsed as long. The
        // branches test seven ordered ranges: before slot 1, inside slot 1, the gap before slot 2,
        // inside slot 2, the gap before slot 3, inside slot 3, and after slot 3. Ends are
        // inclusive, so a time equal to an end still counts as live. If no range matches, the
        // views keep their previous state.
        Log.i("HomePageFragment", "time---" + shijian);
        //广告栏状态判断
        if (shijian < Long.parseLong(timeList.get(0).starttime)) {
            //未开始
            advLine1.setBackgroundColor(Color.parseColor("#eeeeee"));
            // Nothing has started, so every line and dot is grey and each label ends in 未开始.
            advLine2.setBackgroundColor(Color.parseColor("#eeeeee"));
            advLine3.setBackgroundColor(Color.parseColor("#eeeeee"));
            advLine4.setBackgroundColor(Color.parseColor("#eeeeee"));
            advIcon1.setImageResource(R.drawable.img_homepage_ad_dian_gray);
            advIcon2.setImageResource(R.drawable.img_homepage_ad_dian_gray);
            advIcon3.setImageResource(R.drawable.img_homepage_ad_dian_gray);
            advTime1Text.setTextColor(Color.parseColor("#939393"));
            advTime2Text.setTextColor(Color.parseColor("#939393"));
            advTime3Text.setTextColor(Color.parseColor("#939393"));
            advTime1Text.setText(DateUtils.format(timeList.get(0).starttime, "HH:mm") + "未开始");
            advTime2Text.setText(DateUtils.format(timeList.get(1).starttime, "HH:mm") + "未开始");
            advTime3Text.setText(DateUtils.format(timeList.get(2).starttime, "HH:mm") + "未开始");
        } else if (shijian >= Long.parseLong(timeList.get(0).starttime) && shijian <= Long.parseLong(timeList.get(0).endtime)) {
            //第一个时间段抢占中
            advLine1.setBackgroundColor(Color.parseColor("#44dcc3"));
            advLine2.setBackgroundColor(Color.parseColor("#eeeeee"));
            advLine3.setBackgroundColor(Color.parseColor("#eeeeee"));
            advLine4.setBackgroundColor(Color.parseColor("#eeeeee"));
            advIcon1.setImageResource(R.drawable.img_homepage_ad_dian_green);
            advIcon2.setImageResource(R.drawable.img_homepage_ad_dian_gray);
            advIcon3.setImageResource(R.drawable.img_homepage_ad_dian_gray);
            advTime1Text.setTextColor(Color.parseColor("#44dcc3"));
            advTime2Text.setTextColor(Color.parseColor("#939393"));
            advTime3Text.setTextColor(Color.parseColor("#939393"));
            advTime1Text.setText(DateUtils.format(timeList.get(0).starttime, "HH:mm") + "抢占中");
            advTime2Text.setText(DateUtils.format(timeList.get(1).starttime, "HH:mm") + "未开始");
            advTime3Text.setText(DateUtils.format(timeList.get(2).starttime, "HH:mm") + "未开始");
        } else if (shijian > Long.parseLong(timeList.get(0).endtime) && (shijian < Long.parseLong(timeList.get(1).starttime))) {
            //第一个时间段已结束, 第二个还没开始
            advLine1.setBackgroundColor(Color.parseColor("#44dcc3"));
            // Example with slots 1000–1500, 2000–2500 and 3000–3500 and a current time of 1800:
            // this gap branch runs. Line and dot 1 stay green to show progress, but label 1 turns
            // grey with 已结束.
            advLine2.setBackgroundColor(Color.parseColor("#eeeeee"));
            advLine3.setBackgroundColor(Color.parseColor("#eeeeee"));
            advLine4.setBackgroundColor(Color.parseColor("#eeeeee"));
            advIcon1.setImageResource(R.drawable.img_homepage_ad_dian_green);
            advIcon2.setImageResource(R.drawable.img_homepage_ad_dian_gray);
            advIcon3.setImageResource(R.drawable.img_homepage_ad_dian_gray);
            advTime1Text.setTextColor(Color.parseColor("#939393"));
            advTime2Text.setTextColor(Color.parseColor("#939393"));
            advTime3Text.setTextColor(Color.parseColor("#939393"));
            advTime1Text.setText(DateUtils.format(timeList.get(0).starttime, "HH:mm") + "已结束");
            advTime2Text.setText(DateUtils.format(timeList.get(1).starttime, "HH:mm") + "未开始");
            advTime3Text.setText(DateUtils.format(timeList.get(2).starttime, "HH:mm") + "未开始");
        } else if (shijian >= Long.parseLong(timeList.get(1).starttime) && shijian <= Long.parseLong(timeList.get(1).endtime)) {
            //第一个时间段已结束, 第二个抢占中
            advLine1.setBackgroundColor(Color.parseColor("#44dcc3"));
            // Slot 2 is live: lines and dots 1 and 2 are green, but only label 2 is green; label 1
            // is grey because that slot is over.
            advLine2.setBackgroundColor(Color.parseColor("#44dcc3"));
            advLine3.setBackgroundColor(Color.parseColor("#eeeeee"));
            advLine4.setBackgroundColor(Color.parseColor("#eeeeee"));
            advIcon1.setImageResource(R.drawable.img_homepage_ad_dian_green);
            advIcon2.setImageResource(R.drawable.img_homepage_ad_dian_green);
            advIcon3.setImageResource(R.drawable.img_homepage_ad_dian_gray);
            advTime1Text.setTextColor(Color.parseColor("#939393"));
            advTime2Text.setTextColor(Color.parseColor("#44dcc3"));
            advTime3Text.setTextColor(Color.parseColor("#939393"));
            advTime1Text.setText(DateUtils.format(timeList.get(0).starttime, "HH:mm") + "已结束");
            advTime2Text.setText(DateUtils.format(timeList.get(1).starttime, "HH:mm") + "抢占中");
            advTime3Text.setText(DateUtils.format(timeList.get(2).starttime, "HH:mm") + "未开始");
        } else if (shijian > Long.parseLong(timeList.get(1).endtime) && (shijian < Long.parseLong(timeList.get(2).starttime))) {
            //第一个时间段已结束, 第二个时间段已结束, 第三个未开始
            advLine1.setBackgroundColor(Color.parseColor("#44dcc3"));
            // In the gap after slot 2, both past slots keep green lines and dots but grey 已结束
            // labels, and slot 3 stays grey.
            advLine2.setBackgroundColor(Color.parseColor("#44dcc3"));
            advLine3.setBackgroundColor(Color.parseColor("#eeeeee"));
            advLine4.setBackgroundColor(Color.parseColor("#eeeeee"));
            advIcon1.setImageResource(R.drawable.img_homepage_ad_dian_green);
            advIcon2.setImageResource(R.drawable.img_homepage_ad_dian_green);
            advIcon3.setImageResource(R.drawable.img_homepage_ad_dian_gray);
            advTime1Text.setTextColor(Color.parseColor("#939393"));
            advTime2Text.setTextColor(Color.parseColor("#939393"));
            advTime3Text.setTextColor(Color.parseColor("#939393"));
            advTime1Text.setText(DateUtils.format(timeList.get(0).starttime, "HH:mm") + "已结束");
            advTime2Text.setText(DateUtils.format(timeList.get(1).starttime, "HH:mm") + "已结束");
            advTime3Text.setText(DateUtils.format(timeList.get(2).starttime, "HH:mm") + "未开始");
        } else if (shijian >= Long.parseLong(timeList.get(2).starttime) && shijian <= Long.parseLong(timeList.get(2).endtime)) {
            //第一、二个已结束, 第三个抢占中
            advLine1.setBackgroundColor(Color.parseColor("#44dcc3"));
            advLine2.setBackgroundColor(Color.parseColor("#44dcc3"));
            advLine3.setBackgroundColor(Color.parseColor("#44dcc3"));
            advLine4.setBackgroundColor(Color.parseColor("#eeeeee"));
            advIcon1.setImageResource(R.drawable.img_homepage_ad_dian_green);
            advIcon2.setImageResource(R.drawable.img_homepage_ad_dian_green);
            advIcon3.setImageResource(R.drawable.img_homepage_ad_dian_green);
            advTime1Text.setTextColor(Color.parseColor("#939393"));
            advTime2Text.setTextColor(Color.parseColor("#939393"));
            advTime3Text.setTextColor(Color.parseColor("#44dcc3"));
            advTime1Text.setText(DateUtils.format(timeList.get(0).starttime, "HH:mm") + "已结束");
            advTime2Text.setText(DateUtils.format(timeList.get(1).starttime, "HH:mm") + "已结束");
            advTime3Text.setText(DateUtils.format(timeList.get(2).starttime, "HH:mm") + "抢占中");
        } else if (shijian > Long.parseLong(timeList.get(2).endtime)) {
            //全部已结束
            advLine1.setBackgroundColor(Color.parseColor("#44dcc3"));
            // After the last end time, all four lines and all three dots are green and every label
            // is grey with 已结束.
            advLine2.setBackgroundColor(Color.parseColor("#44dcc3"));
            advLine3.setBackgroundColor(Color.parseColor("#44dcc3"));
            advLine4.setBackgroundColor(Color.parseColor("#44dcc3"));
            advIcon1.setImageResource(R.drawable.img_homepage_ad_dian_green);
            advIcon2.setImageResource(R.drawable.img_homepage_ad_dian_green);
            advIcon3.setImageResource(R.drawable.img_homepage_ad_dian_green);
            advTime1Text.setTextColor(Color.parseColor("#939393"));
            advTime2Text.setTextColor(Color.parseColor("#939393"));
            advTime3Text.setTextColor(Color.parseColor("#939393"));
            advTime1Text.setText(DateUtils.format(timeList.get(0).starttime, "HH:mm") + "已结束");
            advTime2Text.setText(DateUtils.format(timeList.get(1).starttime, "HH:mm") + "已结束");
            advTime3Text.setText(DateUtils.format(timeList.get(2).starttime, "HH:mm") + "已结束");
        }
    }

    //请求首页数据
    public void requestHomePageInfo() {
        // First step of the loading chain. The request is built with the activity by DeviceUtil
        // and posted. A failure is only logged, so the page keeps its previous content.
        new DeviceUtil().buildPostRequest("https://api.appservice.example/user/indexinfo", getActivity()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("HomePageFragment", "首页数据请求失败-->" + e.toString());
            }

            @Override
            public void onResponse(String response) {
                Log.i("HomePageFragment", "首页数据请求成功-->" + response);
                // The reply can arrive after the fragment is detached; returning here avoids
                // getActivity() and view calls on a detached fragment.
                if (!isAdded()) return;
                homePageBean = new Gson().fromJson(response, HomePageBean.class);
                // Only 200 continues the chain. For 400 and other codes the server msg is shown,
                // and 401 posts a TokenHolder carrying tokenOutKey on EventBus for whoever handles
                // expired sessions.
                if (homePageBean.code == 200) {
                    // Clearing first stops repeated loads from stacking duplicate images in the
                    // carousel.
                    bannerImages.clear();
                    //解析轮播图信息
                    for (int i = 0; i < homePageBean.data.index_img.size(); i++) {
                        bannerImages.add(homePageBean.data.index_img.get(i).picture);
                    }
                    //请求广告时间段
                    requestTimeInfo();
                } else if (homePageBean.code == 400) {
                    ToastUtil.show(getActivity(), homePageBean.msg);
                } else if (homePageBean.code == 401) {
                    EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                } else {
                    ToastUtil.show(getActivity(), homePageBean.msg);
                }
            }
        });
    }

    //请求广告时间段信息
    public void requestTimeInfo() {
        // Second step of the chain, reached only from a 200 home-info reply. Its success is what
        // finally draws the page through updateHomePageUi.
        new DeviceUtil().buildPostRequest("https://api.appservice.example/user/lotmoney", getActivity()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("HomePageFragment", "周边金主请求失败-->" + e.toString());
            }

            @Override
            public void onResponse(String response) {
                Log.i("HomePageFragment", "周边金主请求成功-->" + response);
                // Same detached-fragment guard as the home-info reply.
                if (!isAdded()) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        // data is an array of pairs, for example
                        // [[1000,1500],[2000,2500],[3000,3500]]; each pair becomes one
                        // HomepageTimeBean in reply order.
                        JSONArray dataJson = jsonObject.getJSONArray("data");
                        HomepageTimeBean homepageTimeBean;
                        timeList.clear();
                        for (int i = 0; i < dataJson.length(); i++) {
                            JSONArray j = dataJson.getJSONArray(i);
                            homepageTimeBean = new HomepageTimeBean();
                            // toString turns a numeric or string JSON value into the same digit
                            // string, which updateHomePageUi later parses with Long.parseLong.
                            homepageTimeBean.starttime = j.get(0).toString();
                            homepageTimeBean.endtime = j.get(1).toString();
                            timeList.add(homepageTimeBean);
                        }
                        // Drawing happens only after timeList is rebuilt. A JSONException anywhere
                        // above skips the draw and is caught silently, leaving the previous UI in
                        // place.
                        updateHomePageUi();
                    } else if (code == 400) {
                        ToastUtil.show(getActivity(), jsonObject.getString("msg"));
                    } else if (code == 401) {
                        EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                    } else {
                        ToastUtil.show(getActivity(), jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {

                }
            }
        });
    }

    //显示首页引导
    public void showFirstGuide(){
        // Builds a chain of six guide dialogs; each one is created only inside the previous
        // dialog's next listener, after dismissing it, so they appear one at a time in a fixed
        // order.
        final HomepageTipOneDialog tipOneDialog = new HomepageTipOneDialog(getActivity());
        tipOneDialog.setNextListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tipOneDialog.dismiss();
                final HomepageTipTwoDialog tipTwoDialog = new HomepageTipTwoDialog(getActivity());
                tipTwoDialog.setNextListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tipTwoDialog.dismiss();
                        final HomepageTipThreeDialog tipThreeDialog = new HomepageTipThreeDialog(getActivity());
                        tipThreeDialog.setNextListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tipThreeDialog.dismiss();
                                final HomepageTipFourDialog tipFourDialog = new HomepageTipFourDialog(getActivity());
                                tipFourDialog.setNextListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        tipFourDialog.dismiss();
                                        final HomepageTip5Dialog tip5Dialog = new HomepageTip5Dialog(getActivity());
                                        tip5Dialog.setOnNextClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                tip5Dialog.dismiss();
                                                //滚到底部
                                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                                // The scroll to the bottom happens before dialog 6
                                                // is created, so the lower part of the page is in
                                                // view for the last step; dismissing dialog 6
                                                // scrolls back to the top.
                                                final HomepageTip6Dialog tip6Dialog = new HomepageTip6Dialog(getActivity());
                                                tip6Dialog.setOnNextClickListener(new OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        tip6Dialog.dismiss();
                                                        //回到顶部
                                                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
    }

    //初始化网易云信
    public void loginNim() {
        // The account is the session user id and the token is the user's imtoken; both come from
        // SessionCache, so the session must already hold a user here.
        LoginInfo loginInfo = new LoginInfo(SessionCache.getInstance().getUserId(), SessionCache.getInstance().getUser().getImtoken());
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        Log.i("yxLogin", "登录成功!");
                        NimUIKit.setAccount(SessionCache.getInstance().getUserId());
                        NimUIKit.loginSuccess(SessionCache.getInstance().getUserId());
                        // Both filters return true for every message, so no message is treated
                        // differently by type for forwarding or revoking; they are set only after
                        // a successful login.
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
                    }

                    @Override
                    public void onFailed(int code) {
                        // Codes 302 and 404 fall into an empty branch and are not logged; every
                        // other failure code is logged.
                        if (code == 302 || code == 404) {
                        } else {
                            //登录失败!
                            Log.i("yxLogin", "登录失败->" + code);
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Log.i("yxLogin", "登录出错!");
                    }
                };
        // Login is asynchronous; createView returns before any of the callbacks above run.
        NimUIKit.login(loginInfo, callback);
    }

    //初始化定位
    public void startLocation() {
        // Battery-saving mode is chosen, and with once-location set below, at most one fix is
        // delivered to onLocationChanged per start.
        locationOption.setLocationMode(
                AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationClient.setLocationListener(this);
        //设置只定位一次
        locationOption.setOnceLocation(true);
        //设置返回地址信息
        locationOption.setNeedAddress(true);
        // The option object is changed first and applied here, so the settings take effect only
        // because this runs before startLocation.
        locationClient.setLocationOption(locationOption);
        locationClient.startLocation();
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Read at click time from prefs, so links use the latest fix from onLocationChanged;
        // before any fix they carry the default "0.000".
        String gps_lat = PrefsUtil.getString(context, "gps_lat", "0.000");
        String gps_lng = PrefsUtil.getString(context, "gps_lng", "0.000");
        switch (v.getId()) {
            case R.id.ll_homepage_search:
                intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_homepage_my_customer:
                //我的服务客户
                dotView1.setVisibility(View.GONE);
                // Tapping this entry hides badge dot 1 before leaving, whatever push set it.
                intent = new Intent(getActivity(), MyCustomerActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_homepage_xinzeng:
                //新增客户资源
                dotView2.setVisibility(View.GONE);
                intent = new Intent(getActivity(), PublicWebViewActivity.class);
                // This page's URL carries only the user id, while the three pages below also add
                // gps_lat and gps_lng.
                intent.putExtra("url", "https://hybrid.appservice.example/#/first?userid=" + SessionCache.getInstance().getUserId());
                intent.putExtra("title", "新增客户资源");
                startActivity(intent);
                break;
            case R.id.ll_homepage_zhoubian:
                //周边新增销售
                intent = new Intent(getActivity(), HomepageAIWebViewActivity.class);
                intent.putExtra("url", "https://hybrid.appservice.example/#/seventh?userid=" + SessionCache.getInstance().getUserId() + "&gps_lat=" + gps_lat + "&gps_lng=" + gps_lng);
                intent.putExtra("title", "周边新增销售");
                startActivity(intent);
                break;
            case R.id.ll_homepage_hezuo:
                //交换客户请求
                dotView3.setVisibility(View.GONE);
                intent = new Intent(getActivity(), HomepageCooperationWebviewActivity.class);
                intent.putExtra("url", "https://hybrid.appservice.example/#/second?userid=" + SessionCache.getInstance().getUserId() + "&gps_lat=" + gps_lat + "&gps_lng=" + gps_lng);
                intent.putExtra("title", "交换客户请求");
                startActivity(intent);
                break;
            case R.id.ll_homepage_yixiaoshou:
                //新增广告收入
                intent = new Intent(getActivity(), WithdrawCashDetailedWebViewActivity.class);
                intent.putExtra("url", "https://hybrid.appservice.example/#/eighthlist?userid=" + SessionCache.getInstance().getUserId() + "&gps_lat=" + gps_lat + "&gps_lng=" + gps_lng);
                intent.putExtra("title", "新增广告收入");
                startActivity(intent);
                break;
            case R.id.rl_homepage_adv:
                //广告竞拍说明页面
                startActivity(new Intent(getActivity(), AdvertisementActivity.class));
                break;
            case R.id.iv_homepage_adv_img:
                //客源暴增指南
                if (homePageBean == null || homePageBean.data == null) break;
                // Opens the guide page at seat_img.url; the null checks above mean a tap before
                // the first home-info reply does nothing.
                intent = new Intent(getActivity(), PublicWebViewActivity.class);
                intent.putExtra("url", homePageBean.data.seat_img.url);
                intent.putExtra("title", "客源暴增指南");
                startActivity(intent);
                break;
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView can run more than once for the same fragment; the null check keeps the
        // receiver from being registered twice.
        if (jpushReceiver == null) {
            jpushReceiver = new JpushReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.jpushMessage");
            // Registered on the activity, so the receiver lives until onDestroy unregisters it,
            // not just while the view exists.
            getActivity().registerReceiver(jpushReceiver, intentFilter);
        }
        // The base class presumably builds the view; it is returned unchanged after the receiver
        // is set up.
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered after the base teardown. If getActivity() is already null
        // or the receiver was never registered, the exception is caught and ignored.
        super.onDestroy();
        try {
            if (jpushReceiver != null) {
                getActivity().unregisterReceiver(jpushReceiver);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Inner class, so it reaches the fragment's badge views directly; it only sets them visible,
     * and onClick hides them again.
     */
    class JpushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("com.jpushMessage".equals(intent.getAction())) {
                    // Types 100 or 101 show dot 1, 130 or 131 show dot 2, and 200 shows dot 3; any
                    // other value changes nothing. A missing extra gives null, and the resulting
                    // exception is caught, so no badge changes.
                    String types = intent.getStringExtra("types");
                    if (types.equals("100") || types.equals("101")) {
                        dotView1.setVisibility(View.VISIBLE);
                    } else if (types.equals("130") || types.equals("131")) {
                        dotView2.setVisibility(View.VISIBLE);
                    } else if (types.equals("200")) {
                        dotView3.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        try {
            // Both coordinates go to two places: the in-memory session user and prefs. onClick
            // reads them from prefs, so they survive process restarts.
            double gps_lng = aMapLocation.getLongitude();
            double gps_lat = aMapLocation.getLatitude();
            Log.i("hahahahah", "经度--->" + gps_lng);
            Log.i("hahahahah", "纬度--->" + gps_lat);
            SessionCache.getInstance().getUser().setGps_lat(String.valueOf(gps_lat));
            SessionCache.getInstance().getUser().setGps_lng(String.valueOf(gps_lng));
            // Stored with the activity as context; if the fragment has detached and this throws,
            // the catch drops the update silently.
            PrefsUtil.putString(getActivity(), "gps_lat", String.valueOf(gps_lat));
            PrefsUtil.putString(getActivity(), "gps_lng", String.valueOf(gps_lng));
        } catch (Exception e) {

        }
    }
}
