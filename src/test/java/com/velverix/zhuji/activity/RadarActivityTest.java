/*
 * Robolectric tests for the radar screen, which asks the backend for users near a location fix.
 * The screen is opened from the home entry with window focus and fed a fix, then simulated time is
 * advanced until markers or a dialog appear. The tests check that a nearby user becomes a marker
 * opening its detail page, that an empty result offers the share page and finishes the radar, that
 * a failed fix is neither sent nor saved, and that closing before any marker still reaches
 * destroyed.
 */
package com.velverix.zhuji.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velverix.zhuji.Harness;
import com.velverix.zhuji.R;
import com.velverix.zhuji.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RadarActivityTest extends Harness {

    /** The radar as MainActivity's radar entry opens it, shown with window focus, given one location fix. */
    private RadarActivity openRadarAndLocate() {
        // Opens the home screen and checks that its radar entry targets `RadarActivity`, then
        // builds the radar from that same intent so it gets the extras the home screen sets.
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.tv_main_radar).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RadarActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<RadarActivity> shown = Robolectric.buildActivity(RadarActivity.class, intent).setup();
        // Once focused its bubbles animate without end: frames then come only as passUntil lets time pass.
        ShadowChoreographer.setPaused(true);
        // Window focus starts the bubbles, so it is given only after the choreographer is paused.
        RadarActivity radar = shown.windowFocusChanged(true).get();
        // Fix code 0 is treated as a usable fix, unlike fix code 12 in
        // `failedFixIsNotTakenForTheUsersLocation`.
        radar.onLocationChanged(fix(0));
        return radar;
    }

    /** Lets the radar's time pass, a second at a time, until the condition holds (answers arrive from other threads). */
    private static void passUntil(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock limit of 10 s, since answers arrive on other threads in real time.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the paused main looper by one second of radar time per round, then sleeps
            // 20 ms so network threads can deliver before the next check.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(20);
        }
    }

    @Test
    public void nearbyMerchantAppearsAsMarkerThatOpensItsDetail() throws Exception {
        signIn("13800000001");
        // A user at 23.131, 113.331, close enough to be shown.
        String shop = backend.addUser("13800000002", "123456", 23.131, 113.331);
        RadarActivity radar = openRadarAndLocate();

        FrameLayout sparks = (FrameLayout) radar.findViewById(R.id.fl_spark);
        passUntil(() -> sparks.getChildCount() > 0);
        // The search request carries the latitude rounded to two decimals.
        assertEquals("23.13", backend.lastRequest("user/radarlist").get("gps_lat"));
        // The first marker stands for the only nearby user, so its detail intent must carry that
        // user's id.
        sparks.getChildAt(0).performClick();

        Intent detail = shadowOf(radar).getNextStartedActivity();
        assertEquals(BDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(shop, detail.getStringExtra("user_id"));
    }

    @Test
    public void noMerchantNearbyTwiceOffersTheSharePage() throws Exception {
        signIn("13800000001");
        backend.addUser("13800000002", "123456", 24.5, 113.33); // beyond 1.6 km
        RadarActivity radar = openRadarAndLocate();

        // Only an alert dialog that is showing and has a `btn_left` counts, so other dialogs shown
        // earlier are passed over.
        passUntil(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.btn_left) != null;
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tv_message)).getText().toString().contains("第一个用户"));
        // An empty search adds no marker.
        assertEquals(0, ((FrameLayout) radar.findViewById(R.id.fl_spark)).getChildCount());
        // The left button opens the share page and finishes the radar.
        dialog.findViewById(R.id.btn_left).performClick();

        Intent page = shadowOf(radar).getNextStartedActivity();
        assertEquals(PublicWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/shareb"));
        assertTrue(radar.isFinishing());
    }

    @Test
    public void failedFixIsNotTakenForTheUsersLocation() throws Exception {
        signIn("13800000001");
        // Opened directly, without focus and without the home screen.
        RadarActivity radar = open(RadarActivity.class);

        radar.onLocationChanged(fix(12)); // e.g. no location permission

        waitFor(() -> backend.lastRequest("user/radarlist") != null);
        // With a failed fix, the request carries "0.000" and nothing is saved under gps_lat in the
        // preferences.
        assertEquals("0.000", backend.lastRequest("user/radarlist").get("gps_lat"));
        assertEquals("", PrefsUtil.getString(radar, "gps_lat", ""));
    }

    @Test
    public void closingBeforeAnyBubbleRose() throws Exception {
        signIn("13800000001");
        // Set up without window focus, so no bubble has started when the screen is paused, stopped
        // and destroyed.
        ActivityController<RadarActivity> radar = Robolectric.buildActivity(RadarActivity.class).setup();

        radar.pause().stop().destroy();

        assertTrue(radar.get().isDestroyed());
    }
}
