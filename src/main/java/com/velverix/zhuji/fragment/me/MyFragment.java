/*
 * Builds the personal-center screen. createView inflates the layout, injects the annotated views
 * and sends every listed view's clicks to onClick. initView fetches the personal-center JSON,
 * keeps the parsed MyBean in myBean, and refreshUserInfo paints it onto the views. onClick opens
 * an activity or a web page for each entry; the ones started with request code 805 report back
 * through onActivityResult, which either refetches everything or, for result 3, marks the account
 * authorized locally. A receiver registered in onCreateView and unregistered in onDestroy shows
 * one of two dot views when a push broadcast carries a matching types extra.
 */
package com.velverix.zhuji.fragment.me;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velverix.zhuji.R;
import com.velverix.zhuji.activity.AdvertisementActivity;
import com.velverix.zhuji.activity.CompanyDetailWebViewActivity;
import com.velverix.zhuji.activity.CompanyMemberActivity;
import com.velverix.zhuji.activity.InformationActivity;
import com.velverix.zhuji.activity.LiuMenServiceActivity;
import com.velverix.zhuji.activity.OpenVipActivity;
import com.velverix.zhuji.activity.PublicWebViewActivity;
import com.velverix.zhuji.activity.ReleaseAdvertisementListActivity;
import com.velverix.zhuji.activity.SettingActivity;
import com.velverix.zhuji.activity.WithdrawCashActivity;
import com.velverix.zhuji.activity.WithdrawCashAuthorizationActivity;
import com.velverix.zhuji.activity.WithdrawCashDetailedWebViewActivity;
import com.velverix.zhuji.base.BaseFragment;
import com.velverix.zhuji.bean.me.MyBean;
import com.velverix.zhuji.event.TokenHolder;
import com.velverix.zhuji.manager.LoadingDialog;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.DateUtils;
import com.velverix.zhuji.util.DeviceUtil;
import com.velverix.zhuji.util.ToastUtil;
import com.velverix.zhuji.view.CircleImageView;
import com.velverix.zhuji.view.PileLayout;
import com.velverix.zhuji.view.dialog.VipDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The fragment is its own OnClickListener, so one switch on the view id in onClick handles every
 * registered view.
 */
public class MyFragment extends BaseFragment implements View.OnClickListener{

