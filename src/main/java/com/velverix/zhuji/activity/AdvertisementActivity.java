/*
 * Runs an ad-slot picking screen: the user chooses a category from a price list, browses pages of
 * ads in it, moves ads into and out of a server-side cart, and submits the cart as an order.
 * Startup either starts a single location fix or asks for location permission, and those paths
 * lead to loadCart; while isFirstLoad is still true, that call goes on to loadIndustryMenu, which
 * picks the first category and calls loadAdvertisements. loadTimeSlots runs alongside that chain
 * and only feeds the three time-slot labels at the top. Adding, removing, clearing and returning
 * from the order screen each call loadCart again once their request succeeds, so totals, badge and
 * per-category counts come from the server's copy of the cart. The network callbacks share plain
 * fields to know what to do: page and isRefresh for paging, clickedPosition and lastClickLocation
 * for the add animation, deleteAdvId for which rows to unmark, and isFirstLoad and shouldReloadAdv
 * for what loadCart triggers next.
 */
package com.velverix.zhuji.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import okhttp3.Call;
import com.example.hakulamatata.app.App;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velverix.zhuji.R;
import com.velverix.zhuji.adapter.AdvertisementListAdapter;
import com.velverix.zhuji.adapter.AdvertisementSelectAdapter;
import com.velverix.zhuji.base.BaseActivity;
import com.velverix.zhuji.bean.homepage.AdvertisementListAllBean;
import com.velverix.zhuji.bean.homepage.AdvertisementListBean;
import com.velverix.zhuji.bean.homepage.AdvertisementSelectBean;
import com.velverix.zhuji.bean.homepage.AdvertisementSelectListBean;
import com.velverix.zhuji.bean.homepage.HomepageTimeBean;
import com.velverix.zhuji.bean.homepage.ShopCartAdvBean;
import com.velverix.zhuji.bean.homepage.ShoppingCartListBean;
import com.velverix.zhuji.listener.OnItemEventListener;
import com.velverix.zhuji.event.TokenHolder;
import com.velverix.zhuji.manager.LoadingDialog;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.DateUtils;
import com.velverix.zhuji.util.DeviceUtil;
import com.velverix.zhuji.util.PrefsUtil;
import com.velverix.zhuji.util.ToastUtil;
import com.velverix.zhuji.view.dialog.AdvertisementDialog;
import com.velverix.zhuji.view.dialog.IndustrySelectDialog;
import com.velverix.zhuji.view.dialog.ShoppingCartDialog;
import com.velverix.zhuji.view.dialog.TwoButtonDialog;
import com.velverix.zhuji.xlist.view.XListView;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择广告页
 */

public class AdvertisementActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, XListView.PullListener {

    @ViewInject(R.id.iv_back)
    private ImageView backButton;//返回按钮
    @ViewInject(R.id.lv_advertisement_select)
    private ListView selectListView;//选择项列表
    @ViewInject(R.id.xlv_advertisement)
    private XListView advertisementListView;//广告列表
    @ViewInject(R.id.tv_advertisement_money)
    private TextView moneyText;//金额
    @ViewInject(R.id.tv_advertisement_buy_num)
    private TextView buyNumText;//广告数量
    @ViewInject(R.id.iv_advertisement_buy)
    private ImageView buyImage;//购物车
    @ViewInject(R.id.ll_notData)
    private LinearLayout noDataLayout;//无数据
    @ViewInject(R.id.btn_buy)
    private Button buyButton;//购买
    @ViewInject(R.id.tv_advertisement_ziyuan)
    private TextView resourceText;//覆盖资源
    @ViewInject(R.id.tv_advertisement_times1)
    private TextView timeText1;//时间
    @ViewInject(R.id.tv_advertisement_times2)
    private TextView timeText2;//时间
    @ViewInject(R.id.tv_advertisement_times3)
    private TextView timeText3;//时间
    @ViewInject(R.id.tv_advertisement_text1)
    private TextView statusText1;//状态
    @ViewInject(R.id.tv_advertisement_text2)
    private TextView statusText2;//状态
    @ViewInject(R.id.tv_advertisement_text3)
    private TextView statusText3;//状态
    @ViewInject(R.id.tv_shaixuan)
    private TextView filterText;//筛选
    /**
     * Built on the first tap of the cart icon and reused after that; loadCart refreshes it, or
     * dismisses it once the cart is empty.
     */
    private ShoppingCartDialog cartPopup;//购物车对话框
    private AdvertisementSelectAdapter selectAdapter;//选择项列表适配器
    private AdvertisementListAdapter advertisementAdapter;//广告列表适配器
    /**
     * Null until loadIndustryMenu gets a 200 reply; the filter confirm, onRefresh and onLoadMore
     * check for null before reading it. Each entry also carries the isSelect flag and the
     * selectNum count that the category list shows.
     */
    private AdvertisementSelectListBean selectList;//获得的选择项列表
    /**
     * Replaced as a whole by each loadCart reply and null before the first one, so the cart icon
     * and buy button do nothing until the cart has loaded once.
     */
    private ShoppingCartListBean cartList;//购物车列表
    /**
     * Holds only the most recent page; rows are copied into advertisementList, which is what the
     * adapter shows.
     */
    private AdvertisementListAllBean listResponse;//获得广告的返回数据
    /**
     * Grows by one page per load-more call. It is cleared when the category or industry changes,
     * or when a refresh reply arrives.
     */
    private AdvertisementListAllBean advertisementList = new AdvertisementListAllBean();//广告集合数据
    /**
     * Window coordinates of the row whose add button was tapped, taken before the add request so
     * that the success callback can start the flying icon from there.
     */
    private int[] lastClickLocation;//点击的位置
    /**
     * totalPrice, cartCount and personCount are rebuilt from zero in each successful loadCart and
     * passed to the cart dialog.
     */
    private double totalPrice = 0;//购物车中所有广告的价格
    private int cartCount = 0;//购物车中广告的总数量
    private int personCount = 0;//已覆盖的客户人数
    /**
     * Lets the asynchronous add reply know which row to mark as selected.
     */
    private int clickedPosition;//被点击的位置
    /**
     * Index into selectList.data of the category currently shown; refresh, load more, the filter
     * and the post-order reload all read the goods_id at this index.
     */
    private int selectedIndex = 0;//选择的项目
    private int lastPosition = 0;
    /**
     * Stays true only for the loadCart calls made at startup, so that only those calls fetch the
     * price list. Every later caller sets it to false first, so that the chosen category is not
     * reset to the first one.
     */
    private boolean isFirstLoad = true;//是否是第一次加载
    /**
     * Set by order results "1" and "0" and cleared by the next successful loadCart, which then
     * reloads page 1 of the current category.
     */
    private boolean shouldReloadAdv = false;//是否需要重新加载广告
    private List<HomepageTimeBean> timeSlots = new ArrayList<>();//时间段集合
    /**
     * Starts empty and is sent as industry_id with every list request; only the filter dialog
     * changes it.
     */
    private String industryId = "";//行业id
    /**
     * Set just before removeFromCart is called. Its reply then unmarks only the row with this id,
     * or every row when the value is empty, which is the clear-cart case.
     */
    private String deleteAdvId;//删除的广告id
    /**
     * 1-based page number sent with each list request; it is reset to 1 whenever the list starts
     * over.
     */
    private int page = 1;//当前页数
    /**
     * When true, the next list reply replaces the shown rows instead of appending to them.
     * Changing the category or filter clears the rows directly instead of setting this flag.
     */
    private boolean isRefresh = false;//是否在刷新，或者是在加载
    private AMapLocationClientOption locationOption;//定位客户端配置
    private AMapLocationClient locationClient;//定位客户端
    private ViewGroup animationLayer;//移动效果布局
    private ImageView selectIcon;

