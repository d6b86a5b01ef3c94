/*
 * Robolectric tests for the VIP purchase screen. Plans load into a list, and the chosen plan sets
 * both the shown price and the vip_id sent to `user/userpayvip`. A payment that does not succeed,
 * by Alipay or by a cancelled WeChat answer sent through `WXPayEntryActivity`, must leave the
 * screen showing no VIP. `pay` clicks through the buy button and pay dialog, and `assertVipOff`
 * groups the checks for a payment that did not succeed.
 */
package com.velverix.zhuji.activity;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.velverix.zhuji.Harness;
import com.velverix.zhuji.R;
import com.velverix.zhuji.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OpenVipActivityTest extends Harness {

    @Test
    public void plansListedAndUnpaidAlipayPaymentLeavesVipOff() throws Exception {
        signIn("13800000005");
        OpenVipActivity vip = open(OpenVipActivity.class);
        ListView plans = vip.findViewById(R.id.lv_open_vip);
        // The backend offers three plans; the list fills asynchronously.
        waitFor(() -> plans.getAdapter().getCount() == 3);
        assertTrue(texts(vip).contains("月度会员 | 季度会员 | 年度会员"));

        // Picks the second plan (position 1), which shows 80.00 and is sent as vip_id "2".
        plans.performItemClick(plans.getChildAt(1), 1, 1);
        assertEquals("80.00", ((TextView) vip.findViewById(R.id.tv_open_vip_money)).getText().toString());
        pay(vip, R.id.rl_dialog_pay_apily);
        // The Alipay payment is not completed here, so the screen reports failure.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));

        Map<String, String> sent = backend.lastRequest("user/userpayvip");
        assertEquals("2", sent.get("vip_id"));
        // pay_type "1" goes with the Alipay option; the WeChat test below expects "2".
        assertEquals("1", sent.get("pay_type"));
        assertVipOff(vip);
    }

    @Test
    public void weChatPaymentWithoutSuccessLeavesVipOff() throws Exception {
        signIn("13800000006");
        OpenVipActivity vip = open(OpenVipActivity.class);
        ListView plans = vip.findViewById(R.id.lv_open_vip);
        waitFor(() -> plans.getAdapter().getCount() == 3);

        pay(vip, R.id.rl_dialog_pay_wechat);
        waitFor(() -> backend.lastRequest("user/userpayvip") != null);
        assertEquals("2", backend.lastRequest("user/userpayvip").get("pay_type"));

        PayResp cancelled = new PayResp(); // WeChat's answer: the user cancelled
        cancelled.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        // Calling onResp on the opened entry activity delivers the cancel as WeChat's callback
        // would.
        open(WXPayEntryActivity.class).onResp(cancelled);
        waitFor(() -> "支付失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertVipOff(vip);
    }

    @Test
    public void failedLoadClosesTheLoadingDialogAndSaysSo() throws Exception {
        signIn("13800000009");
        backend.fail("user/uservip");
        open(OpenVipActivity.class);
        waitForNetworkError();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Opens the pay dialog from the buy button, selects the payment way by its view id, then
     * confirms; relies on the pay dialog being the latest dialog.
     */
    private static void pay(OpenVipActivity vip, int payWay) {
        vip.findViewById(R.id.btn_open_vip_buy).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(payWay).performClick();
        dialog.findViewById(R.id.btn_dialog_pay).performClick();
    }

    private void assertVipOff(OpenVipActivity vip) {
        assertEquals("未开通会员", ((TextView) vip.findViewById(R.id.tv_my_vip_endtimes)).getText().toString());
        // The screen must not have set result code 2 and must still be open.
        assertNotEquals(2, shadowOf(vip).getResultCode());
        assertFalse(vip.isFinishing());
        // The latest dialog must not be one containing `tv_message`, so no success message dialog
        // was shown.
        assertNull("no 开通成功 dialog", ShadowDialog.getLatestDialog().findViewById(R.id.tv_message));
    }
}
