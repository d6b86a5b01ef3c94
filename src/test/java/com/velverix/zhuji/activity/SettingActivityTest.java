/*
 * Covers three account actions on the settings screen against the in-memory backend: logging out,
 * changing the phone number with an SMS code, and changing the password. Each test signs in its
 * own phone number so the users never collide. Each clicks through the real views and waits for
 * the request to finish the child screen. It then checks both what the backend last received and
 * what the UI or preferences show.
 */
package com.velverix.zhuji.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velverix.zhuji.Harness;
import com.velverix.zhuji.R;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends Harness {

    @Test
    public void logOutClearsTheLoginAndReturnsToLogin() throws Exception {
        signIn("13800000031");
        MainActivity main = open(MainActivity.class);
        SettingActivity setting = open(SettingActivity.class);
        assertEquals("13800000031", ((TextView) setting.findViewById(R.id.tv_setting_mobile)).getText().toString());

        // Logout must write status 1 and finish every open screen, including MainActivity. It must
        // also store an empty user info string; the "?" default would show if the key were missing
        // instead.
        setting.findViewById(R.id.tv_setting_exit).performClick();

        SessionCache cache = SessionCache.getInstance();
        assertEquals(1, PrefsUtil.getInt(app, cache.loginStatusKey, 0));
        assertEquals("", PrefsUtil.getString(app, cache.userInfoKey, "?"));
        assertTrue(setting.isFinishing() && main.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void changesPhoneWithSmsCodeAndShowsTheNewNumber() throws Exception {
        signIn("13800000032");
        SettingActivity setting = open(SettingActivity.class);
        setting.findViewById(R.id.rl_setting_changePhone).performClick();
        // The request is only peeked, so the started screen is still there for follow(). Its
        // intent is needed later to hand the result back to SettingActivity.
        Intent request = shadowOf(setting).peekNextStartedActivityForResult().intent;
        ChangePhoneNumberActivity change = (ChangePhoneNumberActivity) follow();

        ((EditText) change.findViewById(R.id.et_change_monbile)).setText("13900000032");
        change.findViewById(R.id.btn_change_phone_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick(); // 好: send the code
        // Step two appears only after the code request succeeds. The backend's user/editphone
        // refuses a number already registered and otherwise stores a code of four to six digits,
        // which the next line reads back through smsCode.
        waitFor(() -> change.findViewById(R.id.ll_change_phone_number_two).getVisibility() == View.VISIBLE);
        ((EditText) change.findViewById(R.id.et_change_phone_number_code)).setText(backend.smsCode("13900000032"));
        change.findViewById(R.id.btn_change_phone_success).performClick();
        waitFor(change::isFinishing);

        assertEquals("13900000032", backend.lastRequest("user/editaccount").get("phone_num"));
        // The test drives both activities itself, so the result is handed to SettingActivity by
        // hand, which must then show the number the backend accepted.
        shadowOf(setting).receiveResult(request, shadowOf(change).getResultCode(), null);
        assertEquals("13900000032", ((TextView) setting.findViewById(R.id.tv_setting_mobile)).getText().toString());
    }

    @Test
    public void changesPasswordButRefusesOneShorterThanSix() throws Exception {
        signIn("13800000033");
        SettingActivity setting = open(SettingActivity.class);
        setting.findViewById(R.id.rl_setting_changePassword).performClick();
        ForgetPasswordActivity password = (ForgetPasswordActivity) follow();
        EditText input = (EditText) password.findViewById(R.id.et_forget_password_pwd);

        // Five characters is one below the minimum, so the screen must refuse it with a toast
        // before any request, leaving no user/eidtpass2 entry.
        input.setText("12345");
        password.findViewById(R.id.btn_modify).performClick();
        assertEquals("密码不能小于6位！", ShadowToast.getTextOfLatestToast());
        assertNull(backend.lastRequest("user/eidtpass2"));

        input.setText("654321");
        password.findViewById(R.id.btn_modify).performClick();
        waitFor(password::isFinishing);
        assertEquals("654321", backend.lastRequest("user/eidtpass2").get("userpass"));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
    }
}