    /*----------------------------------------------动画效果-----------------------------------------------------*/
    //设置视图在动画层中的位置
    private View placeView(ViewGroup baseLayer, View view, int[] location) {
        // The window coordinates become left and top margins. Inside the full-window overlay, the
        // icon therefore starts at the spot where the tapped row sits.
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;
        lp.topMargin = y;

        view.setLayoutParams(lp);

        return view;
    }

    //移动动画
    private void flyToCart(final View view, int[] location) {
        // A new overlay is added to the decor view for each flight; the previous one is not
        // reused.
        animationLayer = null;
        animationLayer = addOverlayLayer();
        animationLayer.addView(view);
        final View v = placeView(animationLayer, view, location);

        // Example: a tapped row at window (600, 900) with the cart icon's top at y 1700 gives
        // startX = -600 + 40 = -560, so the icon ends 40 px from the left edge, and startY = 1700
        // - 900 = 800.
        int[] parentLocation = new int[2];
        buyImage.getLocationInWindow(parentLocation);
        int startX = 0 - location[0] + 40;
        int startY = parentLocation[1] - location[1];

        // The horizontal move is linear and the vertical move speeds up, so together they trace a
        // curve that drops steeply near the cart.
        TranslateAnimation translateAnimationX = new TranslateAnimation(0,
                startX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);

        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, startY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);
        translateAnimationX.setFillAfter(true);

        // With shareInterpolator false, each child keeps its own interpolator; the 600 ms duration
        // set on the set applies to both moves.
        final AnimationSet set = new AnimationSet(false);

        // The set does not hold its end position, so the end listener hides the icon to keep it
        // from snapping back to where it started.
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(600);

        v.startAnimation(set);

