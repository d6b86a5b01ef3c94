/*
 * Robolectric tests for the login screen against the fake backend. SMS login sends a code,
 * disables the send button during the countdown, logs in with login_type 20, opens the main screen
 * and stores the session. Password mode logs in with type 10. A wrong code shows the server's
 * message and leaves the login status unchanged. The agreement link opens the web page with a
 * fixed URL.
 */
package com.velverix.zhuji.activity;

import android.app.Activity;
import android.webkit.WebView;

import com.velverix.zhuji.Harness;
import com.velverix.zhuji.R;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends Harness {

    @Test
    public void smsLoginOfRegisteredUserSendsCodeCountsDownAndOpensMainWithSessionKept() throws Exception {
        String userId = backend.addUser("13800000001", "123456");
        LoginActivity login = open(LoginActivity.class);

        // A location fix is saved to prefs under gps_lat and gps_lng even before anybody is logged
        // in.
        login.onLocationChanged(fix(0)); // the fix arrives before anybody is logged in
        assertEquals("23.13", PrefsUtil.getString(app, "gps_lat", ""));
        assertEquals("113.33", PrefsUtil.getString(app, "gps_lng", ""));
        type(login, R.id.et_login_monbile, "13800000001");
        login.findViewById(R.id.tv_login_send_code).performClick();
        waitFor(() -> text(login, R.id.tv_login_send_code).startsWith("倒计时("));
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        assertFalse(login.findViewById(R.id.tv_login_send_code).isClickable()); // no second code while it counts down

        // In SMS mode the password field takes the code, here read straight from the fake backend.
        type(login, R.id.et_login_pwd, backend.smsCode("13800000001"));
        login.findViewById(R.id.btn_login).performClick();

        assertTrue(follow() instanceof MainActivity);
        // The SMS path sends login_type "20". The password path below sends "10".
        assertEquals("20", backend.lastRequest("auth/login").get("login_type"));
        SessionCache session = SessionCache.getInstance();
        // Login status 0 means logged in. The default of 1 makes a missing value fail.
        assertEquals(0, PrefsUtil.getInt(app, session.loginStatusKey, 1));
        // The stored user info is JSON that must hold this user's id.
        assertTrue(PrefsUtil.getString(app, session.userInfoKey, "").contains("\"user_id\":\"" + userId + "\""));
        assertEquals(userId, session.getUserId());
    }

    @Test
    public void passwordLoginOpensMain() throws Exception {
        backend.addUser("13800000002", "secret88");
        LoginActivity login = open(LoginActivity.class);

        // This switches the screen to password mode before anything is typed.
        login.findViewById(R.id.tv_login_pwd).performClick();
        type(login, R.id.et_login_monbile, "13800000002");
        type(login, R.id.et_login_pwd, "secret88");
        login.findViewById(R.id.btn_login).performClick();

        assertTrue(follow() instanceof MainActivity);
        assertEquals("10", backend.lastRequest("auth/login").get("login_type"));
        assertEquals("secret88", backend.lastRequest("auth/login").get("userpass"));
    }

    @Test
    public void wrongSmsCodeShowsServerMessageAndDoesNotLogIn() throws Exception {
        backend.addUser("13800000003", "123456");
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_login_monbile, "13800000003");
        login.findViewById(R.id.tv_login_send_code).performClick();
        waitFor(() -> text(login, R.id.tv_login_send_code).startsWith("倒计时("));

        // The extra "9" makes the code wrong while keeping the rest of the flow the same.
        type(login, R.id.et_login_pwd, backend.smsCode("13800000003") + "9");
        login.findViewById(R.id.btn_login).performClick();

        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // Here the default is 0, so only a stored status of 1 (not logged in) passes.
        assertEquals(1, PrefsUtil.getInt(app, SessionCache.getInstance().loginStatusKey, 0));
    }

    @Test
    public void agreementLinkOpensAgreementPage() throws Exception {
        LoginActivity login = open(LoginActivity.class);

        login.findViewById(R.id.tv_login_tishi1).performClick();

        Activity page = follow();
        assertTrue(page instanceof PublicWebViewActivity);
        assertEquals("协议", text(page, R.id.tv_title));
        assertEquals("https://hybrid.service.example/#/http", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
