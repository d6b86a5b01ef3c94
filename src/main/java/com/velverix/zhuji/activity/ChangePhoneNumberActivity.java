/*
 * Changes the signed-in account's phone number in two steps shown as two panels of one layout. In
 * step one, a text watcher keeps the entry to an 11-character number starting with "1". Next asks
 * for confirmation and then calls sendSmsCode, whose code-200 reply swaps in the step-two panel.
 * In step two, the entered code and the same number go to changePhone; on code 200 it updates the
 * cached user, sets result 803 and finishes. newPhone, set when Next is pressed, links both
 * requests and the cache update, and back in step two can return to step one.
 */
package com.velverix.zhuji.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velverix.zhuji.R;
import com.velverix.zhuji.base.BaseActivity;
import com.velverix.zhuji.event.TokenHolder;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.DeviceUtil;
import com.velverix.zhuji.util.ToastUtil;
import com.velverix.zhuji.view.dialog.TwoButtonDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneNumberActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_back)
    private ImageView ivBack;

    @ViewInject(R.id.et_change_monbile)
    private EditText etMobile;
    @ViewInject(R.id.btn_change_phone_next)
    private Button btnNext;

    @ViewInject(R.id.ll_change_phone_number_one)
    private LinearLayout llStepOne;
    @ViewInject(R.id.ll_change_phone_number_two)
    private LinearLayout llStepTwo;

    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.tv_change_phone_number_num)
    private TextView tvPhoneHint;
    @ViewInject(R.id.et_change_phone_number_code)
    private EditText etCode;
    @ViewInject(R.id.btn_change_phone_success)
    private Button btnSuccess;
    @ViewInject(R.id.tv_phoneNum)
    private TextView tvPhoneNum;

    /**
     * Set only when Next is pressed; it stays the number shown in the hint, sent with the code,
     * and written to the cached user.
     */
    private String newPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_number);
        ViewUtils.inject(this);

        ivBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnSuccess.setOnClickListener(this);

        // Shows the account's current number from the cached user.
        tvPhoneNum.setText(SessionCache.getInstance().getUser().getPhone_num());

        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A first character other than "1" clears the whole field, and text over 11
                // characters is cut to its first 11 with the cursor at the end; for example,
                // "13800138000123" becomes "13800138000". The setText call runs the watcher again,
                // but the shortened or empty text matches neither branch, so it stops there.
                if (s.length() > 0 && !s.toString().substring(0, 1).equals("1")) {
                    etMobile.setText("");
                } else if (s.length() > 11) {
                    etMobile.setText(s.toString().subSequence(0, 11));
                    etMobile.setSelection(s.toString().subSequence(0, 11).length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 发送验证码
     */
    public void sendSmsCode(String phoneNum){
        new DeviceUtil().buildPostRequest("https://api.app-server.example/user/editphone",ChangePhoneNumberActivity.this)
                .addParams("phone_num", phoneNum)
                .build().execute(new StringCallback() {
            @Override
            @SuppressLint("LongLogTag")
            public void onError(Call call, Exception e) {
                Log.i("ChangePhoneNumberActivity","发送验证码出错-->"+e.toString());
            }

            @Override
            @SuppressLint("LongLogTag")
            public void onResponse(String json) {
                Log.i("ChangePhoneNumberActivity","发送验证码-->"+json);
                // A reply that isn't valid JSON, or that lacks "code", is caught here and changes
                // nothing on screen.
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.getInt("code");
                    // Success hides the entry panel, shows the code panel, and puts the number the
                    // code was sent to into the hint.
                    if(code == 200){
                        llStepOne.setVisibility(View.GONE);
                        llStepTwo.setVisibility(View.VISIBLE);
                        tvPhoneHint.setText(newPhone);
                        tvTitle.setText("填写验证码");
                    }else if(code == 400){
                        ToastUtil.show(ChangePhoneNumberActivity.this, object.getString("msg"));
                    }else if(code == 401){
                        // An expired token is handed to the EventBus subscriber that listens for
                        // TokenHolder events.
                        EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                    }else {
                        ToastUtil.show(ChangePhoneNumberActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * 更换手机号
     */
    public void changePhone(String phoneNum,String smsCode){

        new DeviceUtil().buildPostRequest("https://api.app-server.example/user/editaccount",ChangePhoneNumberActivity.this)
                .addParams("phone_num", phoneNum)
                .addParams("sms_number", smsCode)
                .build().execute(new StringCallback() {
            @Override
            @SuppressLint("LongLogTag")
            public void onError(Call call, Exception e) {
                Log.i("ChangePhoneNumberActivity","更换手机号出错-->"+e.toString());
            }

            @Override
            @SuppressLint("LongLogTag")
            public void onResponse(String json) {
                Log.i("ChangePhoneNumberActivity","更换手机号成功-->"+json);
                try {
                    JSONObject object = new JSONObject(json);
                    int code = object.getInt("code");
                    if(code == 200){
                        // The cached user gets the new number, and result code 803 tells the
                        // calling screen that the change went through.
                        SessionCache.getInstance().getUser().setPhone_num(newPhone);
                        setResult(803);
                        finish();
                    }else if(code == 400){
                        ToastUtil.show(ChangePhoneNumberActivity.this, object.getString("msg"));
                    }else if(code == 401){
                        EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                    }else {
                        ToastUtil.show(ChangePhoneNumberActivity.this, object.getString("msg"));
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:

                // From step one, back closes the screen; from step two, a dialog offers to keep
                // waiting or to reset to step one with the code field cleared and the title
                // restored.
                if(llStepOne.getVisibility() == View.VISIBLE){
                    finish();
                }else {
                    final TwoButtonDialog dialog2 = new TwoButtonDialog(this);
                    dialog2.setMessage("验证码短信可能略有延迟，确定返回并重新开始？");
                    dialog2.setLeftButton("等待", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog2.dismiss();
                        }
                    });
                    dialog2.setRightButton("返回", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog2.dismiss();
                            llStepOne.setVisibility(View.VISIBLE);
                            llStepTwo.setVisibility(View.GONE);
                            etCode.setText("");
                            tvTitle.setText("更换手机号");
                        }
                    });
                }
                break;
            case R.id.btn_change_phone_next:
                newPhone = etMobile.getText().toString().trim();
                // At least 11 characters are required, and the watcher caps input at 11, so only a
                // full 11-character number passes.
                if(TextUtils.isEmpty(newPhone) || newPhone.length() < 11){
                    ToastUtil.show(ChangePhoneNumberActivity.this,"请填写正确的手机号！");
                    return;
                }
                final TwoButtonDialog dialog = new TwoButtonDialog(this);
                dialog.setMessage("我们将发送验证码短信到这个号码：\n"+newPhone);
                dialog.setLeftButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setRightButton("好", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The SMS request is sent only after the user confirms the number in the
                        // dialog.
                        sendSmsCode(newPhone);
                    }
                });
                break;
            case R.id.btn_change_phone_success:
                String sms_code = etCode.getText().toString().trim();
                // Only checks that the code is not empty; its format is left to the server.
                if(TextUtils.isEmpty(sms_code)){
                    ToastUtil.show(ChangePhoneNumberActivity.this,"请填写验证码！");
                    return;
                }
                Log.i("jjjjjjjjj","phoneNum-->"+newPhone+"||user_id-->"+SessionCache.getInstance().getUserId());
                // Uses the number saved at the last Next press, not the current contents of the
                // entry field.
                changePhone(newPhone,sms_code);
                break;
        }
    }
}
