/*
 * Exercises BDetailActivity, the merchant screen opened with a user_id extra. It shows the
 * merchant's name, shop, greeting, service tags and photo. It sends an exchange request through
 * user/applytrade and opens ImagePagerActivity on the photo. Tests also check that its taps do
 * nothing when the detail fails to load. openDetail waits until the name is filled, so each
 * assertion sees loaded data.
 */
package com.velverix.zhuji.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velverix.zhuji.Harness;
import com.velverix.zhuji.R;
import com.velverix.zhuji.imageshow.ImagePagerActivity;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BDetailActivityTest extends Harness {

    private BDetailActivity openDetail(String userId) {
        Intent intent = new Intent(app, BDetailActivity.class);
        intent.putExtra("user_id", userId);
        BDetailActivity detail = open(BDetailActivity.class, intent);
        waitFor(() -> text(detail, R.id.tv_b_detail_name).length() > 0);
        return detail;
    }

    @Test
    public void merchantShownAndExchangeRequested() throws Exception {
        String me = signIn("13800000061");
        String merchant = backend.addUser("13800000062", "123456");
        post("auth/serveruser", "user_id", merchant, "service_name", "[\"装修设计\"]"); // the merchant's own app adds a service tag
        BDetailActivity detail = openDetail(merchant);

        assertEquals("用户0062", text(detail, R.id.tv_b_detail_name));
        assertEquals("用户0062的小店", text(detail, R.id.tv_b_detail_companyname));
        assertEquals("欢迎光临", text(detail, R.id.tv_b_detail_detail));
        assertEquals("装修设计", ((TextView) ((ViewGroup) detail.findViewById(R.id.flowlayout)).getChildAt(0)).getText().toString());
        waitFor(() -> ((ViewGroup) detail.findViewById(R.id.gridview)).getChildCount() == 1); // the store photo, laid out
        assertEquals("客源互推", text(detail, R.id.tv_b_detail_text));

        detail.findViewById(R.id.ll_b_detail_exchange).performClick();
        // The exchange tap posts at once and confirms in a dialog. The request carries both user
        // ids and relation_type 2.
        assertEquals("您的客户互推请求已发送给用户0062，请等待对方的答复", ((TextView) inDialog(R.id.tv_content)).getText().toString());
        Map<String, String> request = backend.lastRequest("user/applytrade");
        assertEquals(me, request.get("user_a_id"));
        assertEquals(merchant, request.get("user_b_id"));
        assertEquals("2", request.get("relation_type"));

        BDetailActivity again = openDetail(merchant); // a pending request can't be sent twice
        assertEquals("请求中", text(again, R.id.tv_b_detail_text));
        assertFalse(again.findViewById(R.id.ll_b_detail_exchange).isEnabled());
    }

    @Test
    public void tappingThePhotoOpensThePagerOnIt() throws Exception {
        signIn("13800000071");
        String merchant = backend.addUser("13800000072", "123456");
        BDetailActivity detail = openDetail(merchant);

        detail.findViewById(R.id.iv_b_detail_pic).performClick();

        // The photo tap starts the pager with a one-item list holding the merchant's avatar url
        // and index 0. Opening the pager confirms it holds one page.
        Intent pager = shadowOf(app).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        List<String> urls = pager.getStringArrayListExtra("image_urls");
        assertEquals(1, urls.size());
        assertTrue(urls.get(0).endsWith("/upload/avatar_" + merchant + ".png"));
        assertEquals(0, pager.getIntExtra("image_index", -1));
        ImagePagerActivity shown = open(ImagePagerActivity.class, pager);
        assertEquals(1, ((ViewPager) shown.findViewById(R.id.vp_image_pager)).getAdapter().getCount());
    }

    @Test
    public void tapsWhileTheDetailFailedToLoadDoNothing() throws Exception {
        signIn("13800000081");
        String merchant = backend.addUser("13800000082", "123456");
        // Only the detail request fails. Waiting until it has been made ensures the taps come
        // after the screen tried to load.
        backend.fail("app/user/info");
        Intent intent = new Intent(app, BDetailActivity.class);
        intent.putExtra("user_id", merchant);
        BDetailActivity detail = open(BDetailActivity.class, intent);
        waitFor(() -> backend.lastRequest("app/user/info") != null);

        detail.findViewById(R.id.iv_b_detail_pic).performClick();
        detail.findViewById(R.id.ll_b_detail_exchange).performClick();
        // waitFor serves as a one-second pause. It gives any answer to the taps time to arrive
        // before the test checks that nothing was started and nothing was posted.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end); // time for an answer that would crash the screen

        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(backend.lastRequest("user/applytrade"));
    }
}