    @ViewInject(R.id.tv_my_setting)
    private TextView settingView;//设置
    @ViewInject(R.id.rl_my_information)
    private RelativeLayout informationLayout;//个人信息
    @ViewInject(R.id.tv_my_authorization)
    private TextView authorizationText;//授权-未授权、已授权
    @ViewInject(R.id.tv_my_withdrawCash)
    private TextView withdrawCashView;//提现
    @ViewInject(R.id.tv_my_open_liumen)
    private TextView openLiumenView;//开后门服务
    @ViewInject(R.id.tv_my_open_vip)
    private TextView openVipView;//续费会员
    @ViewInject(R.id.rl_my_advertisement)
    private RelativeLayout advertisementLayout;//无广告时的广告入口
    @ViewInject(R.id.ll_my_company_member)
    private LinearLayout companyMemberLayout;//员工管理
    @ViewInject(R.id.iv_my_headpic)
    private ImageView headPicView;//用户头像
    @ViewInject(R.id.tv_my_username)
    private TextView usernameView;//用户昵称
    @ViewInject(R.id.iv_my_vip_icon)
    private ImageView vipIconView;//vip标志、图标
    @ViewInject(R.id.tv_my_vip_name)
    private TextView vipNameView;//会员状态
    @ViewInject(R.id.tv_my_vip_endtime)
    private TextView vipEndTimeView;//vip到期时间
    @ViewInject(R.id.my_wallet_money)
    private TextView walletMoneyView;//钱包金额
    @ViewInject(R.id.tv_my_service_num)
    private TextView serviceNumView;//后门服务数量
    @ViewInject(R.id.tv_my_prize_num)
    private TextView prizeNumView;//中奖数量
    @ViewInject(R.id.pile_layout)
    private PileLayout pileLayout;//层叠布局展示广告图片
    @ViewInject(R.id.rl_my_advertisement_have)
    private RelativeLayout advertisementHaveLayout;//更新广告等、组叠布局外部
    @ViewInject(R.id.tv_my_release_adv)
    private TextView releaseAdvView;//发布广告
    @ViewInject(R.id.ll_my_person_evaluate)
    private LinearLayout personEvaluateLayout;//全部评价
    @ViewInject(R.id.ll_my_company)
    private LinearLayout companyLayout;//企业信息
    @ViewInject(R.id.ll_my_adv_daishangjia)
    private LinearLayout advPendingLayout;//广告-待上架
    @ViewInject(R.id.ll_my_adv_jinxingzhong)
    private LinearLayout advOngoingLayout;//广告-进行中
    @ViewInject(R.id.ll_my_adv_yijieshu)
    private LinearLayout advEndedLayout;//广告-已结束
    @ViewInject(R.id.ll_my_adv_me)
    private LinearLayout myAdvLayout;//我的广告
    @ViewInject(R.id.ll_my_liumen)
    private LinearLayout liumenLayout;//查看后门服务
    @ViewInject(R.id.ll_my_prize_fafang)
    private LinearLayout prizeGrantLayout;//奖品发放管理
    @ViewInject(R.id.ll_my_prize_guanli)
    private LinearLayout prizeManageLayout;//奖品管理
    @ViewInject(R.id.ll_my_authorization)
    private LinearLayout authorizationLayout;//提现授权
    @ViewInject(R.id.ll_my_about_adv)
    private LinearLayout aboutAdvLayout;//关于广告位
    /**
     * PushReceiver shows this dot for types "150", and clicking the liumen list entry hides it
     * again.
     */
    @ViewInject(R.id.view_dian1)
    private View dotOne;
    /**
     * PushReceiver shows this dot for types "161".
     */
    @ViewInject(R.id.view_dian2)
    private View dotTwo;
    /**
     * This label and walletMoneyView both open the same wallet detail page.
     */
    @ViewInject(R.id.my_wallet_money_name)
    private TextView walletMoneyNameView;
    /**
     * Holds the last parsed personal-center response and is replaced on every response, including
     * non-200 ones. refreshUserInfo, onActivityResult and the withdraw click all read it, and it
     * stays null until the first response arrives.
     */
    private MyBean myBean;
    /**
     * Built once in createView and used only for the avatar image.
     */
    private RequestOptions requestOptions;// 图片框架参数
    /**
     * Reused list of ad image URLs that are not "0". refreshUserInfo clears it before refilling,
     * so repeated refreshes do not pile up entries.
     */
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Lets the VIP dialog setup run at most once per fragment instance, on the first refresh that
     * finds a non-VIP user.
     */
    private boolean firstLoad = true;//判断是否是第一次进入该页面

    /**
     * Created and registered at most once, because onCreateView checks it for null first.
     */
    private PushReceiver messageReceiver;

    @Override
    public View createView() {
        // Inflates with no parent. ViewUtils.inject must follow this, because it looks up ids
        // inside rootView.
        rootView = View.inflate(context, R.layout.frag_my, null);
        ViewUtils.inject(this, rootView);
        // RoundedCorners takes its radius in pixels, so the avatar gets 10-pixel corners.
        requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(10));//设置圆角

