package com.velverix.zhuji;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;

import com.google.gson.Gson;
import com.velverix.zhuji.bean.UserBean;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.PrefsUtil;
import com.velverix.zhuji.util.ToastUtil;
import com.view.imagepicker.ImagePicker;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Runs the app's screens against the backend stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    protected BackendServer backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer();
        System.setProperty("zhuji.backend", backend.start());
        OkHttpUtils.initClient(BackendServer.client(System.getProperty("zhuji.backend")));
        restartProcess();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * A registered user whose earlier log-in the app kept: the prefs LoginActivity and GuideActivity write
     * (login state, user, base data), read back by the app's own SessionCache.load. Returns the user_id.
     */
    protected String signIn(String phone) throws Exception {
        String userId = backend.addUser(phone, "123456");
        UserBean user = new UserBean();
        user.setUser_id(userId);
        user.setPhone_num(phone);
        SessionCache cache = SessionCache.getInstance();
        PrefsUtil.putInt(app, cache.loginStatusKey, 0);
        PrefsUtil.putString(app, cache.userInfoKey, new Gson().toJson(user));
        Request baseData = new Request.Builder().url("https://api.backend.example/system/app")
                .post(new FormBody.Builder().add("user_id", userId).build()).build();
        try (Response response = OkHttpUtils.getClient().newCall(baseData).execute()) {
            PrefsUtil.putString(app, cache.labelStrKey, response.body().string());
        }
        return userId;
    }

    /** The sandbox keeps static state between tests: clears what a new process of the app would not have. */
    protected static void restartProcess() throws Exception {
        setStatic(SessionCache.class, "instance", null);
        setStatic(SessionCache.class, "firstLoad", true);
        setStatic(SessionCache.class, "loginStatus", SessionCache.STATUS_LOGGED_IN);
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(PrefsUtil.class, "prefs", null);
        setStatic(ToastUtil.class, "toast", null);
        setStatic(ImagePicker.class, "instance", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main thread until the condition holds: answers arrive from other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(app, type));
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the next activity the app starts and opens it. */
    protected Activity follow() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        Class<? extends Activity> type = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
        return open(type, next[0]);
    }

    /** The texts a user sees on the screen. */
    protected static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
