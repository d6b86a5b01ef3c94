/*
 * Checkout for the cart: onCreate reads the submitted order from the "json" extra, flattens every
 * cart group's ads into one list, sums the price and builds the comma-separated ad id string.
 * Tapping pay opens a PaySelectDialog whose chosen type goes to payOrder, which posts the ids and
 * type and then starts Alipay or WeChat Pay from the answer. The outcome is reported back through
 * setResult with code 800 and a stateCode extra: 2 from the start, 0 on failure, 1 on success,
 * which also finishes the screen.
 */
package com.velverix.zhuji.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import okhttp3.Call;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velverix.zhuji.R;
import com.velverix.zhuji.adapter.ShopCartAdvAdapter;
import com.velverix.zhuji.base.BaseActivity;
import com.velverix.zhuji.bean.homepage.ShopCartAdvBean;
import com.velverix.zhuji.bean.homepage.ShopCartBean;
import com.velverix.zhuji.bean.homepage.ShoppingCartListBean;
import com.velverix.zhuji.event.NameHolder;
import com.velverix.zhuji.event.TokenHolder;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.DeviceUtil;
import com.velverix.zhuji.util.ToastUtil;
import com.velverix.zhuji.view.dialog.PaySelectDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单(购物车结算)
 */
public class ShoppingCartOrderActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_back)
    private ImageView backView;
    @ViewInject(R.id.lv_shopping_cart_order)
    private ListView orderListView;//订单中的广告
    @ViewInject(R.id.tv_shopping_cart_order_money)
    private TextView moneyText;//总金额
    @ViewInject(R.id.tv_shopping_cart_order_num)
    private TextView countText;//广告数量
    @ViewInject(R.id.btn_shopping_cart_order_pay)
    private Button payButton;//支付

    /**
     * Built once in onCreate, for example "12,15,20"; payOrder sends it as adv_object.
     */
    private String advIds;//订单中广告的id, 逗号分隔

    /**
     * Created and registered in onCreate; startWeChatPay sends its request through it.
     */
    IWXAPI wxApi;

    /**
     * 返回选择广告页的状态
     *
     * @param stateCode 0 支付失败  1 支付成功  2 未支付
     */
    private void setStateCode(String stateCode) {
        // Each call replaces the pending result, so the last state set before finish is what the
        // caller receives.
        Intent intent = new Intent();
        intent.putExtra("stateCode", stateCode);
        setResult(800, intent);
    }

    private void paySuccess() {
        Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
        setStateCode("1");
        finish();
    }

    /**
     * Unlike paySuccess this leaves the screen open so the user can pay again; the result now says
     * 0.
     */
    private void payFailed() {
        Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
        setStateCode("0");
    }

    //执行微信支付
    public void startWeChatPay(String response) {
        try {
            // Reads the data object from the whole payOrder answer; any missing key throws
            // JSONException and counts as a failed payment.
            JSONObject jsonObject = new JSONObject(response).getJSONObject("data");
            PayReq payReq = new PayReq();
            payReq.appId = jsonObject.getString("appid");
            payReq.partnerId = jsonObject.getString("partnerid");
            payReq.prepayId = jsonObject.getString("prepayid");
            payReq.packageValue = jsonObject.getString("package");
            payReq.nonceStr = jsonObject.getString("noncestr");
            payReq.timeStamp = jsonObject.getString("timestamp");
            payReq.sign = jsonObject.getString("sign");
            // sendReq only hands the request over; success or failure is not reported by this
            // call.
            wxApi.sendReq(payReq);
        } catch (JSONException e) {
            Log.i("ShoppingCartOrderActivity", "微信支付参数错误--" + e.toString());
            payFailed();
        }
    }

    //执行支付宝支付(在子线程中发起)
    public void startAliPay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the Alipay flow ends, which is why it runs on its own thread;
                // the result goes back to the UI thread because paySuccess and payFailed show
                // toasts and may finish the activity.
                final Map<String, String> result = new PayTask(ShoppingCartOrderActivity.this).payV2(orderInfo, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(result.get("resultStatus"), "9000")) {
                            paySuccess();
                        } else {
                            payFailed();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 支付订单
     *
     * @param pay_type 支付方式： 1 支付宝  2微信支付
     */
    public void payOrder(final String pay_type) {
        new DeviceUtil().buildPostRequest("https://api.service.example/adv/payorder", this)
                .addParams("adv_object", advIds)
                .addParams("pay_type", pay_type)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("ShoppingCartOrderActivity", "支付订单错误-->" + e.toString());
                ToastUtil.show(ShoppingCartOrderActivity.this, "网络异常!");
            }

            @Override
            public void onResponse(String response) {
                Log.i("ShoppingCartOrderActivity", "支付订单成功-->" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    if (code == 200) {
                        // pay_type comes from the dialog; a value other than "1" or "2" with code
                        // 200 starts no payment.
                        if (pay_type.equals("1")) {
                            startAliPay(json.getJSONObject("data").getString("aliSign"));
                        } else if (pay_type.equals("2")) {
                            // Passes the whole answer because startWeChatPay picks out the data
                            // object itself.
                            startWeChatPay(response);
                        }
                    } else if (code == 401) {
                        EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                    } else {
                        ToastUtil.show(ShoppingCartOrderActivity.this, json.getString("msg"));
                    }
                } catch (JSONException e) {
                    payFailed();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_shopping_cart_order_pay:
                final PaySelectDialog dialog = new PaySelectDialog(this);
                dialog.setOnPayClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the dialog's pay action starts payment; the dialog closes right
                        // after the request is sent.
                        payOrder(dialog.getPayType());
                        dialog.dismiss();
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart_order);
        ViewUtils.inject(this);

        // Registers this app's id with WeChat before any PayReq is sent.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");

        backView.setOnClickListener(this);
        payButton.setOnClickListener(this);
        // Default result, so leaving by back without paying reports 2.
        setStateCode("2");

        //提交购物车返回的订单
        ShoppingCartListBean orderBean = new Gson().fromJson(getIntent().getStringExtra("json"), ShoppingCartListBean.class);
        List<ShopCartAdvBean> advList = new ArrayList<>();
        StringBuilder stringBuilder = new StringBuilder();
        double totalPrice = 0;
        for (ShopCartBean cart : orderBean.data) {
            for (int j = 0; j < cart.cartAdv.size(); j++) {
                ShopCartAdvBean bean = cart.cartAdv.get(j);
                // Marks only the first ad of each cart group so the list shows the goods title
                // once per group; every ad also gets its group's goods_name.
                bean.istop = j == 0 ? "1" : "0";//每组的第一条显示商品标题
                bean.isdetele = "0";
                bean.goods_name = cart.goods_name;
                advList.add(bean);
                stringBuilder.append("," + bean.adv_id);
            }
            // Price is per ad: for "12.00" with 3 ads, ".00" is stripped and 12 × 3 adds 36.0,
            // shown as "¥ 36.0". Prices with other decimals are parsed as they are.
            totalPrice += Double.parseDouble(cart.goods_price.replace(".00", "")) * cart.cartAdv.size();
        }
        // Drops the leading comma each append adds: ",12,15" becomes "12,15". The order must hold
        // at least one ad, since substring(1) of an empty builder throws.
        advIds = stringBuilder.substring(1);
        moneyText.setText("¥ " + totalPrice);
        countText.setText(String.valueOf(advList.size()));

        ShopCartAdvAdapter adapter = new ShopCartAdvAdapter(this, null, "0");
        adapter.setCartAdvs(advList);
        orderListView.setAdapter(adapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payWXEventThread(NameHolder nameHolder) {
        // Any value other than "paySuccess" counts as a failure; EventBus calls this on the main
        // thread.
        if (nameHolder.getValue().equals("paySuccess")) {
            paySuccess();
        } else {
            payFailed();
        }
    }
}