        // Every clickable entry shares this listener. A view added here needs a matching case in
        // onClick, or its clicks fall to the default no-op.
        informationLayout.setOnClickListener(this);
        settingView.setOnClickListener(this);
        authorizationText.setOnClickListener(this);
        withdrawCashView.setOnClickListener(this);
        openLiumenView.setOnClickListener(this);
        openVipView.setOnClickListener(this);
        advertisementLayout.setOnClickListener(this);
        companyMemberLayout.setOnClickListener(this);
        releaseAdvView.setOnClickListener(this);
        personEvaluateLayout.setOnClickListener(this);
        companyLayout.setOnClickListener(this);
        advPendingLayout.setOnClickListener(this);
        advOngoingLayout.setOnClickListener(this);
        advEndedLayout.setOnClickListener(this);
        myAdvLayout.setOnClickListener(this);
        liumenLayout.setOnClickListener(this);
        personEvaluateLayout.setOnClickListener(this);
        prizeGrantLayout.setOnClickListener(this);
        prizeManageLayout.setOnClickListener(this);
        authorizationLayout.setOnClickListener(this);
        aboutAdvLayout.setOnClickListener(this);
        walletMoneyNameView.setOnClickListener(this);
        walletMoneyView.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void initView() {
        // The fetch runs every time initView is called, and onActivityResult calls it for result
        // codes 1, 2 and 4.
        Log.i("HomePageFragment", "myFragment执行initData");
        requestPersonalCenter();//请求个人中心的接口

    }

    /**
     * 请求个人中心的接口
     */
    public void requestPersonalCenter() {
        // DeviceUtil builds a POST request for the host activity. execute runs it asynchronously,
        // and the StringCallback then receives either onError or onResponse.
        new DeviceUtil().buildPostRequest("https://api.app.example/user/personalcenter", getActivity()).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A failed request is only logged, so myBean and the views keep their previous
                // values.
                Log.i("MyFragment", "获取我table错误-->"+e.toString());
            }

