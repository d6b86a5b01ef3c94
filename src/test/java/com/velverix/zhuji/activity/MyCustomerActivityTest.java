/*
 * Robolectric tests drive the customer screen against the `backend` object inherited from
 * `Harness`. Each test signs a user in, seeds customers or partner relations, clicks real views
 * and then polls until the backend has recorded a request or the views change. The tests cover the
 * customer list and poster sharing, the switch to the partner tab and its status filters, and
 * failures that must close the loading dialog and reset the list's header and footer. They also
 * cover the 1 to 50 unit price bound and a recycled partner row that must clear the store fields.
 */
package com.velverix.zhuji.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velverix.zhuji.Harness;
import com.velverix.zhuji.R;
import com.velverix.zhuji.adapter.PartnerAdapter;
import com.velverix.zhuji.bean.homepage.MyPartnerDataBean;
import com.velverix.zhuji.xlist.view.XListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MyCustomerActivityTest extends Harness {

    @Test
    public void customersAndPartnersAreListedAndPosterIsShared() throws Exception {
        String me = signIn("13800000001");
        // One seeded customer, so the customer count header is expected to read "1".
        backend.addCustomer(me, "张三", "13900000009", "扫码进店");
        String partner = backend.addUser("13800000002", "123456");
        post("user/applytrade", "user_id", partner, "user_b_id", me, "relation_type", "2");
        post("user/ask", "user_id", me, "user_b_id", partner, "relation_status", "1");
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.rl_homepage_my_customer).performClick();
        // `follow()` yields the activity started by the click, and the cast holds only if the home
        // entry opens `MyCustomerActivity`.
        MyCustomerActivity screen = (MyCustomerActivity) follow();

        // The list fills after a network answer, so it is polled rather than read at once.
        waitFor(() -> texts(screen).contains("张三"));
        assertTrue(texts(screen).contains("13900000009"));
        assertEquals("1", ((TextView) screen.findViewById(R.id.tv_my_customer_person)).getText().toString());
        // The customer tab asks for type 1; the partner tab later asks for type 2.
        assertEquals("1", backend.lastRequest("user/myuser").get("type"));

        screen.findViewById(R.id.rl_my_customer_fenx).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_share_moments).performClick();
        // The poster is uploaded through `user/imagesc`, and the share dialog must also have
        // closed, so both conditions are polled together.
        waitFor(() -> backend.lastRequest("user/imagesc") != null && !ShadowAlertDialog.getLatestAlertDialog().isShowing());

        screen.findViewById(R.id.tv_my_customer_switch).performClick();
        View partners = screen.findViewById(R.id.ll_partner);
        // Each poll advances the main looper by 100 ms, so delayed main-thread work posted by the
        // switch can run before the visibility check.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return partners.getVisibility() == View.VISIBLE;
        });
        screen.findViewById(R.id.ll_my_partner_select2).performClick();
        waitFor(() -> texts(screen).contains("用户0002"));
        assertEquals("2", backend.lastRequest("user/myuser").get("type"));
        assertEquals("1", backend.lastRequest("user/myuser").get("relation_status"));
        assertTrue(texts(screen).contains("用户0002的小店"));

        screen.findViewById(R.id.ll_my_partner_select4).performClick(); // the exchanges whose time has run out
        // The `select4` filter sends relation_status 3; the request is made asynchronously, so it
        // is awaited.
        waitFor(() -> "3".equals(backend.lastRequest("user/myuser").get("relation_status")));
        assertEquals("已结束", text(screen, R.id.tv_my_partner_select4));
    }

    @Test
    public void failedHeaderAndShareImageCloseLoadingAndSaySo() throws Exception {
        signIn("13800000003");
        // With `user/myinfo` failing, no unit price is known, which is why the setting field
        // starts empty below.
        backend.fail("user/myinfo");
        backend.fail("user/imagesc");
        MyCustomerActivity screen = open(MyCustomerActivity.class);
        waitForNetworkError();
        // No dialog opened after loading, so the latest dialog is the loading one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog

        screen.findViewById(R.id.ll_my_customer_setting).performClick(); // no price known: the field stays empty
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.btn_dialog_myCustomer_setting_next).performClick();
        // An empty field is refused like an out-of-range amount: it gets the range toast and no
        // request.
        assertEquals("金额应在1-50元之间！", ShadowToast.getTextOfLatestToast());
        assertNull(backend.lastRequest("user/setting"));
        // Dismissed so the share dialog opened next becomes the latest alert dialog.
        dialog.dismiss();

        screen.findViewById(R.id.rl_my_customer_fenx).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_share_moments).performClick();
        waitForNetworkError();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedCustomerListClosesLoadingAndStopsRefreshAndLoadMore() throws Exception {
        signIn("13800000004");
        backend.fail("user/myuser");
        MyCustomerActivity screen = open(MyCustomerActivity.class);
        // Captured right after opening, so later dialogs cannot change which dialog the wait below
        // checks.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> "网络异常!".equals(ShadowToast.getTextOfLatestToast()) && !loading.isShowing(), 5000);

        XListView list = screen.findViewById(R.id.xlv_my_customer);
        // Fresh views from the adapter: position 0 is the refresh header and the last position is
        // the load-more footer, both assumed to be `TextView`s.
        TextView header = (TextView) list.getAdapter().getView(0, null, list);
        TextView footer = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        header.performClick();
        footer.performClick();
        // The footer switches to its loading label at once on click, before the failing request
        // returns.
        assertEquals("正在加载...", footer.getText().toString());
        // After the failure both labels must return to their idle texts; the wait allows 5000 ms.
        waitFor(() -> "点击刷新".equals(header.getText().toString()) && "加载更多".equals(footer.getText().toString()), 5000);
    }

    @Test
    public void unitPriceIsSentOnlyWithin1To50() throws Exception {
        signIn("13800000001");
        MyCustomerActivity screen = open(MyCustomerActivity.class);
        // Waiting for the first list request means the screen has finished its start-up loading.
        waitFor(() -> backend.lastRequest("user/myuser") != null);
        screen.findViewById(R.id.ll_my_customer_setting).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText money = (EditText) dialog.findViewById(R.id.et_dialog_myCustomer_setting_money);
        View next = dialog.findViewById(R.id.btn_dialog_myCustomer_setting_next);
        assertEquals("whole yuan, as the screen parses it", InputType.TYPE_CLASS_NUMBER, money.getInputType());

        // 0 and 51 lie just outside 1..50; each must be refused with no request sent, and the
        // dialog must stay open.
        for (String refused : new String[]{"0", "51"}) {
            money.setText(refused);
            next.performClick();
            assertEquals("金额应在1-50元之间！", ShadowToast.getTextOfLatestToast());
        }
        assertNull(backend.lastRequest("user/setting"));
        assertTrue(dialog.isShowing());

        // 20 is inside the range, so it is sent as unit_price and the dialog closes once the
        // success toast shows.
        money.setText("20");
        next.performClick();
        waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("20", backend.lastRequest("user/setting").get("unit_price"));
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void partnerRefreshThatFailsStopsAndSaysSo() throws Exception {
        signIn("13800000001");
        MyCustomerActivity screen = open(MyCustomerActivity.class);
        ListView partners = screen.findViewById(R.id.xlv_my_partner);
        TextView header = (TextView) partners.getAdapter().getView(0, null, partners); // 点击刷新
        // After the first successful load, the header label ends with the last-update time.
        waitFor(() -> header.getText().toString().endsWith("刚刚"));

        backend.fail("user/myuser");
        header.performClick();
        waitForNetworkError();
        // A failed refresh must leave the label from the last successful update unchanged.
        assertEquals("点击刷新  最后更新：刚刚", header.getText().toString());
    }

    @Test
    public void reusedPartnerRowShowsNoStoreOfThePartnerBefore() {
        Gson gson = new Gson();
        // A partner adapter is built standalone, without any screen, so getView can be called
        // directly.
        PartnerAdapter adapter = new PartnerAdapter(app, "0");
        adapter.setPartners(Arrays.asList(
                gson.fromJson("{userInfo:{nickname:'甲',storeInfo:{store_name:'甲的小店',industry_name:'中餐'}}}", MyPartnerDataBean.class),
                gson.fromJson("{userInfo:{nickname:'乙'}}", MyPartnerDataBean.class)));
        // The row built for 甲 is passed as convertView for 乙, who has no storeInfo, so the adapter
        // must overwrite 甲's store name and industry with "".
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals("乙", ((TextView) row.findViewById(R.id.tv_item_partner_nickname)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.tv_item_partner_companyname)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.tv_item_partner_industry)).getText().toString());
    }
}
