package com.velverix.zhuji;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;

import com.alipay.sdk.app.PayTask;
import com.amap.api.location.AMapLocation;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app's screens against the backend stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    protected BackendServer backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer();
        // The client is pointed at the loopback server before any screen builds a request.
        OkHttpUtils.initClient(BackendServer.client(backend.start()));
        // Static state is reset before each test's application is used.
        restartProcess();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so screens never stop at a permission prompt.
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
        // The base data stored in prefs is a real backend answer for this user.
        PrefsUtil.putString(app, cache.labelStrKey, post("system/app", "user_id", userId));
        return userId;
    }

    /**
     * A call made outside the screen under test (another user's app, an earlier run), posted straight to the backend
     * stand-in with the form fields given as key, value, ...; the answer must be code 200 and is returned.
     */
    protected static String post(String path, String... keyValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // keyValues must have an even count; an odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < keyValues.length; i += 2) {
            form.add(keyValues[i], keyValues[i + 1]);
        }
        Request request = new Request.Builder().url("https://api.backend.example/" + path).post(form.build()).build();
        // try-with-resources closes the response body.
        try (Response response = OkHttpUtils.getClient().newCall(request).execute()) {
            String answer = response.body().string();
            // This is a plain text match on the raw JSON, and the answer itself becomes the
            // failure message.
            assertTrue(answer, answer.contains("\"code\":200"));
            return answer;
        }
    }

    /** The sandbox keeps static state between tests: clears what a new process of the app would not have. */
    protected static void restartProcess() throws Exception {
        // Field names are looked up by reflection, so renaming one makes this throw
        // NoSuchFieldException.
        setStatic(SessionCache.class, "instance", null);
        setStatic(SessionCache.class, "firstLoad", true);
        setStatic(SessionCache.class, "loginStatus", SessionCache.STATUS_LOGGED_OUT);
        // A fresh EventBus ensures no subscriber from an earlier test receives events.
        setStatic(EventBus.class, "defaultInstance", null);
        setStatic(PrefsUtil.class, "prefs", null);
        setStatic(ToastUtil.class, "toast", null);
        setStatic(ImagePicker.class, "instance", null);
        setStatic(PayTask.class, "nextResult", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main thread until the condition holds: answers arrive from other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 30000);
    }

    /** As waitFor, within the given time: sooner than LoadingDialog's 15 s timeout closes the dialog by itself. */
    protected static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Runs the main-thread tasks posted so far, such as HTTP callbacks, before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so the condition is tested at least
            // once even when millis is 0.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // Sleeping gives background threads time to deliver their answers.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app's network-failure toast, sooner than LoadingDialog's 15 s timeout would show it by itself. */
    protected static void waitForNetworkError() {
        waitFor(() -> "网络异常!".equals(ShadowToast.getTextOfLatestToast()), 5000);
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
        // A one-element array lets the lambda hand the intent out.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Builds a new activity from the same intent rather than taking over an instance the app
        // made.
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
        // A hidden or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Entries end with " | " and trim drops only the final space, for example "A | B |".
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The text of the screen's TextView with this id, "" while the screen has no such view (yet). */
    protected static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    /** The user types the value into the screen's EditText with this id. */
    protected static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** The first view in the tree (depth first, the root included) that matches. */
    protected static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        // The loop condition checks for ViewGroup, so leaf views end the search with null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of this type in the tree. */
    protected static <T extends View> T find(View view, Class<T> type) {
        return type.cast(find(view, type::isInstance));
    }

    /** The first TextView in the tree showing exactly this text. */
    protected static TextView find(View view, String text) {
        return (TextView) find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The list's row showing this text, as laid out on screen; none while the list is hidden (it keeps its old rows). */
    protected static View row(ListView list, String text) {
        // Returns null when the list is not shown, even though it still holds its old rows.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The position of the adapter's item whose view shows this text. */
    protected static int position(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds a fresh view for each item, so items scrolled off screen are found too.
            if (find(list.getAdapter().getView(i, null, list), text) != null) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The user taps the adapter's item whose view shows this text. */
    protected static void clickItem(AdapterView<?> list, String text) {
        int position = position(list, text);
        // The freshly built view stands in for the tapped row.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Waits for the showing dialog (not a loading one) that holds this view; returns the view. */
    protected static View inDialog(int viewId) {
        // Requiring the view skips loading dialogs, which do not contain it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog().findViewById(viewId);
    }

    /** The user taps a link on the screen's web page (R.id.webview): the WebView hands it to the activity's WebViewClient. */
    protected static void tapLink(Activity page, String url) {
        WebView webView = page.findViewById(R.id.webview);
        // The client is called directly and its return value is ignored, so the WebView itself
        // loads nothing.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** A blue picture in the device's camera folder (DCIM), where the image picker looks. */
    protected static File savePicture(String name) throws Exception {
        return savePicture(name, Color.BLUE);
    }

    /** A picture of this colour in the device's camera folder (DCIM), where the image picker looks. */
    protected static File savePicture(String name, int color) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Creates the folder when it is missing and fails the test if neither check succeeds.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        // The picture is 400×300; PNG is lossless, so the quality of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File picture = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }

    /**
     * The user picks pictures (by position, newest first) in the image picker the screen has just started, confirms
     * them with 完成 in the picker's multi mode, and the picker's answer goes back to the screen.
     */
    protected void pick(Activity screen, int... positions) throws Exception {
        Activity picker = follow();
        View root = picker.getWindow().getDecorView();
        GridView grid = find(root, GridView.class);
        for (int position : positions) {
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        }
        // The picker may already be finishing after the taps; only a picker still open needs 完成.
        if (!picker.isFinishing()) {
            // Matched by prefix because the label continues with the selection count.
            find(root, v -> v instanceof Button && ((Button) v).getText().toString().startsWith("完成(")).performClick();
        }
        // The picker was opened separately, so its result has to be delivered to the screen by
        // hand.
        shadowOf(screen).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** A location fix at 23.13, 113.33 as AMap's location client hands it over; error code 0 is a good fix. */
    protected static AMapLocation fix(int errorCode) {
        // The provider name is empty; only the error code and coordinates are read.
        AMapLocation location = new AMapLocation("");
        location.setErrorCode(errorCode);
        location.setLatitude(23.13);
        location.setLongitude(113.33);
        return location;
    }
}
