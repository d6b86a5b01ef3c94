/*
 * Base activity that gives each screen a loading dialog, the shared SessionCache and a layout
 * inflater, and subscribes it to EventBus for its lifetime. It turns on push on create, checks
 * push state on destroy and reports pause and resume to the analytics SDK. On a session-expired
 * token event it marks the user logged out, saves that and clears the stored password, then posts
 * follow-up events for other listeners.
 */
package com.velverix.zhuji.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.velverix.zhuji.event.TextHolder;
import com.velverix.zhuji.event.TokenHolder;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.PrefsUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses must call super.onCreate before setContentView, since the no-title window feature has
 * to be requested before any content is set.
 */
public class BaseActivity extends FragmentActivity {
    public SessionCache appPrefs;
    public LayoutInflater inflater;
    public ProgressDialog loadingDialog;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is only built and configured here; subclasses decide when to show or dismiss
        // it, and users can cancel it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Loading...");
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(true);

        appPrefs = SessionCache.getInstance();
        // The shared SessionCache singleton is reloaded from stored preferences each time any
        // subclass is created.
        appPrefs.load(getApplicationContext());
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The isRegistered check keeps an activity from registering twice with EventBus, which
        // does not allow a repeat registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        JPushInterface.resumePush(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        if (JPushInterface.isPushStopped(this)) {

            JPushInterface.stopPush(this);
        }
        // Unregistering before super.onDestroy stops events from reaching an activity that is
        // being torn down.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread whatever thread posted the event. Every live BaseActivity is
     * registered, so each one runs this handler for the same post.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TokenHolder tokenHolder) {
        String s = tokenHolder.getValue();
        // The session has expired: reset the stored login state and notify listeners
        if (appPrefs.tokenOutKey.equals(s)) {
            appPrefs.setLoginStatus(SessionCache.STATUS_LOGGED_OUT);
            // Saves the logged-out status through PrefsUtil and blanks the stored password, so the
            // next launch cannot restore the old login.
            PrefsUtil.putInt(getApplicationContext(), appPrefs.loginStatusKey, appPrefs.getLoginStatus());
            PrefsUtil.putString(getApplicationContext(), appPrefs.passwordKey, "");
            EventBus.getDefault().post(new TokenHolder(appPrefs.loginOutKey));
            Log.i("qqqq", "密码失效执行了");
            EventBus.getDefault().post(new TextHolder("yes"));
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The analytics pause and resume calls are paired with the activity lifecycle so each
        // screen's visible time is recorded.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
