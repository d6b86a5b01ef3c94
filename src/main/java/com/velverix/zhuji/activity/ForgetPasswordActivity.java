/*
 * Screen where the user types a new password and submits it to the backend. onCreate inflates the
 * layout and injects the annotated view fields, then registers this activity as the click listener
 * for the back button, the visibility toggle and the submit button. onClick routes each click:
 * back closes the screen, the toggle flips the display through setPasswordHidden, and submit
 * checks the length before calling modifyPassword. modifyPassword posts the password and acts on
 * the "code" field of the JSON reply: it closes the screen, shows the server message, or posts a
 * token event.
 */
package com.velverix.zhuji.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import okhttp3.Call;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velverix.zhuji.R;
import com.velverix.zhuji.base.BaseActivity;
import com.velverix.zhuji.event.TokenHolder;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.DeviceUtil;
import com.velverix.zhuji.util.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_back)
    private ImageView backButton;
    @ViewInject(R.id.iv_forget_password_display)
    private ImageView passwordToggleButton;
    @ViewInject(R.id.btn_modify)
    private Button modifyButton;
    @ViewInject(R.id.et_forget_password_pwd)
    private EditText passwordInput;

    /**
     * Whether the password is currently shown in plain text; onClick reads it to pick the opposite
     * state, and only setPasswordHidden changes it, so the flag and the field's display stay in
     * step.
     */
    private boolean passwordVisible = false;

    /**
     * Sets the icon, the text transformation and the flag together for the requested state; the
     * Boolean is unboxed, so it must not be null.
     */
    public void setPasswordHidden(Boolean hidden) {
        if (hidden) {
            passwordToggleButton.setImageResource(R.drawable.img_login_display);  // 图片
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());  // 文本显示方式
            passwordInput.setSelection(passwordInput.getText().length());  // 光标置于末尾
            passwordVisible = false;  // 状态
        } else if (!hidden) {
            passwordToggleButton.setImageResource(R.drawable.img_login_hide);
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordInput.setSelection(passwordInput.getText().length());
            passwordVisible = true;
        }
    }

    /**
     * Sends the password as "userpass" through the request builder from DeviceUtil, with this
     * activity passed in. The reply is handled asynchronously in the callback below.
     */
    public void modifyPassword(String password) {
        new DeviceUtil().buildPostRequest("https://api.backend.example/user/eidtpass2", this)
                .addParams("userpass", password).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                Log.i("ForgetPasswordActivity", "修改密码出错-->" + e.toString());
                ToastUtil.show(ForgetPasswordActivity.this, "网络异常!");
            }

            @Override
            public void onResponse(String response) {
                handleSuccess(response);
            }

            // Code 200 shows the server message and closes the screen; code 401 shows nothing and
            // instead posts a TokenHolder carrying SessionCache's tokenOutKey for EventBus
            // subscribers; every other code shows the message and stays open. A reply that is not
            // JSON, or lacks "code" or "msg", ends in the catch and the user sees nothing.
            private void handleSuccess(String response) {
                Log.i("ForgetPasswordActivity", "修改密码成功-->" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    if (code == 200) {
                        ToastUtil.show(ForgetPasswordActivity.this, json.getString("msg"));
                        finish();
                    } else if (code == 400) {
                        ToastUtil.show(ForgetPasswordActivity.this, json.getString("msg"));
                    } else if (code == 401) {
                        EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                    } else {
                        ToastUtil.show(ForgetPasswordActivity.this, json.getString("msg"));
                    }
                } catch (JSONException e) {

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
            case R.id.iv_forget_password_display:
                if (passwordVisible) {  // 密码为显示状态
                    setPasswordHidden(true);  // 修改成隐藏状态
                } else {
                    setPasswordHidden(false);
                }
                break;
            case R.id.btn_modify:
                // Trimmed before both the check and the send, so surrounding spaces do not count:
                // "  abc12 " becomes "abc12", length 5, and is rejected.
                String password = passwordInput.getText().toString().trim();
                if (password.length() < 6) {
                    ToastUtil.show(this, "密码不能小于6位！");
                } else {
                    modifyPassword(password);
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        // Must run after setContentView and before the listener calls, because it fills the
        // @ViewInject fields from the inflated layout; without it those fields are still null.
        ViewUtils.inject(this);

        backButton.setOnClickListener(this);
        modifyButton.setOnClickListener(this);
        passwordToggleButton.setOnClickListener(this);

        // All three callbacks are empty, so typing triggers nothing beyond the text change itself.
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
}
