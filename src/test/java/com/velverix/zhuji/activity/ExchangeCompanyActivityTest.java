/*
 * Robolectric tests for the company edit screen and its photo dialog against the fake backend. One
 * path starts on the company web page, edits the store, saves, and hands the result back so the
 * page reloads. Others drive the photo grid: pick an image, upload it, make it the default, delete
 * the former default. Failure paths make the upload or the store load fail, and the last test
 * repeats the upload under a German locale.
 */
package com.velverix.zhuji.activity;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.velverix.zhuji.Harness;
import com.velverix.zhuji.R;
import com.velverix.zhuji.bean.me.CompanyExchangeDataListBean;
import com.velverix.zhuji.view.dialog.ExchangePhotoDialog;
import com.view.imagepicker.bean.ImageItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExchangeCompanyActivityTest extends Harness {

    @Test
    public void editsCompanyFromCompanyPageAndReloadsIt() throws Exception {
        String userId = signIn("13800000023");
        // The page's edit button starts the edit screen for a result. The request intent is kept
        // so the edit screen's result can be handed back to this page at the end.
        Intent pageIntent = new Intent(app, CompanyDetailWebViewActivity.class)
                .putExtra("url", "https://hybrid.app.example/#/ten?userid=" + userId).putExtra("title", "企业信息");
        CompanyDetailWebViewActivity page = open(CompanyDetailWebViewActivity.class, pageIntent);
        page.findViewById(R.id.tv_company_detail_edit).performClick();
        Intent request = shadowOf(page).peekNextStartedActivityForResult().intent;
        ExchangeCompanyActivity edit = (ExchangeCompanyActivity) follow();
        // The form fills in the background from the seeded store, whose name is the user's
        // nickname plus "的小店". The test waits for it before it edits.
        waitFor(() -> text(edit, R.id.et_register_company_companyname).equals("用户0023的小店"));
        assertEquals("中餐", text(edit, R.id.tv_register_company_industry));
        assertEquals("天河路1号", text(edit, R.id.et_register_company_address));

        ((EditText) edit.findViewById(R.id.et_register_company_companyname)).setText("老王烧烤");
        ((EditText) edit.findViewById(R.id.et_register_company_details)).setText("夜宵到凌晨两点");
        // btn_next saves the form, and the screen finishing is taken as the end of the save.
        edit.findViewById(R.id.btn_next).performClick();
        waitFor(edit::isFinishing);

        Map<String, String> sent = backend.lastRequest("auth/editstore");
        assertEquals("老王烧烤", sent.get("store_name"));
        // Only name and details were edited, so the loaded industry, area and address must be
        // carried into the save request unchanged.
        assertEquals("11", sent.get("industry_id"));
        assertEquals("440106", sent.get("area_id"));
        assertEquals("天河路1号", sent.get("address"));
        assertEquals("夜宵到凌晨两点", sent.get("details"));
        assertEquals(1, shadowOf(edit).getResultCode());
        WebView web = (WebView) page.findViewById(R.id.webview);
        // Handing the edit screen's result code 1 back to the page must reload its WebView exactly
        // once.
        shadowOf(page).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void failedUploadOrLoadSaysSoAndNeitherPhotosNorSavingWithARegionCrash() throws Exception {
        signIn("13800000025");
        // First part: the photo upload fails. The store still loads, so the form is filled before
        // the picked image arrives.
        backend.fail("auth/addedimage");
        ExchangeCompanyActivity edit = open(ExchangeCompanyActivity.class);
        waitFor(() -> !text(edit, R.id.et_register_company_companyname).isEmpty());
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(new ImageItem(savePicture("shop.png").getPath()));
        // This calls onActivityResult directly with request code 100 and result code 1004. The
        // picked items go under "extra_result_items", as the picker returns them.
        edit.onActivityResult(100, 1004, new Intent().putExtra("extra_result_items", picked));
        waitForNetworkError();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowToast.reset();
        // Second part: the store load fails. The form stays blank, and the photo button and the
        // save path must not crash.
        backend.fail("auth/querystore");
        ExchangeCompanyActivity blank = open(ExchangeCompanyActivity.class);
        waitForNetworkError();
        blank.findViewById(R.id.iv_register_headpic).performClick();
        type(blank, R.id.et_register_company_companyname, "老王烧烤");
        blank.findViewById(R.id.rl_register_company_industry).performClick();
        Dialog industries = ShadowDialog.getLatestDialog();
        AdapterView<?> groups = industries.findViewById(R.id.listview);
        // The industry dialog is two-level. The group row for 餐饮美食 is built, its "中餐" child is
        // clicked, and tv_right confirms the choice.
        find(groups.getAdapter().getView(position(groups, "餐饮美食"), null, groups), "中餐").performClick();
        industries.findViewById(R.id.tv_right).performClick();
        blank.findViewById(R.id.rl_register_company_city).performClick();
        // Each pick replaces the dialog's list with the next level (province, then city, then
        // district), so the latest dialog is looked up again for every click.
        clickItem(ShadowDialog.getLatestDialog().findViewById(R.id.listview), "广东省");
        clickItem(ShadowDialog.getLatestDialog().findViewById(R.id.listview), "广州市");
        clickItem(ShadowDialog.getLatestDialog().findViewById(R.id.listview), "天河区");
        type(blank, R.id.et_register_company_address, "天河路1号");
        type(blank, R.id.et_register_company_details, "夜宵");
        blank.findViewById(R.id.btn_next).performClick();
        // Even with every field filled in, no save request may go out after the failed load.
        assertNull(backend.lastRequest("auth/editstore"));
    }

    @Test
    public void addsPhotoMakesItDefaultAndDeletesTheOldOne() throws Exception {
        signIn("13800000024");
        ExchangeCompanyActivity edit = open(ExchangeCompanyActivity.class);
        waitFor(() -> !text(edit, R.id.et_register_company_companyname).isEmpty());
        edit.findViewById(R.id.iv_register_headpic).performClick();
        Dialog photos = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) photos.findViewById(R.id.gv_dialog_select_photo);
        assertEquals(1, grid.getAdapter().getCount()); // the default photo is on top; the grid holds the "add" cell

        File picture = savePicture("shop.png");
        // With no photos yet, position 0 is the "add" cell, so this click opens the image picker.
        grid.performItemClick(null, 0, 0);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals("com.view.imagepicker.ui.ImageGridActivity", pick.getComponent().getClassName());
        ArrayList<ImageItem> picked = new ArrayList<>();
        picked.add(new ImageItem(picture.getPath()));
        shadowOf(edit).receiveResult(pick, 1004, new Intent().putExtra("extra_result_items", picked));
        // Once the upload finishes, the grid holds the new photo at index 0 plus the "add" cell.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        // The uploaded file goes out as pic[0] and keeps its .png name.
        assertTrue(backend.lastRequest("auth/addedimage").get("pic[0]").endsWith(".png"));

        CompanyExchangeDataListBean added = (CompanyExchangeDataListBean) grid.getAdapter().getItem(0);
        // Tapping the photo opens an action dialog, and tv_dialog_see_photo is the action that
        // makes it the default.
        grid.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_see_photo).performClick();
        waitFor(() -> "设置成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(added.att_id, backend.lastRequest("auth/defaultimage").get("att_id"));
        // Once it is the default, the new photo leaves the grid for the top slot, so index 0 now
        // holds the former default.
        CompanyExchangeDataListBean old = (CompanyExchangeDataListBean) grid.getAdapter().getItem(0);
        assertNotEquals(added.att_id, old.att_id);

        // The close icon on cell 0 deletes the former default. The grid then shrinks back to the
        // "add" cell alone, and the delete request carries that photo's att_id.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_dialog_item_select_ptoto_close).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals(old.att_id, backend.lastRequest("auth/delimage").get("att_id"));
    }

    @Test
    public void photoDialogTakesPhotosOfWhichNoneIsTheDefault() throws Exception {
        signIn("13800000025");
        // The dialog is built directly, with null as its second argument, and fed one photo whose
        // is_default is "0".
        ExchangePhotoDialog dialog = new ExchangePhotoDialog(open(ExchangeCompanyActivity.class), null);
        CompanyExchangeDataListBean photo = new CompanyExchangeDataListBean();
        photo.obj_url = "https://api.service.example/shop.png";
        photo.is_default = "0";
        dialog.setPhotos(Arrays.asList(photo));
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_dialog_select_photo);
        assertEquals(2, grid.getAdapter().getCount()); // the photo and the "add" cell
    }

    @Test
    public void pickedPhotoIsUploadedWhereNumbersHaveDecimalCommas() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale writes decimal numbers with commas, and the pick-and-upload path must
        // still work under it.
        Locale.setDefault(Locale.GERMANY);
        try {
            signIn("13800000026");
            ExchangeCompanyActivity edit = open(ExchangeCompanyActivity.class);
            waitFor(() -> !text(edit, R.id.et_register_company_companyname).isEmpty());
            edit.findViewById(R.id.iv_register_headpic).performClick();
            GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_dialog_select_photo);
            grid.performItemClick(null, 0, 0);
            ArrayList<ImageItem> picked = new ArrayList<>();
            picked.add(new ImageItem(savePicture("shop.png").getPath()));
            shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, 1004,
                    new Intent().putExtra("extra_result_items", picked));
            // This waits up to 5000 instead of the default.
            waitFor(() -> grid.getAdapter().getCount() == 2, 5000);
        } finally {
            // The default locale is process-wide, so it is restored even if the test fails, to
            // keep it from leaking into later tests.
            Locale.setDefault(locale);
        }
    }
}
