/*
 * Shows the signed-in user's customer list and partner tabs on one screen, and flips between the
 * two with a 3D rotation of the container. onCreate wires the click and pull listeners, loads two
 * guide web pages, shows the loading dialog and calls loadUserHead; when that succeeds it fills
 * the header and then calls loadCustomers, whose callback dismisses the dialog. Paging runs
 * through page, refreshing and customerList, which the pull callbacks reset or advance before each
 * loadCustomers call. The partner side swaps four lazily built MyPartnerFragment instances inside
 * layout_content, tracked by currentFragment. Sharing, price setting and chat login each start
 * from a click or a web-view link.
 */
package com.velverix.zhuji.activity;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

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
import com.velverix.zhuji.adapter.CustomerAdapter;
import com.velverix.zhuji.listener.OnItemEventListener;
import com.velverix.zhuji.base.BaseActivity;
import com.velverix.zhuji.bean.homepage.MyCustomerBean;
import com.velverix.zhuji.bean.homepage.MyCustomerHeadBean;
import com.velverix.zhuji.bean.homepage.MyCustomerListBean;
import com.velverix.zhuji.bean.homepage.PublicDataBean;
import com.velverix.zhuji.event.TokenHolder;
import com.velverix.zhuji.fragment.homepage.MyPartnerFragment;
import com.velverix.zhuji.manager.LoadingDialog;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.DeviceUtil;
import com.velverix.zhuji.util.Rotate3dAnimation;
import com.velverix.zhuji.util.ToastUtil;
import com.velverix.zhuji.view.dialog.MyCustomerSettingDialog;
import com.velverix.zhuji.view.dialog.ShareDialog;
import com.velverix.zhuji.xlist.view.XListView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every wired view and as the XListView pull listener, so all
 * taps and pull gestures arrive at onClick, onRefresh or onLoadMore.
 */
public class MyCustomerActivity extends BaseActivity implements OnClickListener, XListView.PullListener {

    @ViewInject(R.id.iv_back)
    private ImageView backButton;
    @ViewInject(R.id.iv_back2)
    private ImageView backButton2;
    @ViewInject(R.id.tv_my_customer_switch)
    private TextView customerSwitch;
    @ViewInject(R.id.tv_my_partner_switch)
    private TextView partnerSwitch;
    @ViewInject(R.id.flContainer)
    private FrameLayout fragmentContainer;
    @ViewInject(R.id.ll_customer)
    private LinearLayout customerLayout;
    @ViewInject(R.id.ll_partner)
    private LinearLayout partnerLayout;
    @ViewInject(R.id.xlv_my_customer)
    private XListView customerListView;
    @ViewInject(R.id.iv_my_customer_zhuan1)
    private ImageView customerArrow1;
    @ViewInject(R.id.iv_my_customer_zhuan2)
    private ImageView customerArrow2;
    /**
     * Guide page shown instead of the customer list when the list is empty; its links can open the
     * share dialog.
     */
    @ViewInject(R.id.web_notData)
    private WebView notDataWebView;
    @ViewInject(R.id.rl_my_customer_fenx)
    private RelativeLayout customerShareLayout;
    @ViewInject(R.id.layout_content)
    private FrameLayout contentLayout;
    @ViewInject(R.id.tv_my_customer_username2)
    private TextView usernameText;
    @ViewInject(R.id.tv_my_customer_companyname2)
    private TextView companyNameText;
    @ViewInject(R.id.tv_my_customer_person)
    private TextView personText;
    @ViewInject(R.id.tv_my_customer_person2)
    private TextView personText2;
    @ViewInject(R.id.ll_my_customer_setting)
    private LinearLayout settingLayout;
    @ViewInject(R.id.ll_my_partner_select1)
    private LinearLayout partnerSelectLayout1;
    @ViewInject(R.id.ll_my_partner_select2)
    private LinearLayout partnerSelectLayout2;
    @ViewInject(R.id.ll_my_partner_select3)
    private LinearLayout partnerSelectLayout3;
    @ViewInject(R.id.ll_my_partner_select4)
    private LinearLayout partnerSelectLayout4;
    @ViewInject(R.id.tv_my_partner_select1)
    private TextView partnerSelectText1;
    @ViewInject(R.id.tv_my_partner_select2)
    private TextView partnerSelectText2;
    @ViewInject(R.id.tv_my_partner_select3)
    private TextView partnerSelectText3;
    @ViewInject(R.id.tv_my_partner_select4)
    private TextView partnerSelectText4;
    @ViewInject(R.id.view_my_partner_select1)
    private View partnerSelectView1;
    @ViewInject(R.id.view_my_partner_select2)
    private View partnerSelectView2;
    @ViewInject(R.id.view_my_partner_select3)
    private View partnerSelectView3;
    @ViewInject(R.id.view_my_partner_select4)
    private View partnerSelectView4;
    /**
     * Guide page shown instead of the partner fragments when the header's mysj is "0"; its links
     * open one-key share.
     */
    @ViewInject(R.id.web_notData2)
    private WebView notDataWebView2;
    @ViewInject(R.id.rl_my_partner_fenx)
    private RelativeLayout partnerShareLayout;
    /**
     * Sent as the "type" parameter of each customer request and checked on refresh. Tapping the
     * customer switch sets it to "2" and tapping the partner switch sets it back to "1".
     */
    private String type = "1";
    private String defaultStatus = "1";

