/*
 * Robolectric tests for publishing an ad. A bought and paid ad slot is chosen in
 * `ReleaseAdvertisementListActivity`, whose started intent opens `ReleaseAdvertisementActivity`.
 * There a picture, title, details, a customer tag and a prize from `PrizeListActivity` are filled
 * in before `resources/addres` is posted. Results are passed back by hand with `receiveResult`:
 * 802 carries the prize choice, and the form's result code lets the slot list finish. Other tests
 * cover an unpaid slot, a missing prize or picture, resending after a failed post, single
 * selection among prizes, and failed loads that must end the loading dialog.
 */
package com.velverix.zhuji.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.velverix.zhuji.Harness;
import com.velverix.zhuji.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReleaseAdvertisementTest extends Harness {

    @Test
    public void publishesAdOnPaidSlotWithPictureTagAndPrize() throws Exception {
        String me = signIn("13800000001");
        // The slot is bought but only listed once `payOrders` pays it; the next test skips paying
        // and gets the empty view.
        buySlot(me, backend.addUser("13800000002", "123456"));
        backend.payOrders(me);
        ReleaseAdvertisementListActivity slots = open(ReleaseAdvertisementListActivity.class);
        ListView list = slots.findViewById(R.id.xlv_advertisement);
        waitFor(() -> find(list, "用户0002") != null);
        // The slot list asks for goods_id "1".
        assertEquals("1", backend.lastRequest("adv/releaselist").get("goods_id"));
        // Ticks the select icon inside the listed slot's row.
        find(list, v -> v.getId() == R.id.iv_item_release_adv_select).performClick();
        slots.findViewById(R.id.btn_release_adv_list).performClick();
        // The form is opened from the intent the list started, so it gets that intent's extras,
        // such as the ad type shown as 首页推荐.
        Intent toForm = shadowOf(slots).getNextStartedActivity();
        ReleaseAdvertisementActivity form = open(ReleaseAdvertisementActivity.class, toForm);
        assertTrue(texts(form).contains("首页推荐"));

        pickPicture(form);
        ((EditText) form.findViewById(R.id.et_release_adv_username)).setText("开业大酬宾");
        ((EditText) form.findViewById(R.id.et_release_adv_detail)).setText("全场八折");
        form.findViewById(R.id.rl_release_adv_label).performClick();
        Dialog labels = ShadowDialog.getLatestDialog();
        // The tag is picked inside the dialog and confirmed with `tv_right`; the form then counts
        // one tag.
        find(labels.getWindow().getDecorView(), "新店开业").performClick();
        labels.findViewById(R.id.tv_right).performClick();
        assertTrue(texts(form).contains("已选择1个客户标签"));

        form.findViewById(R.id.rl_release_adv_prize).performClick();
        Intent toPrizes = shadowOf(form).getNextStartedActivity();
        PrizeListActivity prizes = open(PrizeListActivity.class, toPrizes);
        ListView prizeList = prizes.findViewById(R.id.lv_prize);
        waitFor(() -> find(prizeList, "咖啡券") != null);
        View coffee = row(prizeList, "咖啡券");
        // The item click selects the prize first, then the quantity field of that row is set to 3.
        prizeList.performItemClick(coffee, prizeList.indexOfChild(coffee), 0);
        ((EditText) coffee.findViewById(R.id.et_item_prize_list_num)).setText("3");
        prizes.findViewById(R.id.btn_next).performClick();
        // The prize list reports 802, and that result and its intent are fed back to the form.
        assertEquals(802, shadowOf(prizes).getResultCode());
        shadowOf(form).receiveResult(toPrizes, 802, shadowOf(prizes).getResultIntent());
        assertTrue(texts(form).contains("咖啡券 | 共3个"));

        form.findViewById(R.id.tv_release_adv_goto).performClick();
        // The form finishes after a successful post.
        waitFor(form::isFinishing);
        Map<String, String> sent = backend.lastRequest("resources/addres");
        assertEquals("开业大酬宾", sent.get("res_name"));
        assertEquals("全场八折", sent.get("res_details"));
        // The chosen tag, prize and quantity are sent as "1", "2" and "3", and the uploaded
        // picture's name ends in .png.
        assertEquals("1", sent.get("tag_id"));
        assertEquals("2", sent.get("prize_id"));
        assertEquals("3", sent.get("prize_num"));
        assertTrue(sent.get("pic").endsWith(".png"));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The form's result code is delivered to the slot list, which must then finish.
        shadowOf(slots).receiveResult(toForm, shadowOf(form).getResultCode(), null);
        assertTrue(slots.isFinishing());
    }

    @Test
    public void unpaidSlotsCannotBePublishedAndTheFormNeedsAPrize() throws Exception {
        String me = signIn("13800000001");
        buySlot(me, backend.addUser("13800000002", "123456"));
        ReleaseAdvertisementListActivity slots = open(ReleaseAdvertisementListActivity.class);
        // Without payment the list request returns no slot, so the empty view shows.
        waitFor(() -> backend.lastRequest("adv/releaselist") != null
                && slots.findViewById(R.id.ll_notData).getVisibility() == View.VISIBLE);
        slots.findViewById(R.id.btn_release_adv_list).performClick();
        assertEquals("请选择需要发布的广告", ShadowToast.getTextOfLatestToast());
        // Nothing selected, so no form is started.
        assertNull(shadowOf(slots).getNextStartedActivity());

        // Opened directly with only the type extra; with a title but no prize, sending is refused
        // before any request.
        ReleaseAdvertisementActivity form = open(ReleaseAdvertisementActivity.class,
                new Intent(app, ReleaseAdvertisementActivity.class).putExtra("types", "首页推荐"));
        ((EditText) form.findViewById(R.id.et_release_adv_username)).setText("开业大酬宾");
        form.findViewById(R.id.tv_release_adv_goto).performClick();
        assertEquals("请设置奖品！", ShadowToast.getTextOfLatestToast());
        assertNull(backend.lastRequest("resources/addres"));
    }

    @Test
    public void formNeedsAPictureAndCanBeSentAgainAfterAFailure() throws Exception {
        signIn("13800000001");
        // The post fails from the start, so the first send below is answered with an error.
        backend.fail("resources/addres");
        ReleaseAdvertisementActivity form = open(ReleaseAdvertisementActivity.class,
                new Intent(app, ReleaseAdvertisementActivity.class).putExtra("types", "首页推荐").putExtra("json", "[]"));
        ((EditText) form.findViewById(R.id.et_release_adv_username)).setText("开业大酬宾");
        ((EditText) form.findViewById(R.id.et_release_adv_detail)).setText("全场八折");
        form.findViewById(R.id.rl_release_adv_label).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "新店开业").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        form.findViewById(R.id.rl_release_adv_prize).performClick();
        // A prize result is fed back directly, with the same extras the prize list sets.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), 802,
                new Intent().putExtra("prize_id", "2").putExtra("prize_name", "咖啡券").putExtra("prize_num", "3"));
        form.findViewById(R.id.tv_release_adv_goto).performClick();
        // Every field but the picture is set, so the picture check is the one that refuses.
        assertEquals("请上传广告图片！", ShadowToast.getTextOfLatestToast());

        pickPicture(form);
        View send = form.findViewById(R.id.tv_release_adv_goto);
        send.performClick();
        // After the failure the send button must be enabled again.
        waitFor(() -> backend.lastRequest("resources/addres") != null && send.isEnabled());
        Map<String, String> first = backend.lastRequest("resources/addres");
        send.performClick();
        // A new request map (a different reference from `first`) shows a second post was made.
        waitFor(() -> backend.lastRequest("resources/addres") != first, 5000);
    }

    @Test
    public void oneSelectedPrizeAndFailedListsEndTheLoading() throws Exception {
        String me = signIn("13800000001");
        PrizeListActivity prizes = open(PrizeListActivity.class);
        ListView prizeList = prizes.findViewById(R.id.lv_prize);
        waitFor(() -> row(prizeList, "咖啡券") != null && row(prizeList, "电影票") != null);
        // Clicking 电影票, then 咖啡券, then 电影票 again, idling after each click, must leave only 电影票
        // selected, which is sent as prize_id "1".
        for (String name : new String[]{"电影票", "咖啡券", "电影票"}) {
            View prize = row(prizeList, name);
            prizeList.performItemClick(prize, prizeList.indexOfChild(prize), 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, row(prizeList, "咖啡券").findViewById(R.id.ll_item_prize_list_show).getVisibility());
        ((EditText) row(prizeList, "电影票").findViewById(R.id.et_item_prize_list_num)).setText("2");
        prizes.findViewById(R.id.btn_next).performClick();
        assertEquals("1", shadowOf(prizes).getResultIntent().getStringExtra("prize_id"));

        backend.fail("adv/prize");
        // A failing prize load; the loading dialog is captured right after opening.
        open(PrizeListActivity.class);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitForNetworkError();
        assertFalse(loading.isShowing());

        buySlot(me, backend.addUser("13800000002", "123456"));
        backend.payOrders(me);
        // Only the slot list request fails; the goods list still loads more than one kind, and
        // clicking 朋友圈广告 starts the failing request.
        backend.fail("adv/releaselist");
        ReleaseAdvertisementListActivity slots = open(ReleaseAdvertisementListActivity.class);
        ListView goods = slots.findViewById(R.id.lv_advertisement_select);
        waitFor(() -> goods.getAdapter().getCount() > 1);
        clickItem(goods, "朋友圈广告");
        Dialog listLoading = ShadowDialog.getLatestDialog();
        waitFor(() -> !listLoading.isShowing(), 5000);
    }

    /** The user picks one picture from the phone's gallery (the picker) and keeps it as the main picture. */
    private void pickPicture(ReleaseAdvertisementActivity form) throws Exception {
        // Saves a picture, opens the picker from the add button, picks index 0 and confirms in the
        // photo dialog.
        savePicture("shop.png");
        form.findViewById(R.id.rl_release_adv_add_pic).performClick();
        pick(form, 0);
        inDialog(R.id.btn_dialog_select_photo_ok).performClick();
    }

    private static void buySlot(String userId, String owner) throws Exception {
        // Slot "1_" + owner is put in the cart and then submitted as one order.
        post("adv/cartadv", "user_id", userId, "adv_id", "1_" + owner);
        post("adv/submitcart", "user_id", userId, "adv_object", "1_" + owner);
    }
}
