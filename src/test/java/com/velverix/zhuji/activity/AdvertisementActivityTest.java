/*
 * Drives AdvertisementActivity against the Harness backend through listing, industry filtering,
 * adding slots to the cart, removing one, submitting, paying and coming back to the list. Other
 * tests cover the paths where the menu, the ad list or a location fix fails. Each test signs in
 * first and opens the screen through the overridden open, which feeds it a fix at once. Rows are
 * found by a user label built from the last four digits of the phone number, e.g. 13800000002
 * gives 用户0002. Every network step is awaited with waitFor rather than assumed.
 */
package com.velverix.zhuji.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.amap.api.location.AMapLocationClientOption;
import com.velverix.zhuji.Harness;
import com.velverix.zhuji.R;
import com.velverix.zhuji.util.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdvertisementActivityTest extends Harness {

    /** Runs view animations as a device does (Robolectric's own runner calls the end listener again from cancel()). */
    @Before
    public void realViewAnimations() {
        ShadowView.setUseRealViewAnimations(true);
    }

    @After
    public void robolectricViewAnimations() {
        // The switch is static, so it is put back after each test and later tests run with
        // Robolectric's default.
        ShadowView.setUseRealViewAnimations(false);
    }

    @Test
    public void filtersPicksSlotsEditsCartSubmitsAndPaysTheOrder() throws Exception {
        // me is kept for payOrders; a and b are the user ids that the cart requests must carry.
        String me = signIn("13800000001");
        String a = backend.addUser("13800000002", "123456");
        String b = backend.addUser("13800000003", "123456");
        AdvertisementActivity screen = open(AdvertisementActivity.class);
        ListView list = screen.findViewById(R.id.xlv_advertisement);
        waitFor(() -> row(list, "用户0002") != null && row(list, "用户0003") != null);
        // The list is requested with goods_id 1, and the cart ids checked below carry the same 1
        // as their prefix, e.g. "1_" + a.
        assertEquals("1", backend.lastRequest("adv/advlist").get("goods_id"));
        assertTrue(texts(screen).contains("首页推荐 | 朋友圈广告 | 小编推荐"));

        // 美发 gives no rows, so only the empty-state view shows, and the screen sends industry_id
        // 21 for it.
        filter(screen, "美发");
        waitFor(() -> screen.findViewById(R.id.ll_notData).getVisibility() == View.VISIBLE);
        assertEquals("21", backend.lastRequest("adv/advlist").get("industry_id"));
        // Switching to 中餐 brings user 0002's row back, so the taps below can find it.
        filter(screen, "中餐");
        waitFor(() -> row(list, "用户0002") != null);

        // Each add sends adv/cartadv with that row's user id and raises the badge. After two adds
        // the header summary reads 首页推荐 | 2.
        row(list, "用户0002").findViewById(R.id.iv_item_advertisement_add).performClick();
        waitFor(() -> "1".equals(shown(screen, R.id.tv_advertisement_buy_num)));
        assertEquals(a, backend.lastRequest("adv/cartadv").get("adv_user_id"));
        row(list, "用户0003").findViewById(R.id.iv_item_advertisement_add).performClick();
        waitFor(() -> "2".equals(shown(screen, R.id.tv_advertisement_buy_num)));
        assertTrue(texts(screen).contains("首页推荐 | 2"));

        // The cart opens as a dialog whose list fills asynchronously, hence the wait for b's row
        // before the long-press.
        screen.findViewById(R.id.iv_advertisement_buy).performClick();
        Dialog cart = ShadowDialog.getLatestDialog();
        ListView cartList = cart.findViewById(R.id.lv_dialog_shopping_cart);
        waitFor(() -> row(cartList, "用户0003") != null);
        View bRow = row(cartList, "用户0003");
        // The item long-click listener is called directly with the row's index among the list's
        // children. The btn_right of the dialog it raises confirms the removal, which sends
        // delcart and drops the badge from 2 to 1.
        cartList.getOnItemLongClickListener().onItemLongClick(cartList, bRow, cartList.indexOfChild(bRow), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        waitFor(() -> "1".equals(shown(screen, R.id.tv_advertisement_buy_num)));
        assertEquals("1_" + b, backend.lastRequest("adv/delcart").get("adv_id"));

        cart.findViewById(R.id.btn_dialog_shopping_cart).performClick();
        // A one-element array lets the lambda store the started intent, since a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals("1_" + a, backend.lastRequest("adv/submitcart").get("adv_object"));
        // Only a's slot is left, so the order shows 1 slot at ¥ 10.0.
        ShoppingCartOrderActivity order = open(ShoppingCartOrderActivity.class, started[0]);
        assertEquals("1", text(order, R.id.tv_shopping_cart_order_num));
        assertEquals("¥ 10.0", text(order, R.id.tv_shopping_cart_order_money));

        // PayTask is told to answer resultStatus 9000 for the next payment. The order screen then
        // finishes, and its payorder request carries pay_type 1.
        PayTask.setNextResult(Collections.singletonMap("resultStatus", "9000"));
        order.findViewById(R.id.btn_shopping_cart_order_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_pay).performClick();
        waitFor(order::isFinishing);
        assertEquals("1", backend.lastRequest("adv/payorder").get("pay_type"));
        backend.payOrders(me); // the payment's notice to the server

        // The last list request is kept so the wait can spot a fresh reload by identity rather
        // than by content.
        Map<String, String> before = backend.lastRequest("adv/advlist");
        // Hands the order's result back as the framework would. The list reloads, a's paid slot
        // leaves it and the badge is hidden.
        shadowOf(screen).receiveResult(started[0], shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
        waitFor(() -> backend.lastRequest("adv/advlist") != before && row(list, "用户0002") == null);
        assertNotNull(row(list, "用户0003"));
        assertEquals("", shown(screen, R.id.tv_advertisement_buy_num));
    }

    @Test
    public void unpaidOrderReturnsUnpaidStateAndKeepsSlotsInCart() throws Exception {
        signIn("13800000001");
        backend.addUser("13800000002", "123456");
        AdvertisementActivity screen = open(AdvertisementActivity.class);
        ListView list = screen.findViewById(R.id.xlv_advertisement);
        waitFor(() -> row(list, "用户0002") != null);
        // With an empty cart, buy only toasts and starts nothing.
        screen.findViewById(R.id.btn_buy).performClick();
        assertEquals("你还没有选择一个商品！", ShadowToast.getTextOfLatestToast());

        row(list, "用户0002").findViewById(R.id.iv_item_advertisement_add).performClick();
        waitFor(() -> "1".equals(shown(screen, R.id.tv_advertisement_buy_num)));
        screen.findViewById(R.id.btn_buy).performClick();
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
        ShoppingCartOrderActivity order = open(ShoppingCartOrderActivity.class, started[0]);
        // No PayTask result is set here, so the payment ends with the 支付失败 toast and the order
        // screen stays open.
        order.findViewById(R.id.btn_shopping_cart_order_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_pay).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(order.isFinishing());
        // Backing out answers result code 800 with stateCode 0. Once the list screen receives it,
        // the list reloads and the unpaid slot stays in the cart with the badge still at 1.
        order.findViewById(R.id.iv_back).performClick();
        assertEquals(800, shadowOf(order).getResultCode());
        assertEquals("0", shadowOf(order).getResultIntent().getStringExtra("stateCode"));

        Map<String, String> before = backend.lastRequest("adv/advlist");
        shadowOf(screen).receiveResult(started[0], shadowOf(order).getResultCode(), shadowOf(order).getResultIntent());
        waitFor(() -> backend.lastRequest("adv/advlist") != before && row(list, "用户0002") != null);
        assertEquals("1", shown(screen, R.id.tv_advertisement_buy_num));
    }

    @Test
    public void tapsBeforeTheCartAndMenuArriveAndAFailedMenuEndTheLoading() throws Exception {
        signIn("13800000001");
        // Only the menu request fails. The cart and buy taps below come before any cart data
        // exists and must not crash the screen.
        backend.fail("adv/menu");
        AdvertisementActivity screen = open(AdvertisementActivity.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.iv_advertisement_buy).performClick(); // the cart has not arrived yet
        screen.findViewById(R.id.btn_buy).performClick();
        waitForNetworkError();
        // The failed menu must still dismiss the loading dialog.
        assertFalse(loading.isShowing());

        ListView list = screen.findViewById(R.id.xlv_advertisement);
        // The refresh header and the load-more footer take taps without a menu and settle back to
        // their idle labels.
        find(list, "点击刷新").performClick();
        find(list, "加载更多").performClick();
        assertNotNull(find(list, "点击刷新  最后更新：刚刚"));
        assertNotNull(find(list, "加载更多"));
        // With the menu failed, no ad list request has gone out, not even after a filter is
        // applied.
        filter(screen, "美发");
        assertNull(backend.lastRequest("adv/advlist"));
    }

    @Test
    public void failedAdListEndsLoadingAndRefresh() throws Exception {
        signIn("13800000001");
        backend.fail("adv/advlist");
        AdvertisementActivity screen = open(AdvertisementActivity.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitForNetworkError();
        assertFalse(loading.isShowing());

        ListView list = screen.findViewById(R.id.xlv_advertisement);
        // The failure has set the refresh header to its idle label, and it can be tapped again. It
        // shows 正在刷新... and returns to idle within 5000 ms.
        find(list, "点击刷新  最后更新：刚刚").performClick();
        assertNotNull(find(list, "正在刷新..."));
        waitFor(() -> find(list, "点击刷新  最后更新：刚刚") != null, 5000);
    }

    @Test
    public void locationStartsOnGrantAndAFailedFixIsNotSaved() throws Exception {
        signIn("13800000001");
        // Permission is denied at first, and buildActivity bypasses the overridden open, so no fix
        // is fed. The grant passed to onRequestPermissionsResult with request code 1 must start
        // location on its own.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        AdvertisementActivity screen = Robolectric.buildActivity(AdvertisementActivity.class).setup().get();
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Field option = AdvertisementActivity.class.getDeclaredField("locationOption"); // set as the fix is asked for
        option.setAccessible(true);
        assertTrue(((AMapLocationClientOption) option.get(screen)).isOnceLocation());

        // Even the fix built with 12 lets the list load, but gps_lat is not written, so reading it
        // back returns the default passed in.
        screen.onLocationChanged(fix(12));
        waitFor(() -> backend.lastRequest("adv/advlist") != null);
        assertEquals("", PrefsUtil.getString(app, "gps_lat", ""));
    }

    /**
     * Opens the filter dialog, waits for the industry list to arrive, taps the named industry and
     * confirms with tv_right.
     */
    private void filter(Activity screen, String industry) {
        screen.findViewById(R.id.tv_shaixuan).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView industries = dialog.findViewById(R.id.listview);
        waitFor(() -> find(industries, industry) != null);
        find(industries, industry).performClick();
        dialog.findViewById(R.id.tv_right).performClick();
    }

    /**
     * Every open in these tests passes through here. Only AdvertisementActivity gets the fix, and
     * the order screen is returned untouched.
     */
    @Override
    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        T screen = super.open(type, intent);
        if (screen instanceof AdvertisementActivity) {
            ((AdvertisementActivity) screen).onLocationChanged(fix(0)); // no AMap location service runs here
        }
        return screen;
    }

    /** The text of a view the user sees, "" when it is hidden. */
    private static String shown(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }
}
