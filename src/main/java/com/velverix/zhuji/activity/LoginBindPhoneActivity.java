/*
 * Lets a user who arrives with WeChat profile extras bind a phone number by SMS code and log in.
 * onCreate reads the extras and registers one click handler for three views. A send-code tap
 * disables the send view and posts the phone number; a successful reply starts a 60-second
 * SendCodeTimer, whose onFinish posts message 0 to handler, which re-enables the view. A bind tap
 * validates input, shows the loading dialog and calls login, whose reply either routes to a
 * registration screen chosen by the "skip" value or stores the user, posts a TokenHolder event,
 * queues the push alias on aliasHandler and opens MainActivity.
 */
package com.velverix.zhuji.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import okhttp3.Call;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velverix.zhuji.R;
import com.velverix.zhuji.base.BaseActivity;
import com.velverix.zhuji.bean.LoginUserBean;
import com.velverix.zhuji.bean.UserBean;
import com.velverix.zhuji.event.TokenHolder;
import com.velverix.zhuji.manager.LoadingDialog;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.PrefsUtil;
import com.velverix.zhuji.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the back icon, the bind button and the send-code text; the three views are
 * told apart by id.
 */
public class LoginBindPhoneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These views are null until ViewUtils.inject runs in onCreate, so listeners can only be
     * attached after that call.
     */
    @ViewInject(R.id.iv_back)
    private ImageView ivBack;
    @ViewInject(R.id.btn_login_bind)
    private Button btnLoginBind;
    @ViewInject(R.id.et_login_bind_phonenumber)
    private EditText phoneEdit;
    @ViewInject(R.id.et_login_bind_phonecode)
    private EditText codeEdit;
    @ViewInject(R.id.tv_login_bind_send_code)
    private TextView sendCodeView;
    /**
     * Overwritten with the trimmed edit-text contents on every bind or send-code tap.
     */
    private String phone;
    /**
     * Stays null until a code request succeeds; handler and onDestroy check for null before
     * cancelling it.
     */
    private SendCodeTimer countDownTimer;
    /**
     * Filled only on the direct-login path, where the server reply carries a "user" object and no
     * "skip" key.
     */
    private LoginUserBean loginUser;
    private UserBean user;

    /**
     * onCreate replaces these empty defaults with getStringExtra results, which are null when the
     * starting intent lacks that extra.
     */
    private String wxUnionCode = "";
    private String userSex = "";
    private String nickname = "";
    private String avatarHead = "";
    private String openId = "";

    /**
     * Counts down on the main thread, rewriting the given TextView each tick; the view stays
     * disabled until onFinish hands control back through handler.
     */
    class SendCodeTimer extends CountDownTimer {

        private TextView textView = null;

        public SendCodeTimer(long millisInFuture, long countDownInterval, TextView textView) {
            super(millisInFuture, countDownInterval);
            this.textView = textView;
        }

        @Override
        public void onFinish() {
            // The label is restored here, but enabling is left to handler's case 0, which also
            // cancels the timer.
            textView.setText("获取验证码");
            Message msg = handler.obtainMessage();
            msg.what = 0;
            try {
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 45500 ms left shows 45 and values under 1000 ms show
            // 0.
            textView.setText("倒计时(" + millisUntilFinished / 1000 + ")");
        }
    }

    // 用Handler通知UI控件更新
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 0 is handled, and only SendCodeTimer.onFinish sends it; it undoes the
            // disabling done on a send-code tap.
            switch (msg.what) {
                case 0:
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    sendCodeView.setEnabled(true);
                    sendCodeView.setClickable(true);
                    break;
            }
        }
    };

    /**
     * Each of the 13 Build fields adds the last digit of its string length, so a BOARD of
     * "msm8998" (length 7) adds 7. That string's hashCode becomes the UUID's high 64 bits and the
     * serial's hashCode the low 64 bits, so one device gives the same result on every call while
     * those values stay unchanged.
     */
    public static String deviceId() {
        String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
                + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10)
                + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)
                + (Build.TYPE.length() % 10) + (Build.USER.length() % 10); // 13 digits
        String serial = null;
        try {
            // SERIAL is read by reflection; any exception, including a null value whose toString
            // throws, lands in the catch.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();
            // On success the method returns here, so the fallback below runs only after an
            // exception.
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception exception) {
            // With the fixed fallback, the UUID's low half is the same on every device where the
            // lookup fails, leaving only the Build digits to tell devices apart.
            serial = "serial"; // 随便一个初始化
        }
        //用硬件信息拼出的15位号码生成UUID
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    /**
     * Called only after the user has been stored; the user id from SessionCache is sent as message
     * 1001 to aliasHandler, which makes the JPush call.
     */
    private void setPushAlias() {
        aliasHandler.sendMessage(aliasHandler.obtainMessage(1001, SessionCache.getInstance().getUserId()));
    }

    /**
     * Result 0 only logs success; 6002 requeues the same alias, so each timeout schedules another
     * attempt; any other code is logged and dropped.
     */
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.i("guide", "Set tag and alias success");
                    break;
                case 6002:
                    Log.i("guide", "Failed to set alias and tags due to timeout. Try again after 60s.");
                    // 1000 * 60 is 60000 ms, matching the log text.
                    aliasHandler.sendMessageDelayed(aliasHandler.obtainMessage(1001, alias), 1000 * 60);
                    break;
                default:
                    Log.e("guide", "Failed with errorCode = " + code);
            }
        }
    };

    /**
     * For message 1001 the obj must be the alias String, as setPushAlias and aliasCallback both
     * post it; the JPush call gets the application context rather than the activity.
     */
    @SuppressLint("HandlerLeak")
    private final Handler aliasHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1001:
                    Log.d("guide", "Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, aliasCallback);
                    break;
                default:
                    Log.i("guide", "Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * The caller has already disabled the send view. Every path except code 200 (network error,
     * other codes, unparsable JSON) re-enables it, while 200 keeps it disabled and hands it to the
     * countdown.
     */
    public void sendVerifyCode(final String phone) {
        OkHttpUtils.post()
                .url("https://api.service.example/auth/send")
                .addParams("phone_num", phone)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("LoginBindPhoneActivity", "发送验证码出错-->" + e.toString());
                        sendCodeView.setEnabled(true);
                        sendCodeView.setClickable(true);
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i("LoginBindPhoneActivity", "发送验证码-->" + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            int code = json.getInt("code");
                            if (code == 200) {
                                ToastUtil.show(LoginBindPhoneActivity.this, json.getString("msg"));
                                // 60000 ms total with 1000 ms ticks, so the label counts down for
                                // about a minute before onFinish fires.
                                countDownTimer = new SendCodeTimer(60000, 1000, sendCodeView);
                                countDownTimer.start();
                            } else if (code == 400) {
                                sendCodeView.setEnabled(true);
                                sendCodeView.setClickable(true);
                                ToastUtil.show(LoginBindPhoneActivity.this, json.getString("msg"));
                            } else {
                                sendCodeView.setEnabled(true);
                                sendCodeView.setClickable(true);
                                ToastUtil.show(LoginBindPhoneActivity.this, json.getString("msg"));
                            }
                        } catch (JSONException e) {
                            sendCodeView.setEnabled(true);
                            sendCodeView.setClickable(true);
                        }
                    }
                });
    }

    /**
     * GPS values come from saved preferences and fall back to "0.000" when empty. The WeChat
     * fields are the intent extras read in onCreate. The caller shows the loading dialog; it is
     * dismissed on network error and once the response has been handled.
     */
    public void login(final String phone, String code) {
        String gps_lat = PrefsUtil.getString(this, "gps_lat", "");
        String gps_lng = PrefsUtil.getString(this, "gps_lng", "");
        OkHttpUtils.post()
                .url("https://api.service.example/auth/login")
                .addParams("login_type", "30")
                .addParams("phone_num", phone)
                .addParams("driver_type", "11")
                .addParams("gps_lng", TextUtils.isEmpty(gps_lng) ? "0.000" : gps_lng)
                .addParams("gps_lat", TextUtils.isEmpty(gps_lat) ? "0.000" : gps_lat)
                .addParams("driver_uuid", deviceId())
                .addParams("driver_brand", Build.BRAND + Build.MODEL)
                .addParams("driver_os", Build.VERSION.RELEASE)
                .addParams("sms_number", code)
                .addParams("wx_unioncode", wxUnionCode)
                .addParams("wx_openid", openId)
                .addParams("avatar_head", avatarHead)
                .addParams("nickname", nickname)
                .addParams("user_sex", userSex)
                .build()
                .execute(new StringCallback() {

                    // Only the dialog is dismissed here; the user sees no message for a network
                    // failure.
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("LoginBindPhoneActivity", "绑定出错-->" + e.toString());
                        LoadingDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onResponse(String response) {
                        // 响应含用户令牌，不记录内容
                        Log.i("LoginBindPhoneActivity", "绑定-->");
                        try {
                            JSONObject json = new JSONObject(response);
                            int code = json.getInt("code");
                            // On 200, a "skip" key means the account needs registration and its
                            // value picks the screen. A value other than "u", "c" or "s" does
                            // nothing but dismiss the dialog.
                            if (code == 200) {
                                JSONObject data = json.getJSONObject("data");
                                if (data.has("skip")) {
                                    String skip = data.getString("skip");
                                    if (skip.equals("u")) {
                                        // Only this branch passes the WeChat profile on; the other
                                        // two pass the server's user_id instead.
                                        Intent intent = new Intent(LoginBindPhoneActivity.this, RegisterInformationActivity.class);
                                        intent.putExtra("driver_type", "30");
                                        intent.putExtra("phoneStr", phone);
                                        intent.putExtra("openid", openId);
                                        intent.putExtra("user_sex", userSex);
                                        intent.putExtra("nickname", nickname);
                                        intent.putExtra("avatar_head", avatarHead);
                                        startActivity(intent);
                                        finish();
                                    } else if (skip.equals("c")) {
                                        Intent intent = new Intent(LoginBindPhoneActivity.this, RegisterCompanyActivity.class);
                                        intent.putExtra("user_id", data.getString("user_id"));
                                        intent.putExtra("driver_type", "30");
                                        intent.putExtra("phoneStr", phone);
                                        startActivity(intent);
                                        finish();
                                    } else if (skip.equals("s")) {
                                        Intent intent = new Intent(LoginBindPhoneActivity.this, RegisterLiuMenActivity.class);
                                        intent.putExtra("user_id", data.getString("user_id"));
                                        intent.putExtra("driver_type", "30");
                                        intent.putExtra("phoneStr", phone);
                                        startActivity(intent);
                                    }
                                } else {
                                    // Only six fields are copied from LoginUserBean into the
                                    // UserBean that is stored and persisted.
                                    JSONObject userJSON = data.getJSONObject("user");
                                    loginUser = new Gson().fromJson(userJSON.toString(), LoginUserBean.class);
                                    user = new UserBean();
                                    user.setUser_id(loginUser.user_id);
                                    user.setPhone_num(loginUser.phone_num);
                                    user.setAvatar_head(loginUser.avatar_head);
                                    user.setNickname(loginUser.nickname);
                                    user.setStore_id(loginUser.store_id);
                                    user.setImtoken(loginUser.imtoken);
                                    // Status and user are set on appPrefs and then written to
                                    // PrefsUtil under appPrefs' keys; setPushAlias runs only after
                                    // they are stored.
                                    appPrefs.setLoginStatus(SessionCache.STATUS_LOGGED_IN);
                                    appPrefs.setUser(user);
                                    PrefsUtil.putInt(LoginBindPhoneActivity.this, appPrefs.loginStatusKey, appPrefs.getLoginStatus());
                                    PrefsUtil.putString(LoginBindPhoneActivity.this, appPrefs.userInfoKey,
                                            new Gson().toJson(user));
                                    // 发送事件
                                    EventBus.getDefault().post(new TokenHolder(appPrefs.loginInKey));
                                    // 设置推送别名
                                    setPushAlias();
                                    Intent intent = new Intent(LoginBindPhoneActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    // Set before finish so a caller that started this activity for
                                    // a result receives 600.
                                    setResult(600);
                                    finish();
                                }
                            } else if (code == 400) {
                                ToastUtil.show(LoginBindPhoneActivity.this, json.getString("msg"));
                            } else {
                                ToastUtil.show(LoginBindPhoneActivity.this, json.getString("msg"));
                            }
                        } catch (JSONException e) {
                        }
                        // After the try/catch, so the dialog is dismissed even when the JSON fails
                        // to parse and the exception is swallowed.
                        LoadingDialog.getInstance().dismiss();
                    }
                });
    }

    /**
     * Going back reopens LoginActivity and finishes this screen before the default back handling
     * runs.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(LoginBindPhoneActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                Intent intent = new Intent(LoginBindPhoneActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_login_bind:
                // Requires exactly 11 characters; the TextWatcher in onCreate already forces a
                // leading 1 and caps the length, so this mainly rejects short input.
                phone = phoneEdit.getText().toString().trim();
                String smsCode = codeEdit.getText().toString().trim();
                if (phone.length() != 11) {
                    ToastUtil.show(this, "请填写正确手机号！");
                    break;
                }
                if (TextUtils.isEmpty(smsCode)) {
                    ToastUtil.show(this, "请填写验证码！");
                    break;
                }
                // Shown before the request so login's callbacks always have a dialog to dismiss.
                LoadingDialog.getInstance().show(LoginBindPhoneActivity.this);
                login(phone, smsCode);
                break;
            case R.id.tv_login_bind_send_code:
                phone = phoneEdit.getText().toString().trim();
                if (phone.length() != 11) {
                    ToastUtil.show(this, "请填写正确手机号！");
                    break;
                }
                // Disabled before the request goes out to block repeat taps until a failure
                // re-enables it or the timer finishes.
                sendCodeView.setEnabled(false);
                sendCodeView.setClickable(false);
                sendVerifyCode(phone);
                break;
        }
    }

    /**
     * The three listeners are attached only after inject has bound the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_bind_phone);
        ViewUtils.inject(this);
        ivBack.setOnClickListener(this);
        btnLoginBind.setOnClickListener(this);
        sendCodeView.setOnClickListener(this);
        wxUnionCode = getIntent().getStringExtra("wx_unioncode");
        userSex = getIntent().getStringExtra("user_sex");
        openId = getIntent().getStringExtra("openid");
        nickname = getIntent().getStringExtra("nickname");
        avatarHead = getIntent().getStringExtra("avatar_head");
        // Keeps the phone field to a number starting with 1 and no longer than 11 characters.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any text whose first character is not "1" is wiped, so pasting "2138..." leaves
                // the field empty.
                if (s.length() > 0 && !s.toString().substring(0, 1).equals("1")) {
                    phoneEdit.setText("");
                } else if (s.length() > 11) {
                    // Pasting "12345678901234" keeps "12345678901" and puts the cursor at 11. The
                    // setText call fires onTextChanged again, but the text is then valid, so the
                    // watcher does not loop.
                    phoneEdit.setText(s.toString().subSequence(0, 11));
                    phoneEdit.setSelection(s.toString().subSequence(0, 11).length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks and onFinish from touching the views after the activity is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