        // Attaching the listener right after startAnimation still catches the start event, because
        // the animation only begins on the view's next draw.
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                set.cancel();
                animation.cancel();
            }
        });
    }

    //在窗口根布局上添加一个透明的动画层
    private ViewGroup addOverlayLayer() {
        // The decor view is the window's root. A transparent overlay that fills it lets the icon
        // fly over any part of the layout, including the lists.
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        LinearLayout overlayLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        overlayLayout.setLayoutParams(lp);
        overlayLayout.setId(Integer.MAX_VALUE);
        overlayLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(overlayLayout);
        return overlayLayout;
    }

    /*-----------------------------------------------------------------------------------------------*/

    //清空购物车回调
    class ClearCartHandler implements ClearCallback {
        /**
         * Clears deleteAdvId and sends an empty adv_id; on success, removeFromCart then resets the
         * select flag on every loaded row.
         */
        @Override
        public void onClearCart() {
            deleteAdvId = "";
            removeFromCart("");
        }
    }

    //停止刷新和加载
    private void finishRefresh() {
        // Called at the end of both list callbacks and when a pull arrives before the price list
        // has loaded, so the pull header stops its loading state.
        advertisementListView.stopRefresh();
        advertisementListView.stopLoadMore();

        advertisementListView.setRefreshTime("刚刚");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //提交订单
        if (requestCode == 800 && resultCode == 800) {
            String stateCode = data.getStringExtra("stateCode");
            Log.i("AdvertisementActivity", "接收到信息--stateCode-->" + stateCode);
            if (stateCode.equals("1")) {
                // isFirstLoad is set to false so that this cart reload does not fetch the price
                // list again and jump back to the first category.
                isFirstLoad = false;
                shouldReloadAdv = true;
                loadCart();

            } else if (stateCode.equals("0")) {
                isFirstLoad = false;
                shouldReloadAdv = true;
                loadCart();
            } else if (stateCode.equals("2")) {
                isFirstLoad = false;
                loadCart();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回按钮
                finish();
                break;
            case R.id.tv_shaixuan:
                // The filter dialog starts on the current industryId. On confirm, the new id is
                // stored; if the price list has not loaded yet, only the id is saved and the first
                // list load will use it.
                final IndustrySelectDialog industryDialog = new IndustrySelectDialog(this);
                industryDialog.setSelectedId(industryId);
                industryDialog.setOnRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        industryId = industryDialog.getSelectedId();
                        Log.i("jjjjjjjjjjjj", "industryId-->" + industryId);
                        industryDialog.dismiss();
                        if (selectList == null) return;//价目表加载后按所选行业加载广告
                        LoadingDialog.getInstance().show(AdvertisementActivity.this);
                        // Clearing the rows and setting page back to 1 before the request means
                        // the reply fills an empty list even though isRefresh may be false.
                        advertisementList.getData().clear();
                        page = 1;
                        loadAdvertisements(selectList.data.get(selectedIndex).goods_id);
                    }
                });
                break;
            case R.id.iv_advertisement_buy://点击购物车
                if (cartList == null) break;
                // The cart dialog opens only if at least one category in the cart holds an ad.
                boolean isAdded = false;//判断是否加入购物车
                for (int i = 0; i < cartList.data.size(); i++) {
                    if (cartList.data.get(i).cartAdv.size() > 0) {
                        isAdded = true;
                    }
                }

                //当购物车中有数据的时候，才弹出费用，没有数据不弹出
                if (isAdded) {
                    if (cartPopup == null) {
                        // Built once with the clear and delete handlers, so those callbacks reach
                        // this activity for as long as the dialog is reused.
                        cartPopup = new ShoppingCartDialog(this, new ClearCartHandler(), new DeleteClickHandler());
                    } else {
                        cartPopup.show();
                    }
                    //设置数据
                    cartPopup.setCartList(cartList.data);
                    cartPopup.updateSummary(totalPrice, cartCount, personCount);

                    //设置确定点击监听
                    cartPopup.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StringBuilder stringBuilder = new StringBuilder();
                            // Ids are joined with a leading comma and the first character is
                            // dropped; for example, ads 7 and 9 give ",7,9" and then "7,9".
                            for (int i = 0; i < cartList.data.size(); i++) {
                                for (int j = 0; j < cartList.data.get(i).cartAdv.size(); j++) {
                                    stringBuilder.append("," + cartList.data.get(i).cartAdv.get(j).adv_id);
                                }
                            }
                            //提交
                            cartPopup.dismiss();
                            submitCart(stringBuilder.toString().substring(1, stringBuilder.toString().length()));
                        }
                    });
                }
                break;
            // Builds the same comma-joined id list as the dialog; an empty result shows a toast
            // and sends no request.
            case R.id.btn_buy:
                if (cartList == null) break;
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < cartList.data.size(); i++) {
                    for (int j = 0; j < cartList.data.get(i).cartAdv.size(); j++) {
                        stringBuilder.append("," + cartList.data.get(i).cartAdv.get(j).adv_id);
                    }
                }

                if (TextUtils.isEmpty(stringBuilder.toString())) {
                    ToastUtil.show(AdvertisementActivity.this, "你还没有选择一个商品！");
                } else {
                    submitCart(stringBuilder.toString().substring(1, stringBuilder.toString().length()));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);

        // Must run before the listener calls below, because it fills the view fields they use.
        ViewUtils.inject(this);

        buyImage.setOnClickListener(this);
        backButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        filterText.setOnClickListener(this);

        // The location client is built with the application context and set up later in
        // startLocation; onDestroy releases it.
        locationClient = new AMapLocationClient(App.getContext());
        locationOption = new AMapLocationClientOption();

        //选择列表
        selectAdapter = new AdvertisementSelectAdapter(this);
        selectListView.setAdapter(selectAdapter);
        selectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks only the tapped category with "1" and the rest with "0", then starts that
                // category's list over from page 1. The list has rows only after the price list
                // has loaded, so selectList is set by then.
                for (int i = 0; i < selectList.data.size(); i++) {
                    AdvertisementSelectBean selectBean = selectList.data.get(i);
                    if (i == position) {
                        selectBean.isSelect = "1";
                    } else {
                        selectBean.isSelect = "0";
                    }
                }

                //更新ui
                selectAdapter.setData(selectList.data);
                selectAdapter.notifyDataSetChanged();
                selectedIndex = position;
                advertisementList.getData().clear();
                page = 1;
                loadAdvertisements(selectList.data.get(position).goods_id);
            }
        });

        //广告列表
        advertisementAdapter = new AdvertisementListAdapter(this, new ItemChildClickListener());
        advertisementListView.setAdapter(advertisementAdapter);
        advertisementListView.setXListViewListener(this);
        advertisementListView.setPullLoadEnable(true);
        advertisementListView.setPullRefreshEnable(true);
        advertisementListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position is shifted down by one to skip the list's header row; a tap
                    // that maps outside the data throws, and the catch drops it.
                    AdvertisementListBean advertisementListBean = advertisementList.getData().get(position - 1);

                    Intent intent = new Intent(AdvertisementActivity.this, BDetailActivity.class);
                    intent.putExtra("user_id", advertisementListBean.user_id);
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        try {
            // The isFirstAdv flag is cleared before the dialog is built, so the intro dialog is
            // attempted only on the first visit.
            if (PrefsUtil.getBoolean(this, "isFirstAdv", true)) {
                PrefsUtil.putBoolean(this, "isFirstAdv", false);
                AdvertisementDialog advertisementDialog = new AdvertisementDialog(this);
            }
        } catch (Exception e) {

        }

        //位置服务
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (PrefsUtil.getBoolean(this, "isFirstDingwei", true)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,//位置权限
                                Manifest.permission.READ_EXTERNAL_STORAGE//读取存储权限
                        }, 1);
            } else {
                loadCart();
            }
        } else {
            //开始定位
            startLocation();
        }

        try {
            // Shown here and dismissed by either list callback, or by a network error while
            // loading the cart or the price list.
            LoadingDialog.getInstance().show(this);
        } catch (Exception e) {

        }

        //加载广告时间
        loadTimeSlots();
    }

    @Override
    protected void onDestroy() {
        // Releases the location client before the activity goes away.
        locationClient.onDestroy();
        super.onDestroy();
    }

    //开始定位
    public void startLocation() {
        // Asks for one battery-saving fix that includes an address; the result arrives in
        // onLocationChanged, because this activity is the listener.
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationClient.setLocationListener(this);

        locationOption.setOnceLocation(true);//一次定位
        locationOption.setNeedAddress(true);//需要地址信息
        locationClient.setLocationOption(locationOption);

        //启动定位
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        //取得经度
        double lng = aMapLocation.getLongitude();

        //取出纬度
        double lat = aMapLocation.getLatitude();

        Log.i("hahahahah", "经度--->" + lng);
        Log.i("hahahahah", "纬度--->" + lat);

        // The coordinates go into the session user and preferences only when the error code is 0.
        // loadCart runs in either case, so a failed fix does not hold up the screen.
        if (aMapLocation.getErrorCode() == 0) {//定位成功才保存位置
            SessionCache.getInstance().getUser().setGps_lat(String.valueOf(lat));
            SessionCache.getInstance().getUser().setGps_lng(String.valueOf(lng));
            PrefsUtil.putString(this, "gps_lat", String.valueOf(lat));
            PrefsUtil.putString(this, "gps_lng", String.valueOf(lng));
        }

        loadCart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request in onCreate. Location starts only if both permissions are
        // granted. Any refusal loads the cart and sets isFirstDingwei false, so later visits skip
        // the prompt. An empty result array changes nothing.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager
                        .PERMISSION_GRANTED) {
                    //获得定位权限
                    startLocation();
                } else {
                    loadCart();
                    PrefsUtil.putBoolean(this, "isFirstDingwei", false);
                    //不给定位权限
                    ToastUtil.show(AdvertisementActivity.this, "您可以在应用管理中打开“定位”访问权限！");
                }
            }
        }
    }

    //删除
    public interface DeleteCallback {
        /**
         * Implemented by DeleteClickHandler and handed to the cart dialog, which reports a row's
         * goods id and ad id through it.
         */
        public void onDeleteItem(String goodsId, String advId);
    }

    //清空购物车
    public interface ClearCallback {
        /**
         * Implemented by ClearCartHandler and handed to the cart dialog for its clear-all action.
         */
        void onClearCart();
    }

    /*-------------------------------------------数据------------------------------------------------*/
    //加载时间段
    public void loadTimeSlots() {
        // Expects a reply with a code and, on 200, data as an array of two-element [start, end]
        // arrays, stored as strings. refreshTimeStatus compares them with the current time in
        // seconds.
        new DeviceUtil().buildPostRequest("https://api.service.example/user/lotmoney", this).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                Log.i("HomePageFragment", "周边金主请求成功-->" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);

                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONArray jArray = jsonArray.getJSONArray(i);
                            HomepageTimeBean bean = new HomepageTimeBean();
                            bean.starttime = jArray.get(0).toString();
                            bean.endtime = jArray.get(1).toString();
                            // Slots are appended and the list is not cleared; refreshTimeStatus
                            // reads only the first three.
                            timeSlots.add(bean);
                        }
                        //设置ui
                        refreshTimeStatus();
                    } else if (code == 400) {
                        // A 401 posts a TokenHolder carrying the session's tokenOutKey on the
                        // default EventBus; 400 and other codes show the server's msg.
                        ToastUtil.show(AdvertisementActivity.this, jsonObject.getString("msg"));
                    } else if (code == 401) {
                        EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                    } else {
                        ToastUtil.show(AdvertisementActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON ends here and leaves the labels unchanged.
                    return;
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.i("HomePageFragment", "周边金主请求失败-->" + e.toString());
            }
        });
    }

    //根据当前时间设置三个时间段的显示状态
    public void refreshTimeStatus() {
        // The time is in seconds so that it can be compared directly with the slot strings parsed
        // as longs.
        int now = (int) (System.currentTimeMillis() / 1000);
        Log.i("HomePageFragment", "time---" + now);

        // Each label shows its slot's start time formatted as HH:mm through DateUtils.
        timeText1.setText(DateUtils.format(timeSlots.get(0).starttime, "HH:mm"));
        timeText2.setText(DateUtils.format(timeSlots.get(1).starttime, "HH:mm"));
        timeText3.setText(DateUtils.format(timeSlots.get(2).starttime, "HH:mm"));

        // The first branch that matches wins, and slot ends are inclusive. Example: slots
        // 1000–2000, 3000–4000 and 5000–6000 with now = 3500 select the second-slot-running case;
        // now = 2000 still counts as slot 1 running. If no branch matches, the labels keep their
        // previous state.
        if (now < Long.parseLong(timeSlots.get(0).starttime)) {
            //第一个时间段还未开始
            timeText1.setTextColor(Color.parseColor("#80FFFFFF"));
            timeText2.setTextColor(Color.parseColor("#80FFFFFF"));
            timeText3.setTextColor(Color.parseColor("#80FFFFFF"));
            statusText1.setTextColor(Color.parseColor("#80FFFFFF"));
            statusText2.setTextColor(Color.parseColor("#80FFFFFF"));
            statusText3.setTextColor(Color.parseColor("#80FFFFFF"));
            statusText1.setText("即将开始");
            statusText2.setText("即将开始");
            statusText3.setText("即将开始");
        } else if (now >= Long.parseLong(timeSlots.get(0).starttime)
                && now <= Long.parseLong(timeSlots.get(0).endtime)) {
            //第一个时间段进行中
            timeText1.setTextColor(Color.parseColor("#FFFFFF"));
            timeText2.setTextColor(Color.parseColor("#80FFFFFF"));
            timeText3.setTextColor(Color.parseColor("#80FFFFFF"));
            statusText1.setTextColor(Color.parseColor("#FFFFFF"));
            statusText2.setTextColor(Color.parseColor("#80FFFFFF"));
            statusText3.setTextColor(Color.parseColor("#80FFFFFF"));
            statusText1.setText("抢占中");
            statusText2.setText("即将开始");
            statusText3.setText("即将开始");
        } else if (now > Long.parseLong(timeSlots.get(0).endtime)
                && now < Long.parseLong(timeSlots.get(1).starttime)) {
            //第一个和第二个时间段之间
            timeText1.setTextColor(Color.parseColor("#80FFFFFF"));
            timeText2.setTextColor(Color.parseColor("#80FFFFFF"));
            timeText3.setTextColor(Color.parseColor("#80FFFFFF"));
            statusText1.setTextColor(Color.parseColor("#80FFFFFF"));
            statusText2.setTextColor(Color.parseColor("#80FFFFFF"));
            statusText3.setTextColor(Color.parseColor("#80FFFFFF"));
            statusText1.setText("已结束");
            statusText2.setText("即将开始");
            statusText3.setText("即将开始");
        } else if (now >= Long.parseLong(timeSlots.get(1).starttime)
                && now <= Long.parseLong(timeSlots.get(1).endtime)) {
            //第二个时间段进行中
            timeText1.setTextColor(Color.parseColor("#80FFFFFF"));
            timeText2.setTextColor(Color.parseColor("#FFFFFF"));
            timeText3.setTextColor(Color.parseColor("#80FFFFFF"));
            statusText1.setTextColor(Color.parseColor("#80FFFFFF"));
            statusText2.setTextColor(Color.parseColor("#FFFFFF"));
            statusText3.setTextColor(Color.parseColor("#80FFFFFF"));
            statusText1.setText("已结束");
            statusText2.setText("抢占中");
            statusText3.setText("即将开始");
        } else if (now > Long.parseLong(timeSlots.get(1).endtime)
                && now < Long.parseLong(timeSlots.get(2).starttime)) {
            //第二个和第三个时间段之间
            timeText1.setTextColor(Color.parseColor("#80FFFFFF"));
            timeText2.setTextColor(Color.parseColor("#80FFFFFF"));
            timeText3.setTextColor(Color.parseColor("#80FFFFFF"));
            statusText1.setTextColor(Color.parseColor("#80FFFFFF"));
            statusText2.setTextColor(Color.parseColor("#80FFFFFF"));
            statusText3.setTextColor(Color.parseColor("#80FFFFFF"));
            statusText1.setText("已结束");
            statusText2.setText("已结束");
            statusText3.setText("即将开始");
        } else if (now >= Long.parseLong(timeSlots.get(2).starttime)
                && now <= Long.parseLong(timeSlots.get(2).endtime)) {
            //第三个时间段进行中
            timeText1.setTextColor(Color.parseColor("#80FFFFFF"));
            timeText2.setTextColor(Color.parseColor("#80FFFFFF"));
            timeText3.setTextColor(Color.parseColor("#FFFFFF"));
            statusText1.setTextColor(Color.parseColor("#80FFFFFF"));
            statusText2.setTextColor(Color.parseColor("#80FFFFFF"));
            statusText3.setTextColor(Color.parseColor("#FFFFFF"));
            statusText1.setText("已结束");
            statusText2.setText("已结束");
            statusText3.setText("抢占中");
        } else if (now > Long.parseLong(timeSlots.get(2).endtime)) {
            //全部时间段已结束
            timeText1.setTextColor(Color.parseColor("#80FFFFFF"));
            timeText2.setTextColor(Color.parseColor("#80FFFFFF"));
            timeText3.setTextColor(Color.parseColor("#80FFFFFF"));
            statusText1.setTextColor(Color.parseColor("#80FFFFFF"));
            statusText2.setTextColor(Color.parseColor("#80FFFFFF"));
            statusText3.setTextColor(Color.parseColor("#80FFFFFF"));
            statusText1.setText("已结束");
            statusText2.setText("已结束");
            statusText3.setText("已结束");
        }
    }

    //加载广告
    public void loadAdvertisements(String goodsId) {
        // Sends the category's goods_id, the current industryId and the page number, and parses
        // the reply with Gson into listResponse.
        new DeviceUtil().buildPostRequest("https://api.service.example/adv/advlist", this).addParams("goods_id", goodsId).addParams
                ("industry_id", industryId).addParams("page", String.valueOf(page)).build().execute(new
                StringCallback() {
            @Override
            public void onResponse(String response) {
                Log.i("AdvertisementActivity", "获得广告列表成功-->" + response);

                listResponse = new Gson().fromJson(response, AdvertisementListAllBean.class);
                if (listResponse.code == 200) {
                    // A returned ad is marked "1" when its adv_id appears in any category of the
                    // cart. The break only exits the current category's scan, and rows not found
                    // keep the select value the server sent.
                    for (int i = 0; i < listResponse.getData().size(); i++) {
                        //判断其中的数据是否在购物车中
                        for (int j = 0; j < cartList.data.size(); j++) {
                            List<ShopCartAdvBean> cartAdvList = cartList.data.get(j).cartAdv;
                            for (int k = 0; k < cartAdvList.size(); k++) {
                                if (cartAdvList.get(k).adv_id.equals(listResponse.getData().get(i).adv_id)) {
                                    listResponse.getData().get(i).select = "1";
                                    break;
                                }
                            }
                        }
                    }

                    //判断是刷新还是加载
                    if (isRefresh) {
                        advertisementList.getData().clear();
                    }
                    advertisementList.getData().addAll(listResponse.getData());

                    // The check covers all accumulated rows, so an empty later page keeps the
                    // earlier rows visible; only an empty total shows the no-data layout.
                    if (advertisementList.getData().size() == 0) {
                        //无数据的情况
                        noDataLayout.setVisibility(View.VISIBLE);
                        advertisementListView.setVisibility(View.GONE);
                    } else {
                        //有数据
                        noDataLayout.setVisibility(View.GONE);
                        advertisementListView.setVisibility(View.VISIBLE);

                        advertisementAdapter.setData(advertisementList.getData());
                        advertisementAdapter.notifyDataSetChanged();
                    }
                } else if (listResponse.code == 400) {
                    ToastUtil.show(AdvertisementActivity.this, listResponse.msg);
                } else if (listResponse.code == 401) {
                    EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                } else {
                    ToastUtil.show(AdvertisementActivity.this, listResponse.msg);
                }

                //刷新结束
                finishRefresh();
                //加载框取消
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.i("AdvertisementActivity", "获得广告列表错误-->" + e.toString());
                finishRefresh();
                LoadingDialog.getInstance().dismiss();
                ToastUtil.show(AdvertisementActivity.this, "网络异常!");
            }
        });
    }

    //刷新
    @Override
    public void onRefresh() {
        // Before the price list exists there is no category to reload, so only the pull header is
        // stopped.
        if (selectList == null) {
            finishRefresh();
            return;
        }
        isRefresh = true;
        page = 1;
        loadAdvertisements(selectList.data.get(selectedIndex).goods_id);
    }

    //加载更多
    @Override
    public void onLoadMore() {
        if (selectList == null) {
            finishRefresh();
            return;
        }
        // Load more keeps the rows already shown and asks for the next page of the same category
        // and industry.
        isRefresh = false;
        page++;
        loadAdvertisements(selectList.data.get(selectedIndex).goods_id);
    }

    //item子控件点击监听
    private class ItemChildClickListener implements OnItemEventListener {//加入购物车的回调

        @Override
        public void onItemEvent(View v, View parent, Object data, int position) {
            // Stored before the request, because the reply arrives later and has only this field
            // to find the row. The position indexes advertisementList directly, with no header
            // shift.
            clickedPosition = position;

            switch (v.getId()) {
                //加入或移出购物车
                case R.id.iv_item_advertisement_add:
                    //获取动画起点的坐标
                    lastClickLocation = new int[2];
                    // The row's window position is taken now, because the list may scroll before
                    // the add reply arrives.
                    parent.getLocationInWindow(lastClickLocation);

                    AdvertisementListBean advertisementListBean = advertisementList.getData().get(position);
                    // A select that is null, empty or "0" means the ad is not in the cart, so the
                    // tap adds it. Otherwise deleteAdvId is set to this ad, so the removal unmarks
                    // just this row.
                    if (TextUtils.isEmpty(advertisementListBean.select) || advertisementListBean.select.equals("0")) {
                        addToCart(advertisementListBean.adv_id, advertisementListBean.goods_id, advertisementListBean
                                .user_id);
                    } else {
                        deleteAdvId = advertisementListBean.adv_id;
                        removeFromCart(advertisementListBean.adv_id);
                    }
                    break;
            }
        }
    }

    //购物车删除点击
    private class DeleteClickHandler implements DeleteCallback {

        @Override
        public void onDeleteItem(final String goodsId, final String advId) {
            // Removal waits for the right-hand button; cancelling only closes the dialog.
            final TwoButtonDialog twoButtonDialog = new TwoButtonDialog(AdvertisementActivity.this);
            twoButtonDialog.setMessage("是否删除此条抢位？");
            twoButtonDialog.setLeftButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    twoButtonDialog.dismiss();
                }
            });
            twoButtonDialog.setRightButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    twoButtonDialog.dismiss();
                    // Setting deleteAdvId before the request makes removeFromCart's reply unmark
                    // only the matching row.
                    deleteAdvId = advId;
                    removeFromCart(advId);
                }
            });
        }
    }

    //加入到购物车
    public void addToCart(String advId, String goodsId, String userId) {
        // Sends the ad id, its goods id and the ad owner's user id. On 200, it marks the row
        // remembered in clickedPosition, flies a fresh icon from lastClickLocation, and reloads
        // the cart.
        new DeviceUtil().buildPostRequest("https://api.service.example/adv/cartadv", this).addParams("adv_id", advId).addParams("goods_id",
                goodsId).addParams("adv_user_id", userId).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                Log.i("AdvertisementActivity", "加入购物车成功-->" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");

                    if (code == 200) {
                        advertisementList.getData().get(clickedPosition).select = "1";
                        advertisementAdapter.setData(advertisementList.getData());
                        advertisementAdapter.notifyDataSetChanged();

                        selectIcon = null;
                        // A new icon view is made for each add, so two quick adds animate
                        // separately.
                        selectIcon = new ImageView(AdvertisementActivity.this);
                        selectIcon.setImageResource(R.drawable.img_advertisement_select);
                        //开始移动动画效果
                        flyToCart(selectIcon, lastClickLocation);//开始执行动画

                        // isFirstLoad is set to false so that the cart reload updates totals
                        // without fetching the price list and resetting the category.
                        isFirstLoad = false;
                        loadCart();
                    } else if (code == 400) {
                        ToastUtil.show(AdvertisementActivity.this, jsonObject.getString("msg"));
                    } else if (code == 401) {
                        EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                    } else {
                        ToastUtil.show(AdvertisementActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    return;
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.i("AdvertisementActivity", "加入购物车错误-->" + e.toString());
            }
        });
    }

    //从购物车删除
    public void removeFromCart(String advId) {
        new DeviceUtil().buildPostRequest("https://api.service.example/adv/delcart", this).addParams("adv_id", advId).build().execute(new
                StringCallback() {
            @Override
            public void onResponse(String response) {
                Log.i("AdvertisementActivity", "删除购物车成功-->" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");

                    if (code == 200) {
                        // An empty deleteAdvId resets every row; otherwise only the first row
                        // whose id matches is reset. For example, deleteAdvId "12" with rows 5, 12
                        // and 20 resets only the second row.
                        for (int i = 0; i < advertisementList.getData().size(); i++) {
                            if (TextUtils.isEmpty(deleteAdvId)) {
                                advertisementList.getData().get(i).select = "0";
                            } else {
                                if (advertisementList.getData().get(i).adv_id.equals(deleteAdvId)) {
                                    advertisementList.getData().get(i).select = "0";
                                    break;
                                }
                            }
                        }
                        advertisementAdapter.setData(advertisementList.getData());
                        advertisementAdapter.notifyDataSetChanged();

                        isFirstLoad = false;
                        loadCart();
                    } else if (code == 400) {
                        ToastUtil.show(AdvertisementActivity.this, jsonObject.getString("msg"));
                    } else if (code == 401) {
                        EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                    } else {
                        ToastUtil.show(AdvertisementActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    return;
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.i("AdvertisementActivity", "删除购物车错误-->" + e.toString());
            }
        });
    }

    //获取购物车
    public void loadCart() {
        new DeviceUtil().buildPostRequest("https://api.service.example/adv/cartlist", this).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                Log.i("AdvertisementActivity", "获取购物车成功-->" + response);

                // Replaces cartList before the code is checked; the fields below are read only on
                // a 200 reply.
                cartList = new Gson().fromJson(response, ShoppingCartListBean.class);

                if (cartList.code == 200) {
                    Log.i("AdvertisementActivity", "tostring---->" + cartList.toString());

                    // The running totals are reset, then summed over the cart's categories.
                    totalPrice = 0;
                    cartCount = 0;
                    personCount = 0;
                    boolean isAdded = false;

                    for (int j = 0; j < cartList.data.size(); j++) {
                        if (cartList.data.get(j).cartAdv.size() > 0) {
                            isAdded = true;
                        }

                        //金额
                        totalPrice += Double.parseDouble(cartList.data.get(j).goods_price.replace(".00", "")) *
                                cartList.data.get(j).cartAdv.size();

                        //本次广告选择的数量
                        cartCount += cartList.data.get(j).cartAdv.size();

                        //刷新选择项中的已选择数量
                        if (selectList != null) {
                            for (int k = 0; k < selectList.data.size(); k++) {
                                if (cartList.data.get(j).goods_id.equals(selectList.data.get(k).goods_id)) {
                                    selectList.data.get(k).selectNum = cartList.data.get(j).cartAdv.size();
                                }
                            }
                        }
                    }

                    //设置ui
                    moneyText.setText("¥ " + totalPrice);
                    // The count badge is hidden when the cart is empty.
                    if (cartCount == 0) {
                        buyNumText.setVisibility(View.GONE);
                    } else {
                        buyNumText.setText(String.valueOf(cartCount));
                        buyNumText.setVisibility(View.VISIBLE);
                    }

                    //已覆盖客户人数
                    personCount = Integer.parseInt(cartList.mycs);
                    resourceText.setText(cartList.mycs + "人(已覆盖客户)");

                    // If the cart dialog exists, it is closed once the cart is empty and otherwise
                    // updated in place.
                    if (cartPopup != null) {
                        if (!isAdded) {
                            cartPopup.dismiss();
                        } else {
                            cartPopup.setCartList(cartList.data);
                            cartPopup.updateSummary(totalPrice, cartCount, personCount);
                        }
                    }

                    if (selectList != null) {
                        selectAdapter.setData(selectList.data);
                        selectAdapter.notifyDataSetChanged();
                    }

                    // Only startup cart loads fetch the price list. The price list then starts the
                    // first category's list, which is what dismisses the startup loading dialog.
                    if (isFirstLoad) {//第一次加载时获取价目表
                        loadIndustryMenu();
                    }

                    // The flag is cleared before the reload so that it triggers exactly one page-1
                    // refresh of the current category; this needs selectList to have loaded.
                    if (shouldReloadAdv) {
                        shouldReloadAdv = false;
                        //要刷新广告
                        isRefresh = true;
                        page = 1;
                        loadAdvertisements(selectList.data.get(selectedIndex).goods_id);
                    }
                } else if (cartList.code == 400) {
                    ToastUtil.show(AdvertisementActivity.this, cartList.msg);
                } else if (cartList.code == 401) {
                    EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                } else {
                    ToastUtil.show(AdvertisementActivity.this, cartList.msg);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.i("AdvertisementActivity", "获取购物车错误-->" + e.toString());
                // On a network error no list load will follow to close the loading dialog, so it
                // is dismissed here.
                LoadingDialog.getInstance().dismiss();
                ToastUtil.show(AdvertisementActivity.this, "网络异常!");
            }
        });
    }

    //提交购物车
    public void submitCart(String ids) {
        // Sends the comma-joined ids as adv_object. On 200, the raw reply is passed as "json" to
        // the order screen, started with request code 800 so that its result returns to
        // onActivityResult.
        new DeviceUtil().buildPostRequest("https://api.service.example/adv/submitcart", this).addParams("adv_object", ids).build().execute(new
                StringCallback() {
            @Override
            public void onResponse(String response) {
                Log.i("AdvertisementActivity", "提交订单成功-->" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");

                    if (code == 200) {
                        Intent intent = new Intent(AdvertisementActivity.this, ShoppingCartOrderActivity.class);
                        intent.putExtra("json", response);
                        startActivityForResult(intent, 800);
                    } else if (code == 400) {
                        ToastUtil.show(AdvertisementActivity.this, jsonObject.getString("msg"));
                        // On a 400 the cart is reloaded to show the server's current state,
                        // without fetching the price list again.
                        isFirstLoad = false;
                        loadCart();
                    } else if (code == 401) {
                        EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                    } else {
                        ToastUtil.show(AdvertisementActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.i("AdvertisementActivity", "提交订单错误-->" + e.toString());
            }
        });
    }

    //获得价目表
    public void loadIndustryMenu() {
        new DeviceUtil().buildPostRequest("https://api.service.example/adv/menu", this).build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                Log.i("AdvertisementActivity", "获取价目表成功-->" + response);

                selectList = new Gson().fromJson(response,
                        AdvertisementSelectListBean.class);
                if (selectList.code == 200) {
                    // The first category is marked selected and the others unselected, and each
                    // entry's page is set to 1. Each entry's count is then copied from the cart
                    // category with the same goods_id; cartList is set here because this method is
                    // only reached from a successful loadCart.
                    for (int i = 0; i < selectList.data.size(); i++) {
                        if (i == 0) {
                            selectList.data.get(i).isSelect = "1";
                        } else {
                            selectList.data.get(i).isSelect = "0";
                        }
                        selectList.data.get(i).page = 1;

                        //刷新每个栏目已选的数量
                        for (int j = 0; j < cartList.data.size(); j++) {
                            if (cartList.data.get(j).goods_id.equals(selectList.data.get(i).goods_id)) {
                                selectList.data.get(i).selectNum = cartList.data.get(j).cartAdv.size();
                            }
                        }
                    }
                    selectAdapter.setData(selectList.data);
                    selectAdapter.notifyDataSetChanged();
                    // Resets the selected index to match the first category, which is marked and
                    // loaded below.
                    selectedIndex = 0;

                    // Loads page 1 of the first category; advertisementList and page still hold
                    // their startup values, so the reply fills an empty list.
                    loadAdvertisements(selectList.data.get(0).goods_id);
                } else if (selectList.code == 400) {
                    ToastUtil.show(AdvertisementActivity.this, selectList.msg);
                } else if (selectList.code == 401) {
                    EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                } else {
                    ToastUtil.show(AdvertisementActivity.this, selectList.msg);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.i("AdvertisementActivity", "获取价目表错误-->" + e.toString());
                // Without the price list no list load starts, so the loading dialog is closed here
                // on a network error.
                LoadingDialog.getInstance().dismiss();
                ToastUtil.show(AdvertisementActivity.this, "网络异常!");
            }
        });
    }
}
