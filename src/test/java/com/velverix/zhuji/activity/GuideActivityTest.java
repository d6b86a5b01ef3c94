package com.velverix.zhuji.activity;

import android.app.Activity;
import android.content.Intent;

import com.velverix.zhuji.Harness;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.PrefsUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GuideActivityTest extends Harness {

    @Test
    public void launcherChecksVersionStoresBaseDataAndOpensLoginForNewUser() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(GuideActivity.class.getName(), launch.getComponent().getClassName());
        open(GuideActivity.class, launch);

        Activity next = follow();

        assertTrue(next instanceof LoginActivity);
        assertEquals("11", backend.lastRequest("auth/version").get("driver_type"));
        assertFalse(PrefsUtil.getString(app, SessionCache.getInstance().labelStrKey, "").isEmpty());
        assertFalse(SessionCache.getInstance().getPublicLabel().data.city.isEmpty());
    }
}
