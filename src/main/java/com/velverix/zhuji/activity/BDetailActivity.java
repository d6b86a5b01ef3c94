/*
 * Loads one user's profile for the "user_id" intent extra and fills the screen with it. From there
 * the user can open a chat, send an exchange request, or view the avatar full screen. onCreate
 * starts loadUserInfo, whose response is parsed into the shared detail field; on code 200,
 * fillViews copies it into the views, the service tag flow layout and the store image grid.
 * applyTrade and the avatar click both read detail, so they need that load to have finished. The
 * chat actions first log the current account in through loginNim and open the session only after
 * login succeeds.
 */
package com.velverix.zhuji.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import com.velverix.zhuji.bean.homepage.BDetailBean;
import com.velverix.zhuji.bean.homepage.BDetailStoreImgBean;
import com.velverix.zhuji.bean.homepage.PublicDataBean;
import com.velverix.zhuji.event.TokenHolder;
import com.velverix.zhuji.manager.LoadingDialog;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.DeviceUtil;
import com.velverix.zhuji.util.PrefsUtil;
import com.velverix.zhuji.util.ToastUtil;
import com.velverix.zhuji.imageshow.ImagePagerActivity;
import com.velverix.zhuji.view.NoScrollGridView;
import com.velverix.zhuji.view.dialog.ExchangeDialog;
import com.velverix.zhuji.view.dialog.OpenVipDialog;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BDetailActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_back)
    private ImageView ivBack;//返回
    @ViewInject(R.id.flowlayout)
    private TagFlowLayout flowLayout;//服务标签流布局
    @ViewInject(R.id.iv_b_detail_pic)
    private ImageView ivPic;//头像
    @ViewInject(R.id.tv_b_detail_name)
    private TextView tvName;//名字
    @ViewInject(R.id.tv_b_detail_industry)
    private TextView tvIndustry;//行业
    @ViewInject(R.id.tv_b_detail_companyname)
    private TextView tvCompanyName;//公司名称
    @ViewInject(R.id.tv_b_detail_kehu)
    private TextView tvClients;//客户量
    @ViewInject(R.id.tv_b_detail_huoban)
    private TextView tvPartner;//伙伴数
    @ViewInject(R.id.tv_b_detail_km)
    private TextView tvKm;//距离
    @ViewInject(R.id.tv_b_detail_buy)
    private TextView tvBuy;
    @ViewInject(R.id.ll_b_detail_talk)
    private LinearLayout llTalk;//聊天
    @ViewInject(R.id.tv_b_detail_intro)
    private TextView tvIntro;//个人简介
    @ViewInject(R.id.tv_b_detail_detail)
    private TextView tvDetail;//门店详情
    @ViewInject(R.id.gridview)
    private NoScrollGridView gridView;//门店图片gridview
    @ViewInject(R.id.ll_b_detail_exchange)
    private LinearLayout llExchange;//交换按钮
    @ViewInject(R.id.tv_b_detail_text)
    private TextView tvText;//按钮文本

    /**
     * Rounded-corner transform shared by the avatar and every grid cell; it is set in onCreate
     * before any image can load.
     */
    private RequestOptions imageOptions;
    private PublicDataBean publicData;
    /**
     * Null until a response from loadUserInfo is parsed; fillViews, the exchange dialog text and
     * the avatar click all read it.
     */
    private BDetailBean detail;
    private String userId;
    /**
     * Backing list for the tag adapter; fillViews appends one entry per service in the response.
     */
    private List<String> serviceNames = new ArrayList<>();//服务标签名字

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_detail);
        // Must run after setContentView, because the injected fields are looked up in the inflated
        // layout; until then they are null and the listener setup below would fail.
        ViewUtils.inject(this);
        imageOptions = RequestOptions.bitmapTransform(new RoundedCorners(10));
        // Sent unchanged as the profile id, the exchange target and the chat peer; a missing extra
        // leaves it null.
        userId = getIntent().getStringExtra("user_id");
        Log.i("aaaaa","user_b_id-->"+userId);
        ivBack.setOnClickListener(this);
        tvBuy.setOnClickListener(this);
        llTalk.setOnClickListener(this);
        llExchange.setOnClickListener(this);
        ivPic.setOnClickListener(this);
        // The request starts at once, so the buttons are live before data arrives; onClick guards
        // the actions that need detail.
        loadUserInfo(userId);

    }

    /**
     * 登录云信
     */
    public void loginNim(){
        // The login uses the current account's id and IM token from SessionCache, so a cached user
        // must already exist.
        LoginInfo info = new LoginInfo(SessionCache.getInstance().getUserId(),SessionCache.getInstance().getUser().getImtoken());
        NimUIKit.login(info, new RequestCallback<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                Log.i("yxLogin","登录成功!");
                NimUIKit.setAccount(SessionCache.getInstance().getUserId());
                NimUIKit.loginSuccess(SessionCache.getInstance().getUserId());

                // Both filters return true for every message, so the kit treats all messages as
                // ones to ignore for forwarding and revoking.
                NimUIKit.setMsgForwardFilter(new MsgForwardFilter() {
                    @Override
                    public boolean shouldIgnore(IMMessage imMessage) {
                        return true;
                    }
                });
                NimUIKit.setMsgRevokeFilter(new MsgRevokeFilter() {
                    @Override
                    public boolean shouldIgnore(IMMessage imMessage) {
                        return true;
                    }
                });
                // The chat opens only inside onSuccess, with the viewed user as peer; failed
                // logins are only logged and leave the screen as it is.
                NimUIKit.startP2PSession(BDetailActivity.this,userId);
            }

            @Override
            public void onFailed(int i) {
                // Codes 302 and 404 fall into an empty branch and are not logged; any other code
                // is logged.
                if(i == 302 || i == 404){

                }else {
                    Log.i("yxLogin", "登录失败->"+i);
                }
            }

            @Override
            public void onException(Throwable throwable) {
                Log.i("yxLogin","登录出错!");
            }
        });

    }

    /**
     * 打开图片浏览界面或图片浏览的页面
     *
     * @param curImgPosition
     * @param imgUrls
     */
    protected void openImagePager(int curImgPosition, ArrayList<String> imgUrls,String infos) {
        // The avatar click passes a one-element list with index 0 and an empty caption.
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", imgUrls);
        intent.putExtra("image_index", curImgPosition);
        intent.putExtra("txt_instruct", infos);
        startActivity(intent);
    }

    /**
     * 获取小b详情
     * @param userid
     */
    public void loadUserInfo(String userid){

        // The stored coordinates are only logged, with an empty value shown as 0.000; they are not
        // added to the request.
        String gpsLat = PrefsUtil.getString(BDetailActivity.this, "gps_lat", "");
        String gpsLng = PrefsUtil.getString(BDetailActivity.this, "gps_lng", "");
        Log.i("hahaha",TextUtils.isEmpty(gpsLng)?"gps_lng-->0.000":"gps_lng-->"+gpsLng);
        Log.i("hahaha",TextUtils.isEmpty(gpsLat)?"gps_lat-->0.000":"gps_lat-->"+gpsLat);
        // Sends a fixed driver_type "11", the viewed user's id, and the signed-in user's id as
        // user_a_id.
        new DeviceUtil().buildPostRequest("https://api.app-server.example/app/user/info",this)
                .addParams("driver_type","11")
                .addParams("user_id",userid)
                .addParams("user_a_id", SessionCache.getInstance().getUserId())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("BDetailActivity","获取小B失败-->"+e.toString());
            }

            @Override
            public void onResponse(String json) {
                Log.i("BDetailActivity","获取小B成功-->"+json);
                // Gson fills detail for every code, so after an error response detail is non-null
                // but its data may be missing.
                detail = new Gson().fromJson(json,BDetailBean.class);
                // 200 fills the views, 401 posts a TokenHolder with tokenOutKey on EventBus for a
                // subscriber to handle, and 400 or any other code shows the server msg.
                if(detail.code == 200){
                    fillViews();
                }else if(detail.code == 400){
                    ToastUtil.show(BDetailActivity.this,detail.msg);
                }else if(detail.code == 401){
                    EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                }else {
                    ToastUtil.show(BDetailActivity.this,detail.msg);
                }
                // Dismissed after every parsed response; onError does not reach this line.
                LoadingDialog.getInstance().dismiss();
            }
        });
    }

    /**
     * 申请交换
     * @param b_id
     * @param type
     * @param payType
     */
    public void applyTrade(String b_id,final String type,String payType){
        // The signed-in user is sent as user_a_id and the target as user_b_id; onClick always
        // calls this with type "2" and an empty pay type.
        new DeviceUtil().buildPostRequest("https://api.app-server.example/user/applytrade",this)
                .addParams("user_a_id",SessionCache.getInstance().getUserId())
                .addParams("user_b_id",b_id)
                .addParams("relation_type",type)
                .addParams("pay_type",payType)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("BDetailActivity","交换请求失败-->"+e.toString());
            }

            @Override
            public void onResponse(String json) {
                Log.i("BDetailActivity","交换请求成功-->"+json);
                publicData = new Gson().fromJson(json,PublicDataBean.class);
                if(publicData.code == 200){
                    // Only type "2" builds the confirmation dialog; its text uses
                    // detail.data.nickname, which is why onClick checks detail first.
                    if(type.equals("2")){
                        final ExchangeDialog dialog = new ExchangeDialog(BDetailActivity.this);
                        dialog.setContent("您的客户互推请求已发送给"+detail.data.nickname+"，请等待对方的答复");
                        dialog.setTitle("交换申请");
                        dialog.setNextListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    }
                }else if(publicData.code == 400){
                    ToastUtil.show(BDetailActivity.this,publicData.msg);
                }else if(publicData.code == 401){
                    EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                }else if(publicData.code == 429){
                    OpenVipDialog dialog = new OpenVipDialog(BDetailActivity.this);
                    dialog.setGotoListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(BDetailActivity.this,OpenVipActivity.class);
                            startActivity(intent);
                        }
                    });
                }else {
                    ToastUtil.show(BDetailActivity.this,publicData.msg);
                }
                LoadingDialog.getInstance().dismiss();
            }
        });
    }

    /**
     * 赋值
     */
    public void fillViews(){
        // This is called only on code 200 and assumes data and data.storeInfo are present; a
        // missing one throws a NullPointerException here.
        tvName.setText(detail.data.nickname);
        tvIndustry.setText(detail.data.storeInfo.industry_name);
        tvCompanyName.setText(detail.data.storeInfo.store_name);
        tvClients.setText(detail.data.clients_count);
        tvPartner.setText(detail.data.sale_count);
        tvKm.setText(detail.data.km);
        tvIntro.setText(detail.data.intro);
        tvDetail.setText(detail.data.storeInfo.details);
        // click "0" shows a pending request and "1" a finished exchange, both with the button
        // disabled; only "2" enables it, and any other value leaves the button state unchanged.
        if(detail.data.click.equals("0")){
            tvText.setText("请求中");
            llExchange.setClickable(false);
            llExchange.setEnabled(false);
        }else if(detail.data.click.equals("1")){
            tvText.setText("互推成功");
            llExchange.setClickable(false);
            llExchange.setEnabled(false);
        }else if(detail.data.click.equals("2")){
            tvText.setText("客源互推");
            llExchange.setClickable(true);
            llExchange.setEnabled(true);
        }
        Glide.with(this).load(detail.data.avatar_head).apply(imageOptions).into(ivPic);
        // Adds each service_name in response order; for example, two services give two tags.
        for(int i=0; i<detail.data.getService().size(); i++){
            serviceNames.add(detail.data.getService().get(i).service_name);
        }
        final LayoutInflater inflater = LayoutInflater.from(this);
        flowLayout.setAdapter(new TagAdapter<String>(serviceNames) {
            @Override
            public View getView(FlowLayout parent, int i, String s) {
                // Inflated against flowLayout without attaching, so the label's layout params
                // apply and the flow layout adds the view itself.
                TextView tv = (TextView) inflater.inflate(R.layout.label_b_detail, flowLayout, false);
                tv.setText(s);
                return tv;
            }
        });

        //门店图片gridview adapter
        StoreImageAdapter imageAdapter = new StoreImageAdapter(BDetailActivity.this);
        gridView.setAdapter(imageAdapter);
        imageAdapter.setImages(detail.data.storeInfo.getStoreImage());
    }

    @Override
    public void onClick(View view) {
        // The chat area and the buy text both lead to the chat login.
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_b_detail_talk:
            case R.id.tv_b_detail_buy:
                loginNim();
                break;
            case R.id.ll_b_detail_exchange:
                // Ignores taps made before a profile with data has loaded.
                if (detail == null || detail.data == null) return;
                applyTrade(userId,"2","");
                break;
            case R.id.iv_b_detail_pic:
                if (detail == null || detail.data == null) return;
                ArrayList<String> url = new ArrayList<>();
                url.add(detail.data.avatar_head);
                openImagePager(0,url,"");
                break;
        }
    }

    /**
     * An inner class, so each cell can reuse the activity's imageOptions.
     */
    class StoreImageAdapter extends BaseAdapter{

        private List<BDetailStoreImgBean> images = new ArrayList<>();
        private Context context;

        public StoreImageAdapter(Context context) {
            this.context = context;
        }

        /**
         * Clears and refills its own list instead of keeping the caller's list; a null argument
         * makes addAll throw.
         */
        public void setImages(List<BDetailStoreImgBean> images) {
            this.images.clear();
            this.images.addAll(images);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int i) {
            return images.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // A recycled view is reused only if it carries a holder tag; otherwise a new cell is
            // inflated and tagged.
            if(view != null && view.getTag() != null){
                holder = (ViewHolder) view.getTag();
            }else {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_b_detail_photo,null);
                holder.image = (ImageView) view.findViewById(R.id.image);
                view.setTag(holder);
            }
            BDetailStoreImgBean bean = images.get(i);
            // Each cell loads obj_url with the same rounded-corner options as the avatar.
            Glide.with(context).load(bean.obj_url).apply(imageOptions).into(holder.image);
            return view;
        }

        private class ViewHolder{
            ImageView image;
        }
    }
}
