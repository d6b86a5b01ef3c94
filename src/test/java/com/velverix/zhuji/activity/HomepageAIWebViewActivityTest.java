/*
 * Robolectric tests for how the nearby-sales web page handles links tapped in its WebView. An
 * exchange link sends a user/applytrade request with the signed-in and target user ids and shows a
 * confirmation that names the target. Past the day's free requests, the dialog offers VIP instead.
 * Once the page has moved to another site, the app links do nothing. A failed request closes the
 * loading dialog.
 */
package com.velverix.zhuji.activity;

import android.content.Intent;
import android.widget.TextView;

import com.velverix.zhuji.Harness;
import com.velverix.zhuji.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HomepageAIWebViewActivityTest extends Harness {

    private static final String PAGE = "https://hybrid.appservice.example/#/seventh?userid=";

    private HomepageAIWebViewActivity openPage(String me) {
        Intent intent = new Intent(app, HomepageAIWebViewActivity.class);
        // The URL carries the signed-in user id and zero coordinates, the same way the app opens
        // this page.
        intent.putExtra("url", PAGE + me + "&gps_lat=0.000&gps_lng=0.000");
        intent.putExtra("title", "周边新增销售");
        return open(HomepageAIWebViewActivity.class, intent);
    }

    private static String exchangeLink(String userB) {
        // The nickname is percent-encoded UTF-8, and the confirmation must show it decoded as 张三.
        return "yqlh://relation_type=2&user_b_id=" + userB + "&nickname=%E5%BC%A0%E4%B8%89";
    }

    @Test
    public void exchangeLinkSendsRequestAndConfirmsIt() throws Exception {
        String me = signIn("13800000011");
        String other = backend.addUser("13800000012", "123456");
        HomepageAIWebViewActivity page = openPage(me);

        tapLink(page, exchangeLink(other));

        assertEquals("您的客户互推请求已发送给张三，请等待对方的答复", ((TextView) inDialog(R.id.tv_content)).getText().toString());
        Map<String, String> sent = backend.lastRequest("user/applytrade");
        assertEquals(me, sent.get("user_a_id"));
        assertEquals(other, sent.get("user_b_id"));
        assertEquals("2", sent.get("relation_type"));
    }

    @Test
    public void overTheDailyLimitNonVipIsOfferedVip() throws Exception {
        String me = signIn("13800000021");
        HomepageAIWebViewActivity page = openPage(me);
        for (int i = 2; i <= 4; i++) { // the free requests of the day
            // The users created are 13800000022 to 13800000024, one per pass. Each request is
            // confirmed with btn_dialog_next.
            tapLink(page, exchangeLink(backend.addUser("1380000002" + i, "123456")));
            inDialog(R.id.btn_dialog_next).performClick();
        }

        // This fourth request is over the limit, so the dialog's goto view must lead to
        // OpenVipActivity.
        tapLink(page, exchangeLink(backend.addUser("13800000025", "123456")));
        inDialog(R.id.view_dialog_goto).performClick();

        assertEquals(OpenVipActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linkIsIgnoredOncePageLeftTheHybridSite() throws Exception {
        String me = signIn("13800000031");
        String other = backend.addUser("13800000032", "123456");
        HomepageAIWebViewActivity page = openPage(me);

        // Dialogs shown so far are counted, so that any loading dialog opened by a later link
        // would show up as a difference.
        int shown = ShadowDialog.getShownDialogs().size();
        // This first link takes the WebView off the hybrid site, and the two app links that follow
        // must then be ignored.
        tapLink(page, "https://elsewhere.example/page");
        tapLink(page, exchangeLink(other));
        // The detail link must not start any activity either.
        tapLink(page, "yqlh://BDetail_user_id=" + other);

        assertEquals(shown, ShadowDialog.getShownDialogs().size()); // no loading dialog: no request went out
        assertNull(backend.lastRequest("user/applytrade"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void failedExchangeRequestClosesLoadingAndSaysSo() throws Exception {
        String me = signIn("13800000033");
        String other = backend.addUser("13800000034", "123456");
        HomepageAIWebViewActivity page = openPage(me);
        // Only the exchange request fails. The page itself has already opened.
        backend.fail("user/applytrade");

        tapLink(page, exchangeLink(other));

        waitForNetworkError();
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog
    }
}
