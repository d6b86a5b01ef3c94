package com.velverix.zhuji.activity;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.velverix.zhuji.Harness;
import com.velverix.zhuji.R;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomepageCooperationWebviewActivityTest extends Harness {

    /** Another merchant asks the signed-in user for an exchange, as their app does. */
    private void askFrom(String userA, String userB) throws Exception {
        Request request = new Request.Builder().url("https://api.app.example/user/applytrade")
                .post(new FormBody.Builder().add("user_id", userA).add("user_a_id", userA).add("user_b_id", userB)
                        .add("relation_type", "2").build()).build();
        try (Response response = OkHttpUtils.getClient().newCall(request).execute()) {
            assertEquals(200, response.code());
        }
    }

    private HomepageCooperationWebviewActivity openInbox(String me) {
        Intent intent = new Intent(app, HomepageCooperationWebviewActivity.class);
        intent.putExtra("url", "https://hybrid.appservice.example/#/second?userid=" + me + "&gps_lat=0.000&gps_lng=0.000");
        intent.putExtra("title", "交换客户请求");
        return open(HomepageCooperationWebviewActivity.class, intent);
    }

    private static void tap(HomepageCooperationWebviewActivity inbox, String url) {
        WebView webView = inbox.findViewById(R.id.webview);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void acceptingARequestMakesPartners() throws Exception {
        String me = signIn("13800000041");
        String asker = backend.addUser("13800000042", "123456");
        askFrom(asker, me);
        HomepageCooperationWebviewActivity inbox = openInbox(me);

        tap(inbox, "yqlh://relation_type=2&relation_status=1&user_b_id=" + asker);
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

        tap(inbox, "yqlh://relation_type=2&relation_status=2&user_b_id=" + asker);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog refuse = ShadowDialog.getLatestDialog();
        ((EditText) refuse.findViewById(R.id.et_content)).setText("行业不匹配");
        refuse.findViewById(R.id.btn_dialog_next).performClick();
        waitFor(() -> "已拒绝交换申请".equals(ShadowToast.getTextOfLatestToast()));

        Map<String, String> sent = backend.lastRequest("user/ask");
        assertEquals(asker, sent.get("user_b_id"));
        assertEquals("2", sent.get("relation_status"));
        assertEquals("行业不匹配", sent.get("reject_cause"));
    }
}
