/*
 * Robolectric test for WeChat login followed by phone binding. It builds WeChat's auth answer with
 * the SDK's own message channel, so the app's WXEntryActivity receives it and finishes. The flow
 * then goes on to the bind screen after an auth/login request with the code and login_type 30.
 * Binding a registered phone with its SMS code logs that user in and opens the main screen.
 */
package com.velverix.zhuji.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.velverix.zhuji.Harness;
import com.velverix.zhuji.R;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.PrefsUtil;
import com.velverix.zhuji.wxapi.WXEntryActivity;

import org.junit.Test;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginBindPhoneActivityTest extends Harness {

    @Test
    public void wechatAnswerReachesLoginThenBindingThePhoneLogsIn() throws Exception {
        String userId = backend.addUser("13800000011", "123456");
        LoginActivity login = open(LoginActivity.class);
        // The WeChat button is tapped first so the screen is waiting for an answer, as with a real
        // auth request.
        login.findViewById(R.id.iv_login_wx).performClick();

        // WeChat answers the auth request the way it does: an intent to the app's .wxapi.WXEntryActivity,
        // built by the SDK's own message channel (checksum included) with WeChat's token.
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode 0 marks success. The code is what the app sends to the backend, and the state is
        // the one carried in the request.
        resp.errCode = 0;
        resp.code = "wxcode7";
        resp.state = "wechat_sdk_demo_test";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The token entry marks the bundle as a WeChat message, which the entry activity's SDK
        // handler expects.
        extras.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args answer = new MMessageActV2.Args();
        answer.targetPkgName = app.getPackageName();
        answer.bundle = extras;
        // send returns true once the intent to the app's entry activity has gone out.
        assertTrue(MMessageActV2.send(app, answer));
        Activity entry = follow();
        assertTrue(entry instanceof WXEntryActivity);
        // The entry activity only passes the answer on, and finishes itself.
        assertTrue(entry.isFinishing());

        Activity bind = follow();
        assertTrue(bind instanceof LoginBindPhoneActivity);
        Map<String, String> wxLogin = backend.lastRequest("auth/login");
        assertEquals("wxcode7", wxLogin.get("code"));
        assertEquals("30", wxLogin.get("login_type"));

        ((EditText) bind.findViewById(R.id.et_login_bind_phonenumber)).setText("13800000011");
        bind.findViewById(R.id.tv_login_bind_send_code).performClick();
        waitFor(() -> ((TextView) bind.findViewById(R.id.tv_login_bind_send_code)).getText().toString().startsWith("倒计时("));
        ((EditText) bind.findViewById(R.id.et_login_bind_phonecode)).setText(backend.smsCode("13800000011"));
        bind.findViewById(R.id.btn_login_bind).performClick();

        assertTrue(follow() instanceof MainActivity);
        Map<String, String> binding = backend.lastRequest("auth/login");
        assertEquals("30", binding.get("login_type"));
        assertEquals("13800000011", binding.get("phone_num"));
        // The fake backend derives both WeChat ids from the code with the prefixes wxu_ and wxo_,
        // and the binding request must carry them back along with the phone.
        assertEquals("wxu_wxcode7", binding.get("wx_unioncode"));
        assertEquals("wxo_wxcode7", binding.get("wx_openid"));
        assertEquals(0, PrefsUtil.getInt(app, SessionCache.getInstance().loginStatusKey, 1));
        // The phone belongs to an existing user, so binding logs in as that user and not as a new
        // one.
        assertEquals(userId, SessionCache.getInstance().getUserId());
    }
}
