/*
 * Tests the home tab of MainActivity against the in-memory backend. It checks that user/indexinfo
 * fills the header and counters, and that a first visit walks through six guide dialogs that never
 * return. It checks that JPush custom messages light the red dot their types value names. It also
 * checks that home survives being left, or failing, before its data arrives. openHome waits for
 * the store name because that field comes from the index answer, so its arrival means the answer
 * has been applied.
 */
package com.velverix.zhuji.fragment.homepage;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velverix.zhuji.Harness;
import com.velverix.zhuji.R;
import com.velverix.zhuji.activity.BDetailActivity;
import com.velverix.zhuji.activity.HomepageCooperationWebviewActivity;
import com.velverix.zhuji.activity.MainActivity;
import com.velverix.zhuji.activity.PublicWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomePageFragmentTest extends Harness {

    private MainActivity openHome(String storeName) {
        MainActivity main = open(MainActivity.class);
        TextView company = main.findViewById(R.id.tv_homepage_companyName);
        waitFor(() -> storeName.equals(company.getText().toString()));
        return main;
    }

    @Test
    public void homeShowsIndexInfoAndGuidesFirstVisitThroughSixTips() throws Exception {
        String me = signIn("13800000001");
        // One customer makes both customer counts in the index answer 1, which the 1人 and num1
        // checks read. addUser names the user 用户 plus the phone's last four digits, giving 用户0001
        // and the store 用户0001的小店.
        backend.addCustomer(me, "王五", "13900000009", "扫码");

        MainActivity main = openHome("用户0001的小店");

        assertEquals("用户0001", text(main, R.id.tv_homepage_username));
        assertEquals("1人", text(main, R.id.tv_homepage_userNum));
        assertEquals("1", text(main, R.id.tv_homepage_num1));
        assertEquals("0", text(main, R.id.tv_homepage_num3));
        // Each of the six tips must be showing when reached and must close on its next button. The
        // count after the loop proves no seventh dialog was shown.
        for (int tip = 1; tip <= 6; tip++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue("tip " + tip, dialog.isShowing());
            dialog.findViewById(R.id.rl_next).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(6, ShadowDialog.getShownDialogs().size());

        main.findViewById(R.id.iv_homepage_adv_img).performClick(); // 客源暴增指南: the page seat_img names
        Intent guide = shadowOf(app).getNextStartedActivity();
        assertEquals(PublicWebViewActivity.class.getName(), guide.getComponent().getClassName());
        // seat_img's url is the hybrid base plus video, so the guide intent must carry that page.
        assertTrue(guide.getStringExtra("url").endsWith("#/video"));

        openHome("用户0001的小店"); // the guide is for the first visit only
        assertEquals(6, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void pushLightsTheRedDotItNamesAndOpeningTheEntryClearsIt() throws Exception {
        String me = signIn("13800000002");
        MainActivity main = openHome("用户0002的小店");
        View customerDot = main.findViewById(R.id.view_dian1);
        View exchangeDot = main.findViewById(R.id.view_dian3);

        // Type 200 must light only the exchange dot, and 101 then the customer dot. The order
        // shows one push does not light both.
        push("200");
        waitFor(() -> exchangeDot.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, customerDot.getVisibility());
        push("101");
        waitFor(() -> customerDot.getVisibility() == View.VISIBLE);

        // Opening the cooperation entry must clear the exchange dot and open the hybrid second
        // page with the user's id in the url extra.
        main.findViewById(R.id.ll_homepage_hezuo).performClick();

        assertEquals(View.GONE, exchangeDot.getVisibility());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomepageCooperationWebviewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").startsWith("https://hybrid.appservice.example/#/second?userid="));
        HomepageCooperationWebviewActivity inbox = open(HomepageCooperationWebviewActivity.class, next);
        // With an empty relation_type, the link must open the merchant detail screen with
        // BDetail_user_id as user_id, here the user's own id.
        tapLink(inbox, "yqlh://relation_type=&BDetail_user_id=" + me); // a merchant's card: no exchange type
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(BDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(me, detail.getStringExtra("user_id"));
    }

    @Test
    public void homeLeftOrFailedBeforeItsDataCameStaysUp() throws Exception {
        signIn("13800000003");
        // Creating the activity sends user/indexinfo, and it is destroyed at once. The one-second
        // wait lets that answer come back to a screen that is gone, which must not bring the app
        // down.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy(); // left at once
        waitFor(() -> backend.lastRequest("user/indexinfo") != null);
        long answered = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > answered);

        // With indexinfo failing, seat_img never arrives, so the guide image has no page and
        // tapping it must start nothing.
        backend.fail("user/indexinfo");
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.iv_homepage_adv_img).performClick(); // 客源暴增指南 before the page it names is known
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** A JPush custom message as the push service delivers it to the app's manifest receiver. */
    private void push(String types) {
        // types is placed into the JSON text as is, so it must not contain quotes.
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        intent.addCategory(app.getPackageName());
        intent.putExtra("cn.jpush.android.EXTRA", "{\"types\":\"" + types + "\"}");
        app.sendBroadcast(intent);
    }
}
