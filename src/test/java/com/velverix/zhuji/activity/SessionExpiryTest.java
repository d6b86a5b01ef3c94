/*
 * Checks that a 401 on any screen ends the session everywhere. After the backend restarts empty, a
 * call from an unrelated screen must finish MainActivity, start LoginActivity and record login
 * status 1 in both SessionCache and preferences.
 */
package com.velverix.zhuji.activity;

import android.app.Activity;

import backend.BackendServer;

import com.velverix.zhuji.Harness;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.PrefsUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SessionExpiryTest extends Harness {

    /** The backend restarts and no longer knows the session: every call answers 401. */
    private void backendForgetsSessions() {
        // A new BackendServer starts with no users, so the signed-in user_id is unknown and
        // answer() replies 401. The client is rebuilt because start() binds a fresh free port,
        // giving a new base URL.
        backend.stop();
        backend = new BackendServer();
        OkHttpUtils.initClient(BackendServer.client(backend.start()));
    }

    @Test
    public void a401OnAnyScreenLogsOutAndMainReturnsToLogin() throws Exception {
        signIn("13800000041");
        MainActivity main = open(MainActivity.class);
        waitFor(() -> backend.lastRequest("user/indexinfo") != null);
        assertEquals(SessionCache.STATUS_LOGGED_IN, SessionCache.getInstance().getLoginStatus());

        backendForgetsSessions();
        open(LiuMenServiceActivity.class); // its user/userservice answers 401

        Activity next = follow();
        assertTrue(next instanceof LoginActivity);
        assertTrue(main.isFinishing());
        assertEquals(1, SessionCache.getInstance().getLoginStatus());
        assertEquals(1, PrefsUtil.getInt(app, SessionCache.getInstance().loginStatusKey, 0));
    }
}