            @Override
            public void onResponse(String response) {
                Log.i("MyFragment", "获取我table成功-->"+response);
                // The response can arrive after the fragment has been detached, when getActivity
                // and the views can no longer be used, so the rest of the handler is skipped.
                if (!isAdded()) return;
                // The body is parsed whatever its code so that msg can be shown. myBean is
                // overwritten even by an error response, whose data may be absent.
                myBean = new Gson().fromJson(response, MyBean.class); //获取数据
                // Code 200 repaints the views. Code 400 and any unlisted code show the server's
                // msg. Code 401 posts a TokenHolder carrying SessionCache's tokenOutKey on
                // EventBus, for subscribers to handle the expired session.
                if (myBean.code == 200) {//成功
                    refreshUserInfo();
                } else if (myBean.code == 400) {
                    ToastUtil.show(getActivity(), myBean.msg);
                } else if (myBean.code == 401) {
                    //走退出方法
                    EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                }else {
                    ToastUtil.show(getActivity(), myBean.msg);
                }
                // Runs after every parsed response, whatever its code.
                LoadingDialog.getInstance().dismiss();
            }
        });

    }
    /**
     * 刷新用户信息View
     */
    public void refreshUserInfo() {
        //头像和昵称
        Glide.with(this).load(myBean.data.userInfo.avatar_head).apply(requestOptions).into(headPicView);
        // refreshUserInfo is called only for code 200. It relies on that response carrying
        // non-null userInfo, wallet, adv, service and prize objects and non-null strings for the
        // equals calls below.
        usernameView.setText(myBean.data.userInfo.nickname);//昵称
        //判断是会员还是普通用户
        if (myBean.data.userInfo.is_vip.equals("0")){
            // An is_vip of "0" means an ordinary user: the icon is hidden, the button offers to
            // open a membership and the end date is cleared.
            vipIconView.setVisibility(View.GONE);
            vipNameView.setText("未开通会员");
            openVipView.setText("立即开通");
            vipEndTimeView.setText("");
            // The flag is cleared first so this setup runs only once. The dialog's right button
            // closes the dialog and opens OpenVipActivity.
            if (firstLoad){
                firstLoad = false;
                final VipDialog vipDialog = new VipDialog(getActivity());
                vipDialog.setRightListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vipDialog.dismiss();
                        Intent intent = new Intent(getActivity(), OpenVipActivity.class);
                        startActivity(intent);
                    }
                });
            }
        }else {
            // Any is_vip value other than "0" counts as VIP. DateUtils formats end_time with the
            // yyyy-MM-dd pattern.
            vipIconView.setVisibility(View.VISIBLE);
            vipNameView.setText("会员");
            openVipView.setText("会员续费");
            vipEndTimeView.setText(DateUtils.format(myBean.data.userInfo.end_time, "yyyy-MM-dd"));
        }
        // The balance string from the server is shown unchanged.
        walletMoneyView.setText(myBean.data.wallet.balance);//余额
        // wx_bind decides this label and also where the withdraw click leads.
        if (myBean.data.wallet.wx_bind){//授权
            authorizationText.setText("已授权");
        }else {
            authorizationText.setText("未授权");
        }
        //判断广告图片
        if (myBean.data.adv.img1.equals("0")&&myBean.data.adv.img2.equals("0")&&myBean.data.adv.img3.equals("0")
                &&myBean.data.adv.img4.equals("0")&&myBean.data.adv.img5.equals("0")){
            // "0" marks an empty ad slot. When all five slots are "0", the plain ad entry is shown
            // instead of the image pile.
            advertisementHaveLayout.setVisibility(View.GONE);
            advertisementLayout.setVisibility(View.VISIBLE);
        }else {
            // The pile and the URL list are cleared first because this method can run many times.
            // For example, img1="a", img2="0", img3="c" and the rest "0" give imageUrls [a, c] and
            // two image views, added in slot order.
            pileLayout.removeAllViews();
            imageUrls.clear();
            if (!myBean.data.adv.img1.equals("0"))
                imageUrls.add(myBean.data.adv.img1);
            if (!myBean.data.adv.img2.equals("0"))
                imageUrls.add(myBean.data.adv.img2);
            if (!myBean.data.adv.img3.equals("0"))
                imageUrls.add(myBean.data.adv.img3);
            if (!myBean.data.adv.img4.equals("0"))
                imageUrls.add(myBean.data.adv.img4);
            if (!myBean.data.adv.img5.equals("0"))
                imageUrls.add(myBean.data.adv.img5);
            for (int i=0;i<imageUrls.size();i++) {
                // Inflating with attachToRoot false gives back the item itself, which is then
                // added explicitly. The cast requires the root of item_my_adv_img to be a
                // CircleImageView.
                CircleImageView view = (CircleImageView) LayoutInflater.from(context).inflate(R.layout.item_my_adv_img,pileLayout,false);
                Glide.with(getActivity()).load(imageUrls.get(i)).into(view);
                pileLayout.addView(view);
            }
            advertisementHaveLayout.setVisibility(View.VISIBLE);
            advertisementLayout.setVisibility(View.GONE);
        }
        serviceNumView.setText(myBean.data.service.count);//后门服务
        prizeNumView.setText(myBean.data.prize.count);//中奖记录

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 805 is handled here. Results 1, 2 and 4 refetch the whole personal
        // center through initView. Result 3 skips the network and marks the wallet as bound in
        // both myBean and the label, so a later withdraw click goes straight to
        // WithdrawCashActivity.
        if (requestCode == 805){
            if (resultCode == 1){
                initView();
            }else if (resultCode == 2){
                initView();
            }else if (resultCode == 3){
                // myBean may still be null, or may hold a failed response without data, when this
                // result arrives.
                if (myBean != null && myBean.data != null) myBean.data.wallet.wx_bind = true;
                authorizationText.setText("已授权");
            }else if (resultCode == 4){
                initView();
            }
        }
        // super runs for every request code, including the ones not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Some cases share one target: the authorization row and its label both open
        // authorization, and the balance and its label both open the wallet page.
        switch (view.getId()){
            case R.id.rl_my_information:
                Intent informationIntent = new Intent(getActivity(), InformationActivity.class);
                startActivityForResult(informationIntent,805);
                break;
            case R.id.tv_my_setting:
                Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
                startActivity(settingIntent);
                break;
            case R.id.tv_my_open_vip://开通会员
                Intent vipIntent = new Intent(getActivity(), OpenVipActivity.class);
                startActivityForResult(vipIntent,805);
                break;
            case R.id.ll_my_authorization://提现-授权
            case R.id.tv_my_authorization://提现-授权
                Intent authorizationIntent = new Intent(getActivity(), WithdrawCashAuthorizationActivity.class);
                startActivityForResult(authorizationIntent,805);
                break;
            case R.id.my_wallet_money://钱包明细
            case R.id.my_wallet_money_name:
                Intent walletIntent = new Intent(getActivity(), WithdrawCashDetailedWebViewActivity.class);
                // The page address carries the user id from SessionCache. The web-page cases below
                // follow the same pattern, changing only the path, the query parameters and the
                // title.
                walletIntent.putExtra("url","https://hybrid.app.example/#/money?userid="+ SessionCache.getInstance().getUserId());
                walletIntent.putExtra("title","账户明细");
                startActivity(walletIntent);
                break;
            case R.id.tv_my_withdrawCash://提现
                // myBean is null before the first response, and its data may be null after a
                // failed one. A tap in either state does nothing.
                if (myBean == null || myBean.data == null) break;
                // A bound wallet goes to withdrawal with the balance string passed along, and an
                // unbound one goes to authorization. Both use 805, so coming back can trigger a
                // refresh.
                if (myBean.data.wallet.wx_bind){
                    Intent withdrawIntent = new Intent(getActivity(), WithdrawCashActivity.class);
                    withdrawIntent.putExtra("balance",myBean.data.wallet.balance);
                    startActivityForResult(withdrawIntent,805);
                }else {
                    Intent withdrawAuIntent = new Intent(getActivity(), WithdrawCashAuthorizationActivity.class);
                    startActivityForResult(withdrawAuIntent,805);
                }
                break;
            case R.id.ll_my_about_adv://关于广告位
                Intent aboutAdvIntent = new Intent(getActivity(), PublicWebViewActivity.class);
                aboutAdvIntent.putExtra("url","https://hybrid.app.example/#/sharec");
                aboutAdvIntent.putExtra("title","关于广告位");
                startActivity(aboutAdvIntent);
                break;
            case R.id.rl_my_advertisement://广告入口
                Intent adIntent = new Intent(getActivity(), AdvertisementActivity.class);
                startActivity(adIntent);
                break;
            case R.id.tv_my_release_adv://发布广告
                Intent relAdvIntent = new Intent(getActivity(), ReleaseAdvertisementListActivity.class);
                startActivity(relAdvIntent);
                break;
            // types=0, 1 and 2 open the pending, ongoing and ended lists of the same page, all
            // under the same title.
            case R.id.ll_my_adv_daishangjia://广告-待上架
                Intent daiIntent = new Intent(getActivity(), PublicWebViewActivity.class);
                daiIntent.putExtra("url","https://hybrid.app.example/#/eight?userid="+SessionCache.getInstance().getUserId()+"&types=0");
                daiIntent.putExtra("title","广告管理");
                startActivity(daiIntent);
                break;
            case R.id.ll_my_adv_jinxingzhong://广告-进行中
                Intent jinIntent = new Intent(getActivity(), PublicWebViewActivity.class);
                jinIntent.putExtra("url","https://hybrid.app.example/#/eight?userid="+SessionCache.getInstance().getUserId()+"&types=1");
                jinIntent.putExtra("title","广告管理");
                startActivity(jinIntent);
                break;
            case R.id.ll_my_adv_yijieshu://广告-已结束
                Intent yiIntent = new Intent(getActivity(), PublicWebViewActivity.class);
                yiIntent.putExtra("url","https://hybrid.app.example/#/eight?userid="+SessionCache.getInstance().getUserId()+"&types=2");
                yiIntent.putExtra("title","广告管理");
                startActivity(yiIntent);
                break;
            case R.id.ll_my_adv_me://我的广告
                Intent meIntent = new Intent(getActivity(), PublicWebViewActivity.class);
                meIntent.putExtra("url","https://hybrid.app.example/#/fifth?userid="+SessionCache.getInstance().getUserId());
                meIntent.putExtra("title","我的广告");
                startActivity(meIntent);
                break;
            case R.id.ll_my_person_evaluate://全部评价
                Intent evaluateIntent = new Intent(getActivity(), PublicWebViewActivity.class);
                evaluateIntent.putExtra("url","https://hybrid.app.example/#/fifteenth?userid="+SessionCache.getInstance().getUserId());
                evaluateIntent.putExtra("title","全部评价");
                startActivity(evaluateIntent);
                break;
            case R.id.ll_my_liumen://查看后门服务
                // Opening this list hides the dot that a types "150" push turned on.
                dotOne.setVisibility(View.GONE);
                Intent liumenIntent = new Intent(getActivity(), PublicWebViewActivity.class);
                liumenIntent.putExtra("url","https://hybrid.app.example/#/sixteenth?userid="+SessionCache.getInstance().getUserId());
                liumenIntent.putExtra("title","开后门服务");
                startActivity(liumenIntent);
                break;
            case R.id.tv_my_open_liumen://开后门服务
                Intent openLiumenIntent = new Intent(getActivity(), LiuMenServiceActivity.class);
                // This uses request code 123, and onActivityResult acts only on 805, so returning
                // from this screen changes nothing here.
                startActivityForResult(openLiumenIntent,123);
                break;
            case R.id.ll_my_prize_fafang://奖品发放管理
                Intent prizeGrantIntent = new Intent(getActivity(), PublicWebViewActivity.class);
                // prizeid is always 1 for this entry.
                prizeGrantIntent.putExtra("url","https://hybrid.app.example/#/six?userid="+SessionCache.getInstance().getUserId()+"&prizeid=1");
                prizeGrantIntent.putExtra("title","奖品发放管理");
                startActivity(prizeGrantIntent);
                break;
            case R.id.ll_my_prize_guanli://奖品管理
                Intent prizeIntent = new Intent(getActivity(), PublicWebViewActivity.class);
                prizeIntent.putExtra("url","https://hybrid.app.example/#/four?userid="+SessionCache.getInstance().getUserId());
                prizeIntent.putExtra("title","奖品管理");
                startActivity(prizeIntent);
                break;
            case R.id.ll_my_company://企业信息
                Intent companyIntent = new Intent(getActivity(), CompanyDetailWebViewActivity.class);
                companyIntent.putExtra("url","https://hybrid.app.example/#/ten?userid="+SessionCache.getInstance().getUserId());
                companyIntent.putExtra("title","企业信息");
                startActivity(companyIntent);
                break;
            case R.id.ll_my_company_member://员工管理
                Intent companyMIntent = new Intent(getActivity(), CompanyMemberActivity.class);
                startActivity(companyMIntent);
                break;
            default:
                break;
        }
    }

    /**
     * An inner class so it can reach the fragment's dot views. It reacts only to the action string
     * that onCreateView adds to the filter.
     */
    class PushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.jpushMessage".equals(intent.getAction())) {
                try {
                    // If the types extra is missing, equals throws a NullPointerException. The
                    // empty catch swallows it, so such a broadcast changes nothing.
                    String types =intent.getStringExtra("types");
                    // "150" lights dotOne, "161" lights dotTwo, and any other value is ignored.
                    if (types.equals("150")){
                        dotOne.setVisibility(View.VISIBLE);
                    }else if (types.equals("161")){
                        dotTwo.setVisibility(View.VISIBLE);
                    }
                } catch (Exception es) {
                }

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 注册广播
        if (messageReceiver == null) {
            // The receiver is registered on the hosting activity before super builds the view. The
            // null check stops a recreated view from registering a second receiver for the same
            // fragment instance.
            messageReceiver = new PushReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.jpushMessage");
            getActivity().registerReceiver(messageReceiver, filter);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (messageReceiver != null) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, and getActivity can be null here. The catch absorbs both cases.
                getActivity().unregisterReceiver(messageReceiver);
            }
        } catch (Exception e) {

        }
    }
}
