/*
 * Exercises withdrawal and WeChat authorisation from the Me tab against the in-memory backend.
 * user/cash pays out only when the user is bound to WeChat and the amount is at least 30 and
 * within the balance. Each test therefore sets these up through backend hooks, then checks the
 * posted fields and the refreshed wallet. Results from child screens are handed back to
 * MainActivity by hand because the test drives the activities itself.
 */
package com.velverix.zhuji.activity;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.velverix.zhuji.Harness;
import com.velverix.zhuji.R;
import com.velverix.zhuji.bean.WXLoginCallback;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WithdrawCashTest extends Harness {

    @Test
    public void withdrawAllOfTheBalanceFromMe() throws Exception {
        String userId = signIn("13800000007");
        backend.setBalance(userId, "100");
        // user/authorization binds on any non-empty code, and it must happen before Me loads.
        // Without it user/cash would answer 请先完成微信授权.
        post("user/authorization?code=earlier", "user_id", userId); // the user's earlier WeChat authorisation
        MainActivity main = openMe();
        waitFor(() -> text(main, R.id.my_wallet_money).equals("100.00"));
        assertEquals("已授权", text(main, R.id.tv_my_authorization));

        main.findViewById(R.id.tv_my_withdrawCash).performClick();
        Activity withdraw = follow();
        assertTrue(withdraw instanceof WithdrawCashActivity);
        assertEquals("账户余额：100.00", text(withdraw, R.id.tv_withdrawals_moeny));
        // The all button fills in the whole balance, so money 100.00 is posted. Taking 100.00 off
        // a balance of 100.00 leaves the 0.00 the wallet refresh below waits for.
        withdraw.findViewById(R.id.tv_withdrawals_all).performClick();
        withdraw.findViewById(R.id.btn_withdrawcash).performClick();
        waitFor(withdraw::isFinishing);

        Map<String, String> sent = backend.lastRequest("user/cash");
        assertEquals("1", sent.get("tx_type"));
        assertEquals("100.00", sent.get("money"));
        shadowOf(main).receiveResult(withdraw.getIntent(), shadowOf(withdraw).getResultCode(), null);
        waitFor(() -> text(main, R.id.my_wallet_money).equals("0.00"));
    }

    @Test
    public void withdrawalUnder30IsRefusedOnTheScreen() throws Exception {
        signIn("13800000008");
        Activity withdraw = open(WithdrawCashActivity.class,
                new Intent(app, WithdrawCashActivity.class).putExtra("balance", "100.00"));
        ((EditText) withdraw.findViewById(R.id.et_withdrawcash_moeny)).setText("29.99");
        // 29.99 is one cent below the 30 yuan floor. The screen must refuse it itself, so it stays
        // open and no user/cash request is recorded.
        withdraw.findViewById(R.id.btn_withdrawcash).performClick();

        assertEquals("提现金额小于30元不可提现！", ShadowToast.getTextOfLatestToast());
        assertFalse(withdraw.isFinishing());
        assertNull(backend.lastRequest("user/cash"));
    }

    @Test
    public void weChatAuthorisationFromMeThenStatementPage() throws Exception {
        String userId = signIn("13800000009");
        MainActivity main = openMe();
        waitFor(() -> text(main, R.id.tv_my_authorization).equals("未授权"));

        main.findViewById(R.id.tv_my_authorization).performClick();
        Activity auth = follow();
        assertTrue(auth instanceof WithdrawCashAuthorizationActivity);
        // The screen asks user/sauthorization for the bind state when it opens. Waiting for that
        // answer puts it before the bind below.
        waitFor(() -> backend.lastRequest("user/sauthorization") != null);
        auth.findViewById(R.id.rl_wechat).performClick();
        SendAuth.Resp answer = new SendAuth.Resp(); // what WeChat hands back through WXEntryActivity
        answer.errCode = 0;
        answer.code = "wxcode1";
        // Posting straight to EventBus hands the screen a code without the WeChat app; errCode 0
        // is the success case.
        EventBus.getDefault().post(new WXLoginCallback(answer));
        waitFor(() -> text(auth, R.id.tv_wechat).equals("微信已授权"));
        assertEquals("wxcode1", backend.lastRequest("user/authorization").get("code"));

        auth.findViewById(R.id.iv_back).performClick();
        assertTrue(auth.isFinishing());
        shadowOf(main).receiveResult(auth.getIntent(), shadowOf(auth).getResultCode(), null);
        assertEquals("已授权", text(main, R.id.tv_my_authorization));

        main.findViewById(R.id.my_wallet_money).performClick();
        Activity statement = follow();
        assertTrue(statement instanceof WithdrawCashDetailedWebViewActivity);
        assertEquals("账户明细", text(statement, R.id.tv_title));
        WebView page = statement.findViewById(R.id.webview);
        // Only the end of the statement URL is checked, since it carries the user's id after the
        // page's base address.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/money?userid=" + userId));
    }

    private MainActivity openMe() {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.tv_main_my).performClick();
        return main;
    }
}
