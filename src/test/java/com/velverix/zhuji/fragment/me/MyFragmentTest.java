/*
 * Tests the Me tab of MainActivity against the in-memory backend. The personal center must fill
 * the name, wallet, VIP and authorisation labels and offer the VIP dialog to a user without VIP.
 * The withdraw and authorisation entries must still work when user/personalcenter fails.
 */
package com.velverix.zhuji.fragment.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.velverix.zhuji.Harness;
import com.velverix.zhuji.R;
import com.velverix.zhuji.activity.CompanyMemberActivity;
import com.velverix.zhuji.activity.MainActivity;
import com.velverix.zhuji.activity.OpenVipActivity;
import com.velverix.zhuji.activity.WithdrawCashAuthorizationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyFragmentTest extends Harness {

    @Test
    public void meTabShowsPersonalCenterOffersVipAndOpensEntries() throws Exception {
        String userId = signIn("13800000001");
        // setBalance keeps two decimal places, so 88.5 is stored and returned as 88.50, the text
        // the wallet label must show.
        backend.setBalance(userId, "88.5");
        MainActivity main = open(MainActivity.class);

        main.findViewById(R.id.tv_main_my).performClick();
        // The tab's views may not exist until its fragment is attached, hence the null check
        // before reading the name.
        waitFor(() -> main.findViewById(R.id.tv_my_username) != null
                && ((TextView) main.findViewById(R.id.tv_my_username)).getText().length() > 0);
        TextView name = main.findViewById(R.id.tv_my_username);

        assertEquals("用户0001", name.getText().toString());
        assertEquals("88.50", ((TextView) main.findViewById(R.id.my_wallet_money)).getText().toString());
        assertEquals("未开通会员", ((TextView) main.findViewById(R.id.tv_my_vip_name)).getText().toString());
        assertEquals("未授权", ((TextView) main.findViewById(R.id.tv_my_authorization)).getText().toString());

        Dialog vipDialog = null;
        // Other dialogs may also have been shown, so the VIP dialog is picked out by its right
        // button; a later match replaces an earlier one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.view_dialog_vip_right) != null) vipDialog = d;
        }
        assertNotNull("VipDialog shown to a user without VIP", vipDialog);
        vipDialog.findViewById(R.id.view_dialog_vip_right).performClick();
        assertTrue(follow() instanceof OpenVipActivity);

        main.findViewById(R.id.ll_my_company_member).performClick();
        Activity staff = follow();
        assertTrue(staff instanceof CompanyMemberActivity);
    }

    @Test
    public void withdrawAndAuthorizationWorkWhileTheProfileFailedToLoad() throws Exception {
        signIn("13800000002");
        backend.fail("user/personalcenter");
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.tv_main_my).performClick();
        waitFor(() -> backend.lastRequest("user/personalcenter") != null);

        // With no profile loaded, the withdraw tap must not break the screen, and authorisation
        // must still start its screen for a result.
        main.findViewById(R.id.tv_my_withdrawCash).performClick();
        main.findViewById(R.id.tv_my_authorization).performClick();
        Intent authorization = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(WithdrawCashAuthorizationActivity.class.getName(), authorization.getComponent().getClassName());
        // Result code 3 must turn the label to 已授权 even though the profile never loaded.
        shadowOf(main).receiveResult(authorization, 3, null);
        assertEquals("已授权", text(main, R.id.tv_my_authorization));
    }
}
