package com.velverix.zhuji.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velverix.zhuji.Harness;
import com.velverix.zhuji.R;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReleaseAdvertisementTest extends Harness {

    @Test
    public void publishesAdOnPaidSlotWithPictureTagAndPrize() throws Exception {
        String me = signIn("13800000001");
        buySlot(me, backend.addUser("13800000002", "123456"));
        backend.payOrders(me);
        ReleaseAdvertisementListActivity slots = open(ReleaseAdvertisementListActivity.class);
        ListView list = slots.findViewById(R.id.xlv_advertisement);
        waitFor(() -> find(list, text("用户0002")) != null);
        assertEquals("1", backend.lastRequest("adv/releaselist").get("goods_id"));
        find(list, v -> v.getId() == R.id.iv_item_release_adv_select).performClick();
        slots.findViewById(R.id.btn_release_adv_list).performClick();
        Intent toForm = shadowOf(slots).getNextStartedActivity();
        ReleaseAdvertisementActivity form = open(ReleaseAdvertisementActivity.class, toForm);
        assertTrue(texts(form).contains("首页推荐"));

        pickPicture(form);
        ((EditText) form.findViewById(R.id.et_release_adv_username)).setText("开业大酬宾");
        ((EditText) form.findViewById(R.id.et_release_adv_detail)).setText("全场八折");
        form.findViewById(R.id.rl_release_adv_label).performClick();
        Dialog labels = ShadowDialog.getLatestDialog();
        find(labels.getWindow().getDecorView(), text("新店开业")).performClick();
        labels.findViewById(R.id.tv_right).performClick();
        assertTrue(texts(form).contains("已选择1个客户标签"));

        form.findViewById(R.id.rl_release_adv_prize).performClick();
        Intent toPrizes = shadowOf(form).getNextStartedActivity();
        PrizeListActivity prizes = open(PrizeListActivity.class, toPrizes);
        ListView prizeList = prizes.findViewById(R.id.lv_prize);
        waitFor(() -> find(prizeList, text("咖啡券")) != null);
        View coffee = row(prizeList, "咖啡券");
        prizeList.performItemClick(coffee, prizeList.indexOfChild(coffee), 0);
        ((EditText) coffee.findViewById(R.id.et_item_prize_list_num)).setText("3");
        prizes.findViewById(R.id.btn_next).performClick();
        assertEquals(802, shadowOf(prizes).getResultCode());
        shadowOf(form).receiveResult(toPrizes, 802, shadowOf(prizes).getResultIntent());
        assertTrue(texts(form).contains("咖啡券 | 共3个"));

        form.findViewById(R.id.tv_release_adv_goto).performClick();
        waitFor(form::isFinishing);
        Map<String, String> sent = backend.lastRequest("resources/addres");
        assertEquals("开业大酬宾", sent.get("res_name"));
        assertEquals("全场八折", sent.get("res_details"));
        assertEquals("1", sent.get("tag_id"));
        assertEquals("2", sent.get("prize_id"));
        assertEquals("3", sent.get("prize_num"));
        assertTrue(sent.get("pic").endsWith(".png"));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        shadowOf(slots).receiveResult(toForm, shadowOf(form).getResultCode(), null);
        assertTrue(slots.isFinishing());
    }

    @Test
    public void unpaidSlotsCannotBePublishedAndTheFormNeedsAPrize() throws Exception {
        String me = signIn("13800000001");
        buySlot(me, backend.addUser("13800000002", "123456"));
        ReleaseAdvertisementListActivity slots = open(ReleaseAdvertisementListActivity.class);
        waitFor(() -> backend.lastRequest("adv/releaselist") != null
                && slots.findViewById(R.id.ll_notData).getVisibility() == View.VISIBLE);
        slots.findViewById(R.id.btn_release_adv_list).performClick();
        assertEquals("请选择需要发布的广告", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(slots).getNextStartedActivity());

        ReleaseAdvertisementActivity form = open(ReleaseAdvertisementActivity.class,
                new Intent(app, ReleaseAdvertisementActivity.class).putExtra("types", "首页推荐"));
        ((EditText) form.findViewById(R.id.et_release_adv_username)).setText("开业大酬宾");
        form.findViewById(R.id.tv_release_adv_goto).performClick();
        assertEquals("请设置奖品！", ShadowToast.getTextOfLatestToast());
        assertNull(backend.lastRequest("resources/addres"));
    }

    /** The user picks one picture from the phone's gallery (the picker) and keeps it as the main picture. */
    private void pickPicture(ReleaseAdvertisementActivity form) throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dcim, "shop.png"))) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        form.findViewById(R.id.rl_release_adv_add_pic).performClick();
        Intent toPicker = shadowOf(form).getNextStartedActivity();
        Activity picker = open(Class.forName(toPicker.getComponent().getClassName()).asSubclass(Activity.class), toPicker);
        View root = picker.getWindow().getDecorView();
        ((GridView) find(root, v -> v instanceof GridView)).performItemClick(null, 0, 0);
        find(root, v -> v instanceof Button && ((Button) v).getText().toString().startsWith("完成")).performClick();
        shadowOf(form).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_select_photo_ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_select_photo_ok).performClick();
    }

    private static void buySlot(String userId, String owner) throws Exception {
        post(userId, "adv/cartadv", "adv_id", "1_" + owner);
        post(userId, "adv/submitcart", "adv_object", "1_" + owner);
    }

    private static void post(String userId, String path, String key, String value) throws Exception {
        Request request = new Request.Builder().url("https://api.service.example/" + path)
                .post(new FormBody.Builder().add("user_id", userId).add(key, value).build()).build();
        try (Response response = OkHttpUtils.getClient().newCall(request).execute()) {
            assertTrue(response.body().string().contains("\"code\":200"));
        }
    }

    /** The list row showing this text, as laid out on screen. */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text(text)) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static Predicate<View> text(String text) {
        return v -> v instanceof TextView && text.contentEquals(((TextView) v).getText());
    }

    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