    /**
     * Set by onRefresh and cleared by the next successful customer response, which in type "1"
     * also clears the list again before appending.
     */
    private boolean refreshing = false;
    private CustomerAdapter adapter;
    /**
     * One-based page number for the customer request: onRefresh resets it to 1 and onLoadMore
     * increments it before requesting.
     */
    private int page = 1;
    /**
     * Accumulates every page loaded so far and is handed to the adapter after each successful
     * response, so the activity owns the list the adapter draws.
     */
    private List<MyCustomerListBean> customerList = new ArrayList<>();
    private MyCustomerBean customerBean;
    /**
     * Null until the header request succeeds; the settings dialog reads unit_price from it only
     * when it is non-null.
     */
    private MyCustomerHeadBean headBean;
    private PublicDataBean publicData;

    private Fragment partnerFragment1;
    private Fragment partnerFragment2;
    private Fragment partnerFragment3;
    private Fragment partnerFragment4;
    /**
     * Created lazily by switchFragment on first use.
     */
    FragmentManager fragmentManager;
    /**
     * The fragment currently shown in layout_content. switchFragment hides it, so onCreate must
     * set it before any partner tab is tapped.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ViewUtils.inject, because injection looks up each
        // annotated id in the inflated view tree.
        setContentView(R.layout.activity_my_customer);
        ViewUtils.inject(this);
        backButton.setOnClickListener(this);
        backButton2.setOnClickListener(this);
        customerSwitch.setOnClickListener(this);
        partnerSwitch.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        partnerSelectLayout1.setOnClickListener(this);
        partnerSelectLayout2.setOnClickListener(this);
        partnerSelectLayout3.setOnClickListener(this);
        partnerSelectLayout4.setOnClickListener(this);
        customerShareLayout.setOnClickListener(this);
        partnerShareLayout.setOnClickListener(this);
        // The adapter gets an ItemChildClickListener, so taps on a row's child views come back to
        // this activity, for example to start a chat.
        adapter = new CustomerAdapter(this, new ItemChildClickListener());
        customerListView.setAdapter(adapter);
        customerListView.setXListViewListener(this);
        // Turning on both pull directions routes the gestures to onRefresh and onLoadMore below.
        customerListView.setPullLoadEnable(true);
        customerListView.setPullRefreshEnable(true);

        // One rotation animation instance with a linear interpolator is started on both arrow
        // images, so they spin at a constant speed and in step.
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.anim_round_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if (operatingAnim != null) {
            customerArrow1.startAnimation(operatingAnim);
            customerArrow2.startAnimation(operatingAnim);
        }
        // The guide web views are configured and loaded up front, so they are ready if either list
        // turns out empty.
        initWebViews();
        // The dialog opened here is dismissed by the customer request that loadUserHead starts on
        // success, or by loadUserHead's own network-error path.
        LoadingDialog.getInstance().show(this);
        // The header request comes first, and the customer list is requested only from its success
        // branch.
        loadUserHead();
        if (partnerFragment1 == null) {
            Bundle bundle3 = new Bundle();
            bundle3.putString("types", "0");
            partnerFragment1 = new MyPartnerFragment();
            partnerFragment1.setArguments(bundle3);
        }
        try {
            if (partnerFragment1 == null) {
                Bundle bundle3 = new Bundle();
                bundle3.putString("types", "0");
                partnerFragment1 = new MyPartnerFragment();
                partnerFragment1.setArguments(bundle3);
            }
            // The first partner tab's fragment (types "0") is added at start and becomes
            // currentFragment, so later tab switches have a fragment to hide.
            getSupportFragmentManager().beginTransaction().add(R.id.layout_content, partnerFragment1).commitAllowingStateLoss();
            currentFragment = partnerFragment1;


        } catch (Exception e) {
        }
    }

    /**
     * 翻转view
     */
    private void flipContent(final int direction, float startAngle, float endAngle) {
        // The flip pivots on the container's centre. For example, a 720 by 1200 container rotates
        // about (360, 600).
        final float centerX = fragmentContainer.getWidth() / 2.0f;
        final float centerY = fragmentContainer.getHeight() / 2.0f;
        // 开始旋转
        final Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation(startAngle, endAngle, centerX, centerY, 500.0f,
                true);
        // At 50 ms the flip is short, and AnimationEndListener does the real layout swap when it
        // ends.
        rotate3dAnimation.setDuration(50);
        rotate3dAnimation.setInterpolator(new LinearInterpolator());
        // The direction is passed through so the end listener knows which layout to bring in: 1
        // means partners and 0 means customers.
        rotate3dAnimation.setAnimationListener(new AnimationEndListener(direction));
        fragmentContainer.startAnimation(rotate3dAnimation);
    }

