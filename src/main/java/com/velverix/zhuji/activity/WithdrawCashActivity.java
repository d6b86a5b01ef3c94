/*
 * Shows the user's nickname and the balance passed in the "balance" intent extra, lets the user
 * type an amount or copy the whole balance in, and posts that amount to the cash endpoint.
 * onCreate injects the views, wires the click listeners and adds a text watcher that tidies
 * leading zeros and a lone dot and enables the button only while text is present. onClick checks
 * the amount is non-empty and at least 30 before withdrawCash sends it. The reply's code decides
 * the outcome: 200 finishes with result 4, 401 posts a TokenHolder event on EventBus, and other
 * codes show the server message.
 */
package com.velverix.zhuji.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velverix.zhuji.R;
import com.velverix.zhuji.base.BaseActivity;
import com.velverix.zhuji.bean.homepage.PublicDataBean;
import com.velverix.zhuji.event.TokenHolder;
import com.velverix.zhuji.manager.LoadingDialog;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.DeviceUtil;
import com.velverix.zhuji.util.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;

/**
 * 进行提现的逻辑
 */
public class WithdrawCashActivity extends BaseActivity implements View.OnClickListener {


    @ViewInject(R.id.iv_back)
    private ImageView backImage;

    @ViewInject(R.id.tv_withdrawcash_nickname)
    private TextView nicknameView;

    @ViewInject(R.id.et_withdrawcash_moeny)
    private EditText moneyInput;

    @ViewInject(R.id.tv_withdrawals_all)
    private TextView withdrawAllView;

    @ViewInject(R.id.tv_withdrawals_moeny)
    private TextView balanceView;

    @ViewInject(R.id.btn_withdrawcash)
    private Button withdrawButton;

    /**
     * Read from the intent in onCreate and reused by the withdraw-all click to fill the input, so
     * that click relies on onCreate having run.
     */
    private String balance;

    /**
     * Holds the last parsed server reply; it is only read inside onResponse.
     */
    private PublicDataBean responseBean;

    public void withdrawCash(String money) {
        // Sends tx_type "1" and the amount text exactly as typed; the request is asynchronous and
        // the callbacks below handle the reply.
        new DeviceUtil().buildPostRequest("https://api.service.example/user/cash", WithdrawCashActivity.this)
                .addParams("tx_type", "1")
                .addParams("money", money).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("WithdrawCashActivity", "提现错误-->" + e.toString());
            }

            @Override
            public void onResponse(String response) {
                Log.i("WithdrawCashActivity", "提现成功-->" + response);
                // The reply's code and msg fields drive the branches below.
                responseBean = new Gson().fromJson(response, PublicDataBean.class);
                if (responseBean.code == 200) {
                    // 提现成功
                    WithdrawCashActivity.this.setResult(4);
                    WithdrawCashActivity.this.finish();
                } else if (responseBean.code == 400) {
                    ToastUtil.show(WithdrawCashActivity.this, responseBean.msg);
                } else if (responseBean.code == 401) {
                    // On 401 the session's tokenOutKey is posted as a TokenHolder event for a
                    // subscriber elsewhere, and this screen stays open.
                    EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                } else {
                    ToastUtil.show(WithdrawCashActivity.this, responseBean.msg);
                }
                // Runs after every parsed reply, whatever its code; onError only logs.
                LoadingDialog.getInstance().dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // 点击返回
                this.finish();
                break;
            case R.id.tv_withdrawals_all:
                // 全部提现
                moneyInput.setText(balance);
                // Puts the cursor after the filled text, e.g. a balance of "125.50" places it at
                // index 6.
                moneyInput.setSelection(balance.length());
                break;
            case R.id.btn_withdrawcash:
                // 点击提现按钮
                String money = moneyInput.getText().toString().trim();
                // Empty input after trimming shows a toast and sends no request.
                if (TextUtils.isEmpty(money)) {
                    ToastUtil.show(WithdrawCashActivity.this, "请填写提现金额！");
                    return;
                }
                // Minimum of 30: "29.99" is rejected, "30" passes.
                if (Double.parseDouble(money) < 30) {
                    ToastUtil.show(WithdrawCashActivity.this, "提现金额小于30元不可提现！");
                    return;
                }
                withdrawCash(money);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawcash);

        // Fills the @ViewInject fields from the layout, so it must follow setContentView and
        // precede any use of those fields.
        ViewUtils.inject(this);

        backImage.setOnClickListener(this);
        withdrawButton.setOnClickListener(this);
        withdrawAllView.setOnClickListener(this);

        nicknameView.setText(SessionCache.getInstance().getUser().getNickname());

        balance = this.getIntent().getStringExtra("balance");

        balanceView.setText("账户余额：" + balance);

        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A lone "." is replaced by "0." with the cursor after it; the resulting re-entry
                // with "0." passes the next check because its second character is a dot.
                if (s.length() == 1 && s.toString().equals(".")) {
                    moneyInput.setText("0.");
                    moneyInput.setSelection("0.".length());
                }

                // Text starting with "0" and longer than one character must have a dot second,
                // otherwise it is cut back to "0": "05" becomes "0", "0.5" stays.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        moneyInput.setText(s.subSequence(0, 1));
                        moneyInput.setSelection(1);
                    }
                }
                // The button is clickable with the normal background only while the text is
                // non-empty; clearing it greys the button out again.
                if (s.length() > 0) {
                    withdrawButton.setBackgroundResource(R.drawable.img_btn_bg);
                    withdrawButton.setClickable(true);
                } else {
                    withdrawButton.setBackgroundResource(R.drawable.img_btn_bg_gray);
                    withdrawButton.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
}
