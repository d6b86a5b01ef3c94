package com.velverix.zhuji.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.velverix.zhuji.Harness;
import com.velverix.zhuji.R;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GuideActivityTest extends Harness {

    @Test
    public void launcherChecksVersionStoresBaseDataAndOpensLoginForNewUser() throws Exception {
        // The launcher intent must open GuideActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());
        open(GuideActivity.class, launch);

        Activity next = follow();

        assertTrue(next instanceof LoginActivity);
        // The version check carries driver_type "11".
        assertEquals("11", backend.lastRequest("auth/version").get("driver_type"));
        // Base data from system/app is kept both in prefs and in the session cache.
        assertFalse(PrefsUtil.getString(app, SessionCache.getInstance().labelStrKey, "").isEmpty());
        assertFalse(SessionCache.getInstance().getPublicLabel().data.city.isEmpty());
    }

    @Test
    public void forcedUpdateStopsTheStartAndOptionalUpdateMayBeSkipped() throws Exception {
        // Version 3, forced.
        backend.setVersion(3, true);
        GuideActivity guide = open(GuideActivity.class);
        waitFor(() -> message().equals("发现新版本，请立即更新"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick(); // 马上更新: this Android is too new
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick(); // 我知道了
        assertTrue(guide.isFinishing());
        // A forced update stops the start before base data is requested.
        assertEquals(null, backend.lastRequest("system/app"));

        // Version 2, optional.
        backend.setVersion(2, false);
        open(GuideActivity.class);
        waitFor(() -> message().equals("发现新版本，是否更新？"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick(); // 取消: the start goes on
        assertTrue(follow() instanceof LoginActivity);
    }

    @Test
    public void failedBaseDataOrVersionRequestSaysSo() throws Exception {
        backend.fail("system/app");
        open(GuideActivity.class);
        waitForNetworkError();

        // Resetting makes the second wait need its own toast.
        ShadowToast.reset();
        backend.fail("auth/version");
        open(GuideActivity.class);
        waitForNetworkError();
    }

    /**
     * Returns "" when there is no dialog or message view, so waitFor lambdas can compare without
     * null checks.
     */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(R.id.tv_message);
        return message == null ? "" : message.getText().toString();
    }
}