    /**
     * Swaps the visible partner fragment without destroying the old one, so each tab keeps its
     * state. A tap on the current tab does nothing.
     */
    private void switchFragment(Fragment targetFragment) {
        if (currentFragment != targetFragment) {
            if (fragmentManager == null) {
                fragmentManager = getSupportFragmentManager();
            }
            FragmentTransaction transaction = fragmentManager
                    .beginTransaction();
            // The same fade-in and fade-out animations are used for both forward and pop
            // transitions.
            transaction.setCustomAnimations(R.anim.enteralpha,
                    R.anim.exitalpha, R.anim.enteralpha, R.anim.exitalpha);
            // A fragment is added to the container only on its first visit; later visits just show
            // it again, so it is never added twice.
            if (!targetFragment.isAdded()) {
                transaction
                        .hide(currentFragment)
                        .add(R.id.layout_content, targetFragment)
                        .commitAllowingStateLoss();
            } else {
                transaction
                        .hide(currentFragment)
                        .show(targetFragment).commitAllowingStateLoss();
            }
            // Recorded after the commit is queued, so the next switch hides this fragment.
            currentFragment = targetFragment;
        }
    }

    /**
     * 切换我的客户/合伙商布局
     *
     * @param show 显示Layout
     * @param hide 要隐藏的Layout
     */
    private void slideLayouts(final LinearLayout show, LinearLayout hide, int start, int end) {
        float centerX = show.getWidth() / 2.0f;
        float centerY = show.getHeight() / 2.0f;
        // A layout that was GONE may never have been laid out and reports a size of 0. In that
        // case it is measured with unspecified specs to get its natural size for the pivot.
        if (centerX == 0 || centerY == 0) {
            show.measure(0, 0);
            centerX = show.getMeasuredWidth() / 2.0f;
            centerY = show.getMeasuredHeight() / 2.0f;
        }
        hide.setVisibility(View.GONE);
        show.setVisibility(View.VISIBLE);
        // Uses the same depth of 500 as flipContent so the two halves match. Only the start angle
        // and the flag differ.
        final Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation(start, end, centerX, centerY, 500.0f, false);
        rotate3dAnimation.setDuration(50);
        rotate3dAnimation.setInterpolator(new LinearInterpolator());
        // The rotation runs on the container, not on the shown layout; only the pivot comes from
        // the shown layout's size.
        fragmentContainer.startAnimation(rotate3dAnimation);
    }

    /**
     * 结束刷新和加载，更新刷新时间
     */
    private void updateRefreshTime() {
        customerListView.stopRefresh();
        customerListView.stopLoadMore();
        // The label is fixed text rather than a timestamp.
        customerListView.setRefreshTime("刚刚");
    }

