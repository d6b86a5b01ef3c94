/*
 * Robolectric tests for the incoming exchange-request page. A helper posts a request from another
 * merchant straight to the fake backend. A link tapped in the page's WebView then answers it with
 * user/ask. Status 1 accepts the request at once. Status 2 opens a refuse dialog whose typed
 * reason goes out as reject_cause.
 */
package com.velverix.zhuji.activity;

import android.content.Intent;
import android.widget.EditText;

import com.velverix.zhuji.Harness;
import com.velverix.zhuji.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;

public class HomepageCooperationWebviewActivityTest extends Harness {

    /** Another merchant asks the signed-in user for an exchange, as their app does. */
    private static void askFrom(String userA, String userB) throws Exception {
        // The request is posted as the asker, with user_id equal to user_a_id, so the signed-in
        // user is user_b and sees it in their inbox.
        post("user/applytrade", "user_id", userA, "user_a_id", userA, "user_b_id", userB, "relation_type", "2");
    }

    private HomepageCooperationWebviewActivity openInbox(String me) {
        Intent intent = new Intent(app, HomepageCooperationWebviewActivity.class);
        intent.putExtra("url", "https://hybrid.appservice.example/#/second?userid=" + me + "&gps_lat=0.000&gps_lng=0.000");
        intent.putExtra("title", "交换客户请求");
        return open(HomepageCooperationWebviewActivity.class, intent);
    }

    @Test
    public void acceptingARequestMakesPartners() throws Exception {
        String me = signIn("13800000041");
        String asker = backend.addUser("13800000042", "123456");
        askFrom(asker, me);
        HomepageCooperationWebviewActivity inbox = openInbox(me);

        // The link's relation_status is sent on unchanged. Its user_b_id is the asker, not the
        // signed-in user.
        tapLink(inbox, "yqlh://relation_type=2&relation_status=1&user_b_id=" + asker);
        waitFor(() -> "已同意交换申请".equals(ShadowToast.getTextOfLatestToast()));

        Map<String, String> sent = backend.lastRequest("user/ask");
        assertEquals(asker, sent.get("user_b_id"));
        assertEquals("1", sent.get("relation_status"));
    }

    @Test
    public void refusingSendsTheReasonTypedInRefuseDialog() throws Exception {
        String me = signIn("13800000051");
        String asker = backend.addUser("13800000052", "123456");
        askFrom(asker, me);
        HomepageCooperationWebviewActivity inbox = openInbox(me);

        // Status 2 does not send anything yet. It first asks for a reason in a dialog.
        tapLink(inbox, "yqlh://relation_type=2&relation_status=2&user_b_id=" + asker);
        ((EditText) inDialog(R.id.et_content)).setText("行业不匹配");
        // The latest dialog is looked up again to press its confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_next).performClick();
        waitFor(() -> "已拒绝交换申请".equals(ShadowToast.getTextOfLatestToast()));

        Map<String, String> sent = backend.lastRequest("user/ask");
        assertEquals(asker, sent.get("user_b_id"));
        assertEquals("2", sent.get("relation_status"));
        assertEquals("行业不匹配", sent.get("reject_cause"));
    }
}
