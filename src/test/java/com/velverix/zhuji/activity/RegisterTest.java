/*
 * Robolectric tests for sign-up. A new phone number goes from the launch screen through SMS log-in
 * into three registration steps, each posting to `auth/binding` with skip "u", "c" or "s", and
 * ends on the home screen. A restarted process then opens that home screen directly. The first
 * test also blocks photo saving once by putting a file where the photo folder should be, then
 * checks the permission toast and that a second tap succeeds. The second test checks that both a
 * refused answer and a failed request close the service step's loading dialog.
 */
package com.velverix.zhuji.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velverix.zhuji.Harness;
import com.velverix.zhuji.R;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.PrefsUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegisterTest extends Harness {

    @Test
    public void newPhoneRegistersInThreeStepsThenNextStartOpensMain() throws Exception {
        // Two gallery pictures: index 0 becomes the avatar, and indices 0 and 1 become the store
        // photos.
        savePicture("a.png", Color.RED);
        savePicture("b.png", Color.BLUE);
        // The launcher intent opens the guide as a real app start; it is reused after the restart.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(GuideActivity.class, launch);
        Activity login = follow();
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.et_login_monbile, "13900000021");
        login.findViewById(R.id.tv_login_send_code).performClick();
        // The countdown label shows once the code request has gone out.
        waitFor(() -> ((TextView) login.findViewById(R.id.tv_login_send_code)).getText().toString().startsWith("倒计时("));
        // Types the code the backend generated for this phone.
        type(login, R.id.et_login_pwd, backend.smsCode("13900000021"));
        login.findViewById(R.id.btn_login).performClick();

        // step 1: avatar picked and cropped, nickname, sex, intro
        Activity info = follow();
        assertTrue(info instanceof RegisterInformationActivity);
        ImageView avatar = info.findViewById(R.id.iv_register_info_add_headpic);
        // The placeholder is kept so the wait can tell when the picked and cropped avatar replaces
        // it.
        Drawable placeholder = avatar.getDrawable();
        avatar.performClick();
        pick(info, 0);
        waitFor(() -> avatar.getDrawable() != placeholder);
        type(info, R.id.et_register_info_username, "小王");
        // The woman option is sent as user_sex "2".
        info.findViewById(R.id.ll_register_info_sex_woman).performClick();
        type(info, R.id.et_register_information_details, "开店十年");
        info.findViewById(R.id.btn_register_info).performClick();

        Activity company = follow();
        assertTrue(company instanceof RegisterCompanyActivity);
        // Idling past the timeout must not raise the timeout toast, so the finished step 1 request
        // must not still trigger its timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // past step 1's 60 s request timeout
        assertNotEquals("请求超时，请检查网络！", ShadowToast.getTextOfLatestToast());
        Map<String, String> sent = backend.lastRequest("auth/binding");
        assertEquals("u", sent.get("skip"));
        assertEquals("13900000021", sent.get("phone_num"));
        assertEquals("小王", sent.get("nickname"));
        assertEquals("2", sent.get("user_sex"));
        assertEquals("开店十年", sent.get("intro"));
        assertTrue(sent.containsKey("avatar_head"));

        // step 2: two photos, name, industry, region, address, details
        company.findViewById(R.id.rl_register_pic).performClick();
        // Two picks give exactly pic[0] and pic[1] in the step 2 request.
        pick(company, 0, 1);
        inDialog(R.id.btn_dialog_select_photo_ok).performClick();
        type(company, R.id.et_register_company_companyname, "小王面馆");
        company.findViewById(R.id.rl_register_company_industry).performClick();
        Dialog industries = ShadowDialog.getLatestDialog();
        // Finds the 中餐 entry inside the 餐饮美食 row; it is sent as industry_id "11".
        find(itemView(industries.findViewById(R.id.listview), "餐饮美食"), "中餐").performClick();
        industries.findViewById(R.id.tv_right).performClick();
        company.findViewById(R.id.rl_register_company_city).performClick();
        // Each choice replaces the list with the next level (province, city, district), so the
        // latest dialog is read again each time; the district is sent as area_id "440106".
        clickItem(ShadowDialog.getLatestDialog().findViewById(R.id.listview), "广东省");
        clickItem(ShadowDialog.getLatestDialog().findViewById(R.id.listview), "广州市");
        clickItem(ShadowDialog.getLatestDialog().findViewById(R.id.listview), "天河区");
        assertEquals("广东省广州市天河区", ((TextView) company.findViewById(R.id.tv_register_company_cityName)).getText().toString());
        type(company, R.id.et_register_company_address, "体育西路8号");
        type(company, R.id.et_register_company_details, "手工拉面");
        File folder = new File(Environment.getExternalStorageDirectory(), "zhuji"); // where the photos are saved
        // The folder is moved aside and a plain file is created at its path, so saving photos
        // fails; the assertion ensures the setup itself worked.
        assertTrue(folder.renameTo(new File(folder.getPath() + "_kept")) && folder.createNewFile()); // saving fails
        company.findViewById(R.id.btn_register_company).performClick();
        assertEquals("请开启读写权限！", ShadowToast.getTextOfLatestToast());
        // Removes the blocking file before the second tap.
        assertTrue(folder.delete()); // the user taps again
        company.findViewById(R.id.btn_register_company).performClick();

        Activity services = follow();
        assertTrue(services instanceof RegisterLiuMenActivity);
        sent = backend.lastRequest("auth/binding");
        assertEquals("c", sent.get("skip"));
        assertEquals("小王面馆", sent.get("store_name"));
        assertEquals("11", sent.get("industry_id"));
        assertEquals("440106", sent.get("area_id"));
        assertEquals("体育西路8号", sent.get("address"));
        assertEquals("手工拉面", sent.get("details"));
        assertTrue(sent.containsKey("pic[0]") && sent.containsKey("pic[1]") && !sent.containsKey("pic[2]"));

        // step 3: a listed service tag and an own one
        find(services.findViewById(R.id.flowlayout), "停车位").performClick();
        type(services, R.id.et_register_liumen_name, "上门维修");
        services.findViewById(R.id.tv_register_liumen_add).performClick();
        services.findViewById(R.id.btn_register_liumen).performClick();

        assertTrue(follow() instanceof MainActivity);
        sent = backend.lastRequest("auth/binding");
        assertEquals("s", sent.get("skip"));
        // The own tag comes first in the JSON array, ahead of the listed one.
        assertEquals("[\"上门维修\",\"停车位\"]", sent.get("service_name"));

        // the next start of the app reads the kept log-in and opens the home screen
        restartProcess();
        open(GuideActivity.class, launch);
        assertTrue(follow() instanceof MainActivity);
    }

    @Test
    public void failedServiceStepClosesTheLoadingDialog() throws Exception {
        String userId = signIn("13900000022");
        // The service step opened directly with the extras it reads, for a user already signed in.
        Intent intent = new Intent(app, RegisterLiuMenActivity.class).putExtra("user_id", userId).putExtra("phoneStr", "13900000022");
        Activity services = open(RegisterLiuMenActivity.class, intent);
        find(services.findViewById(R.id.flowlayout), "停车位").performClick();

        services.findViewById(R.id.btn_register_liumen).performClick(); // this user has registered already
        // The backend refuses a user who has already registered; the toast must show and the
        // loading dialog must close.
        waitFor(() -> "您已完成注册".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        backend.fail("auth/binding");
        services.findViewById(R.id.btn_register_liumen).performClick();
        waitForNetworkError();
        // A failed request must close the loading dialog as well.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The adapter's view of the item showing the text. */
    private static View itemView(AdapterView<?> list, String text) {
        // Renders a fresh view for the item's position rather than the on-screen child.
        return list.getAdapter().getView(position(list, text), null, list);
    }
}