    /**
     * 微信朋友圈分享图片
     */
    private void shareWechatMoments(String imageUrl) {
        final Platform.ShareParams sp = new Platform.ShareParams();
        sp.setText("这里有您周围各种能走后门的店铺服务，只有想不到，没有做不到！");
        sp.setImageUrl(imageUrl);
        sp.setWxMiniProgramType(0);
        sp.setWxWithShareTicket(true);
        // The share type has to be SHARE_IMAGE so WeChat treats the URL as a picture to post.
        sp.setShareType(Platform.SHARE_IMAGE);// 非常重要：一定要设置分享属性
        Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // 分享失败的回调
                Log.d("ShareSDK", "onError ----> " + " 分享失败" + throwable.getStackTrace().toString());
                Log.d("ShareSDK", "onError ----> " + " 分享失败" + throwable.getMessage());
                String expName = throwable.getMessage();
                throwable.printStackTrace();
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // 分享成功的回调
                Log.d("ShareSDK", "onComplete ----> " + " 分享成功");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                // 分享取消的回调
                Log.d("ShareSDK", "onCancel ----> " + " 分享取消");
            }
        });
        wechat.share(sp);
    }

    /**
     * Shares a mini-program card to a WeChat friend. The mini-program path carries the current
     * user id, so the card opens on that user's page.
     */
    private void shareWechat() {
        final Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("想「走后门」就找我们！吃喝玩乐住行美学......");
        sp.setText("想「走后门」就找我们！吃喝玩乐住行美学......");
        sp.setUrl("http://www.portal.example/");
        sp.setImageUrl("http://resource.service.example/upload/user/default/300.png");
        sp.setWxMiniProgramType(0);
        // Appends the user id from SessionCache; it must be set before sharing or the path has no
        // user.
        sp.setWxPath("/pages/tabBarSiMenTiao/index?user_id=" + SessionCache.getInstance().getUserId());
        sp.setWxUserName("YOUR_WX_MINI_PROGRAM_USERNAME");
        sp.setWxWithShareTicket(true);
        sp.setShareType(11);// 非常重要：一定要设置分享属性
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // 分享失败的回调
                Log.d("ShareSDK", "onError ----> " + " 分享失败" + throwable.getStackTrace().toString());
                Log.d("ShareSDK", "onError ----> " + " 分享失败" + throwable.getMessage());
                String expName = throwable.getMessage();
                throwable.printStackTrace();
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                // 分享成功的回调
                Log.d("ShareSDK", "onComplete ----> " + " 分享成功");
            }

            @Override
            public void onCancel(Platform platform, int i) {
                // 分享取消的回调
                Log.d("ShareSDK", "onCancel ----> " + " 分享取消");
            }
        });
        wechat.share(sp);
    }

    /**
     * Opens ShareSDK's one-key share sheet, which lets the user pick the platform. Every result
     * callback is left empty.
     */
    private void shareOneKey() {
        // 在自动授权时可以禁用SSO方式
        OnekeyShare oks = new OnekeyShare();
        // With SSO disabled, authorization goes through the web flow and not through the
        // platform's installed app.
        oks.disableSSOWhenAuthorize();
        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle("这有你要的10000+精准客源");
        // text是分享文本，所有平台都需要这个字段
        oks.setText("人工智能获客增量平台[开后门]来啦!!!");
        oks.setImageUrl("http://resource.service.example/upload/user/default/tob.png");
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl("https://hybrid.service.example/#/nineteenth");

        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
            }

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            }

            @Override
            public void onCancel(Platform platform, int i) {
            }
        });
        // 启动分享GUI
        oks.show(this);
    }


    /**
     * 切换我的客户、合伙商
     */
    private void toggleCustomerPartner() {
        if (customerLayout.getVisibility() == View.VISIBLE) {
            Log.i("hahahaha", "执行我的客户隐藏");
            // While partners are shown, only the partner switch's counterpart stays tappable; the
            // customer switch is disabled so it can't be tapped again in the same state.
            customerSwitch.setEnabled(false);
            partnerSwitch.setEnabled(true);
            customerLayout.setVisibility(View.GONE);
            partnerLayout.setVisibility(View.VISIBLE);
        } else {
            Log.i("hahahaha", "执行我的客户显示");
            customerSwitch.setEnabled(true);
            partnerSwitch.setEnabled(false);
            customerLayout.setVisibility(View.VISIBLE);
            partnerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 请求个人信息头
     */
    public void loadUserHead() {
        new DeviceUtil().buildPostRequest("https://api.service.example/user/myinfo", this).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("MyCustomerActivity", "我的客户头请求失败-->" + e.toString());
                LoadingDialog.getInstance().dismiss();
                ToastUtil.show(MyCustomerActivity.this, "网络异常!");
            }

            @Override
            public void onResponse(String response) {
                Log.i("MyCustomerActivity", "我的客户头请求成功-->" + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // The body's code decides the branch: 200 is data, 400 and any other code show
                    // the message, and 401 posts a TokenHolder event for whoever handles an
                    // expired login.
                    int code = object.getInt("code");
                    if (code == 200) {
                        JSONObject data = object.getJSONObject("data");
                        headBean = new Gson().fromJson(data.toString(), MyCustomerHeadBean.class);
                        usernameText.setText(headBean.nickname);
                        companyNameText.setText(headBean.store_name);
                        personText.setText(headBean.c_count);
                        personText2.setText("您已经累计获得客源" + headBean.c_count + "人");
                        // mysj "0" means the partner area has nothing to show: the fragments and
                        // the share bar are hidden and the second guide page takes their place.
                        if (headBean.mysj.equals("0")) {
                            contentLayout.setVisibility(View.GONE);
                            notDataWebView2.setVisibility(View.VISIBLE);
                            partnerShareLayout.setVisibility(View.GONE);
                        } else {
                            contentLayout.setVisibility(View.VISIBLE);
                            notDataWebView2.setVisibility(View.GONE);
                            partnerShareLayout.setVisibility(View.VISIBLE);
                        }
                        // Chained here so the list request starts only after the header succeeds.
                        // It uses the current page and type with an empty relation status.
                        loadCustomers("");
                    } else if (code == 400) {
                        ToastUtil.show(MyCustomerActivity.this, object.getString("msg"));
                    } else if (code == 401) {
                        EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                    } else {
                        ToastUtil.show(MyCustomerActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * 登录im
     */
    public void loginIm(final String account) {
        NimUIKit.login(new LoginInfo(SessionCache.getInstance().getUserId(), SessionCache.getInstance().getUser().getImtoken()), new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                Log.i("yxLogin", "登录成功!");
                NimUIKit.setAccount(SessionCache.getInstance().getUserId());
                NimUIKit.loginSuccess(SessionCache.getInstance().getUserId());
                // Both filters return true for every message, so forward and revoke are ignored
                // for all messages in the chat UI.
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
                // Opened only from onSuccess, so the chat never starts unless the login has
                // completed.
                NimUIKit.startP2PSession(MyCustomerActivity.this, account);

            }

            @Override
            public void onFailed(int i) {
                // Failure codes 302 and 404 are not logged; any other code is.
                if (i != 302 && i != 404) {
                    Log.i("yxLogin", "登录失败->" + i);
                }
            }

            @Override
            public void onException(Throwable throwable) {
                Log.i("yxLogin", "登录出错!");
            }
        });
    }

    /**
     * 请求分享图片
     */
    public void loadShareImage() {
        new DeviceUtil().buildPostRequest("https://api.service.example/user/imagesc", this).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("MyCustomerActivity", "获取分享图片失败-->" + e.toString());
                LoadingDialog.getInstance().dismiss();
                ToastUtil.show(MyCustomerActivity.this, "网络异常!");
            }

            @Override
            public void onResponse(String response) {
                Log.i("MyCustomerActivity", "获取分享图片成功-->" + response);
                LoadingDialog.getInstance().dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.getInt("code");
                    if (code == 200) {
                        String data = object.getString("data");
                        shareWechatMoments(data);
                    } else if (code == 400) {
                        ToastUtil.show(MyCustomerActivity.this, object.getString("msg"));
                    } else if (code == 401) {
                        EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                    } else {
                        ToastUtil.show(MyCustomerActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 请求“我的客户”列表
     */
    public void loadCustomers(String relationStatus) {
        new DeviceUtil().buildPostRequest("https://api.service.example/user/myuser", this)
                .addParams("user_id", SessionCache.getInstance().getUserId())
                .addParams("type", type)
                .addParams("page", String.valueOf(page))
                .addParams("relation_status", relationStatus)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("MyCustomerActivity", "我的客户请求失败-->" + e.toString());
                customerListView.stopRefresh();
                customerListView.stopLoadMore();
                LoadingDialog.getInstance().dismiss();
                ToastUtil.show(MyCustomerActivity.this, "网络异常!");
            }

            @Override
            public void onResponse(String response) {
                Log.i("MyCustomerActivity", "我的客户请求成功-->" + response);
                // Gson maps the whole body onto MyCustomerBean, so code, msg and data come from
                // the top-level fields.
                customerBean = new Gson().fromJson(response, MyCustomerBean.class);
                if (customerBean.code == 200) {
                    // The clear here runs only in type "1"; in both types the flag is reset, so
                    // later pages append instead of replacing.
                    if (refreshing) {
                        if (type.equals("1")) {
                            customerList.clear();
                            refreshing = false;
                        } else {
                            refreshing = false;
                        }
                    }
                    // An empty page toggles views by what is already loaded. With 0 items total,
                    // the guide page replaces the list and the share bar; with, say, 20 items
                    // already held, the list and share bar stay visible.
                    if (customerBean.getData().size() == 0) {
                        if (customerList.size() == 0) {
                            customerListView.setVisibility(View.GONE);
                            notDataWebView.setVisibility(View.VISIBLE);
                            customerShareLayout.setVisibility(View.GONE);
                        } else {
                            customerListView.setVisibility(View.VISIBLE);
                            notDataWebView.setVisibility(View.GONE);
                            customerShareLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Non-empty pages are appended. For example, two pages of 10 give 20 rows,
                        // because onLoadMore never clears.
                        customerList.addAll(customerBean.getData());
                    }
                    adapter.setCustomers(customerList);
                    adapter.notifyDataSetChanged();
                    updateRefreshTime();
                } else if (customerBean.code == 400) {
                    ToastUtil.show(MyCustomerActivity.this, customerBean.msg);
                } else if (customerBean.code == 401) {
                    EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                } else {
                    ToastUtil.show(MyCustomerActivity.this, customerBean.msg);
                }
                // Runs for every parsed response, whatever the code, so the dialog from onCreate
                // or a refresh always closes here.
                LoadingDialog.getInstance().dismiss();
            }
        });
    }

    /**
     * 加载“用户未出现客户列表时”的引导图
     */
    public void initWebViews() {
        // Webview
        notDataWebView.getSettings().setJavaScriptEnabled(true);
        notDataWebView.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
        notDataWebView.getSettings().setLoadWithOverviewMode(true);//缩放至屏幕的大小
        notDataWebView.getSettings().setSupportZoom(true);//支持缩放，默认为true。
        notDataWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        notDataWebView.getSettings().setDomStorageEnabled(true);
        notDataWebView.getSettings().setTextZoom(100);
        notDataWebView.getSettings().setGeolocationEnabled(true);//开启地理位置权限
        notDataWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("yqlh://")) {
                    final ShareDialog shareDialog = new ShareDialog(MyCustomerActivity.this);
                    // The left button shares the mini-program card. The right button shows the
                    // loading dialog and fetches the image for Moments; both close the share
                    // dialog first.
                    shareDialog.setLeftClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareDialog.dismiss();
                            shareWechat();
                        }
                    });
                    shareDialog.setRightClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareDialog.dismiss();
                            LoadingDialog.getInstance().show(MyCustomerActivity.this);
                            loadShareImage();
                        }
                    });
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        notDataWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Location is granted only when isHybridOrigin accepts the origin. The final false
                // means the choice is not remembered, so each request asks again.
                callback.invoke(origin, isHybridOrigin(origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        notDataWebView.loadUrl("https://hybrid.service.example/#/third");

        // Webview2
        notDataWebView2.getSettings().setJavaScriptEnabled(true);
        notDataWebView2.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
        notDataWebView2.getSettings().setLoadWithOverviewMode(true);//缩放至屏幕的大小
        notDataWebView2.getSettings().setSupportZoom(true);//支持缩放，默认为true。
        notDataWebView2.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        notDataWebView2.getSettings().setDomStorageEnabled(true);
        notDataWebView2.getSettings().setTextZoom(100);
        notDataWebView2.getSettings().setGeolocationEnabled(true);//开启地理位置权限
        notDataWebView2.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("yqlh://")) {
                    // In the partner guide page the same link scheme goes straight to one-key
                    // share, with no dialog.
                    shareOneKey();
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
        notDataWebView2.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                callback.invoke(origin, isHybridOrigin(origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        notDataWebView2.loadUrl("https://hybrid.service.example/#/fourth");
    }

    private boolean isHybridOrigin(String origin) {
        if (origin == null) {
            return false;
        }
        Uri uri = Uri.parse(origin);
        return "https".equalsIgnoreCase(uri.getScheme())
                && "hybrid.service.example".equalsIgnoreCase(uri.getHost());
    }

    /**
     * 设置单价
     */
    public void setPrice(String price) {
        new DeviceUtil().buildPostRequest("https://api.service.example/user/setting", this)
                .addParams("user_id", SessionCache.getInstance().getUserId())
                .addParams("unit_price", price)
                .addParams("lowest_num", "0")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("MyCustomerActivity", "设置金额请求失败-->" + e.toString());
            }

            @Override
            public void onResponse(String response) {
                Log.i("MyCustomerActivity", "设置金额请求成功-->" + response);
                // Parsed into PublicDataBean, whose code and msg pick the branch below.
                publicData = new Gson().fromJson(response, PublicDataBean.class);
                if (publicData.code == 200) {
                    ToastUtil.show(MyCustomerActivity.this, publicData.msg);
                } else if (publicData.code == 400) {
                    ToastUtil.show(MyCustomerActivity.this, publicData.msg);
                } else if (publicData.code == 401) {
                    EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                } else {
                    ToastUtil.show(MyCustomerActivity.this, publicData.msg);
                }
                LoadingDialog.getInstance().dismiss();
            }
        });
    }

    /**
     * Pull-down restarts paging: the flag is set, page goes back to 1 and the list is emptied
     * before the request, so the adapter redraws from page 1.
     */
    @Override
    public void onRefresh() {
        refreshing = true;
        page = 1;
        customerList.clear();
        loadCustomers("");
    }

    /**
     * Pull-up asks for the next page. With refreshing false the response is appended to the
     * existing rows.
     */
    @Override
    public void onLoadMore() {
        refreshing = false;
        page++;
        loadCustomers("");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.iv_back2:
                finish();
                break;
            case R.id.tv_my_customer_switch:
                // Sets type before the flip. Both switches stay disabled until
                // toggleCustomerPartner re-enables one when the animation ends, so a second tap
                // can't start a flip mid-flip.
                type = "2";
                customerSwitch.setEnabled(false);
                partnerSwitch.setEnabled(false);
                flipContent(1, 0, 90);
                break;
            case R.id.ll_my_customer_setting:
                // The dialog is pre-filled with the current unit price with ".00" removed, so
                // "5.00" appears as "5".
                final MyCustomerSettingDialog settingDialog = new MyCustomerSettingDialog(this);
                if (headBean != null) {
                    settingDialog.setMoney(headBean.unit_price.replace(".00", ""));
                }
                settingDialog.setOnNextClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String money = settingDialog.getMoney();
                        // Accepts whole amounts from 1 to 50. "0" and "51" show the range message;
                        // "20" calls setPrice("20") and closes the dialog.
                        if (money.isEmpty() || Integer.parseInt(money) == 0 || Integer.parseInt(money) > 50) {
                            ToastUtil.show(MyCustomerActivity.this, "金额应在1-50元之间！");
                        } else {
                            setPrice(money);
                            settingDialog.dismiss();
                        }
                    }
                });
                break;
            case R.id.rl_my_customer_fenx:
                // The same two share choices as the customer guide page, but the dialog stays open
                // after a choice.
                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.setLeftClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareWechat();
                    }
                });
                shareDialog.setRightClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoadingDialog.getInstance().show(MyCustomerActivity.this);
                        loadShareImage();
                    }
                });
                break;
            case R.id.tv_my_partner_switch:
                type = "1";
                customerSwitch.setEnabled(false);
                partnerSwitch.setEnabled(false);
                // direction 0 with a rotation from 0 to -90 brings the customer layout back,
                // mirroring the customer switch's rotation from 0 to 90.
                flipContent(0, 0, -90);
                break;
            case R.id.ll_my_partner_select1:
                // Each tab case bolds only its own label and redraws all four, since changing the
                // paint directly does not redraw the view.
                partnerSelectText1.getPaint().setFakeBoldText(true);
                partnerSelectText2.getPaint().setFakeBoldText(false);
                partnerSelectText3.getPaint().setFakeBoldText(false);
                partnerSelectText4.getPaint().setFakeBoldText(false);
                partnerSelectText1.postInvalidate();
                partnerSelectText2.postInvalidate();
                partnerSelectText3.postInvalidate();
                partnerSelectText4.postInvalidate();
                // The selected tab's indicator is opaque white; the others use #00FFFFFF, whose
                // zero alpha makes them invisible.
                partnerSelectView1.setBackgroundColor(Color.parseColor("#FFFFFF"));
                partnerSelectView2.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                partnerSelectView3.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                partnerSelectView4.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                // Each tab's fragment is built on first tap with a "types" argument from "0" to
                // "3" and reused after that.
                if (partnerFragment1 == null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("types", "0");
                    partnerFragment1 = new MyPartnerFragment();
                    partnerFragment1.setArguments(bundle);
                }
                switchFragment(partnerFragment1);
                break;
            case R.id.ll_my_partner_select2:
                partnerSelectText1.getPaint().setFakeBoldText(false);
                partnerSelectText2.getPaint().setFakeBoldText(true);
                partnerSelectText3.getPaint().setFakeBoldText(false);
                partnerSelectText4.getPaint().setFakeBoldText(false);
                partnerSelectText1.postInvalidate();
                partnerSelectText2.postInvalidate();
                partnerSelectText3.postInvalidate();
                partnerSelectText4.postInvalidate();
                partnerSelectView1.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                partnerSelectView2.setBackgroundColor(Color.parseColor("#FFFFFF"));
                partnerSelectView3.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                partnerSelectView4.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                if (partnerFragment2 == null) {
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("types", "1");
                    partnerFragment2 = new MyPartnerFragment();
                    partnerFragment2.setArguments(bundle2);
                }
                switchFragment(partnerFragment2);
                break;
            case R.id.ll_my_partner_select3:
                partnerSelectText1.getPaint().setFakeBoldText(false);
                partnerSelectText2.getPaint().setFakeBoldText(false);
                partnerSelectText3.getPaint().setFakeBoldText(true);
                partnerSelectText4.getPaint().setFakeBoldText(false);
                partnerSelectText1.postInvalidate();
                partnerSelectText2.postInvalidate();
                partnerSelectText3.postInvalidate();
                partnerSelectText4.postInvalidate();
                partnerSelectView1.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                partnerSelectView2.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                partnerSelectView3.setBackgroundColor(Color.parseColor("#FFFFFF"));
                partnerSelectView4.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                if (partnerFragment3 == null) {
                    partnerFragment3 = new Fragment();
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("types", "2");
                    partnerFragment3 = new MyPartnerFragment();
                    partnerFragment3.setArguments(bundle3);
                }
                switchFragment(partnerFragment3);
                break;
            case R.id.ll_my_partner_select4:
                partnerSelectText1.getPaint().setFakeBoldText(false);
                partnerSelectText2.getPaint().setFakeBoldText(false);
                partnerSelectText3.getPaint().setFakeBoldText(false);
                partnerSelectText4.getPaint().setFakeBoldText(true);
                partnerSelectText1.postInvalidate();
                partnerSelectText2.postInvalidate();
                partnerSelectText3.postInvalidate();
                partnerSelectText4.postInvalidate();
                partnerSelectView1.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                partnerSelectView2.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                partnerSelectView3.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                partnerSelectView4.setBackgroundColor(Color.parseColor("#FFFFFF"));
                if (partnerFragment4 == null) {
                    partnerFragment4 = new Fragment();
                    Bundle bundle4 = new Bundle();
                    bundle4.putString("types", "3");
                    partnerFragment4 = new MyPartnerFragment();
                    partnerFragment4.setArguments(bundle4);
                }
                switchFragment(partnerFragment4);
                break;
            case R.id.rl_my_partner_fenx:
                shareOneKey();
                break;
        }
    }

    /**
     * Posted to the container when the first half of a flip ends. It plays the second half in the
     * matching direction.
     */
    private final class SwitchRunnable implements Runnable {
        private final int direction;

        public SwitchRunnable(int direction) {
            this.direction = direction;
        }

        public void run() {
            if (0 == direction) {
                // Direction 0 brings back the customer layout, starting from 90 degrees. Direction
                // 1 brings in the partner layout from -90; any other value does nothing.
                slideLayouts(customerLayout, partnerLayout, 90, 0);
            } else if (1 == direction) {
                slideLayouts(partnerLayout, customerLayout, -90, 0);
            }
        }

    }

    private final class AnimationEndListener implements AnimationListener {
        private final int direction;

        private AnimationEndListener(int direction) {
            this.direction = direction;
        }

        /**
         * toggleCustomerPartner runs at once, and slideLayouts runs on the next loop through post.
         * By then visibility is already swapped, and slideLayouts sets it to the same state again
         * before animating.
         */
        public void onAnimationEnd(final Animation animation) {
            fragmentContainer.post(new SwitchRunnable(this.direction));
            toggleCustomerPartner();
        }

        public void onAnimationRepeat(final Animation animation) {
        }

        public void onAnimationStart(final Animation animation) {
        }
    }

    /**
     * Receives child-view taps from the adapter. Only the talk button is handled: it starts an IM
     * login and then opens a chat with that row's user.
     */
    class ItemChildClickListener implements OnItemEventListener {
        @Override
        public void onItemEvent(View parentView, View view, Object object, int position) {
            // The adapter's object is the row's MyCustomerListBean, and its userInfo.user_id
            // becomes the chat account.
            MyCustomerListBean listModel = (MyCustomerListBean) object;
            switch (parentView.getId()) {
                case R.id.tv_item_my_customer_talk:
                    loginIm(listModel.userInfo.user_id);
                    break;
            }
        }
    }
}
