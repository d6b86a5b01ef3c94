package com.velverix.zhuji.view.dialog;

import android.app.Dialog;
import android.widget.TextView;

import com.velverix.zhuji.Harness;
import com.velverix.zhuji.R;
import com.velverix.zhuji.activity.ExchangeCompanyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class AddressSelectDialogTest extends Harness {

    /** Taps the row showing this name in the newest list dialog; returns that dialog. */
    private static Dialog choose(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        clickItem(dialog.findViewById(R.id.listview), name);
        return dialog;
    }

    @Test
    public void provinceThenCityThenDistrictSetsTheRegionSentToTheServer() throws Exception {
        signIn("13800000061");
        ExchangeCompanyActivity edit = open(ExchangeCompanyActivity.class);
        TextView city = (TextView) edit.findViewById(R.id.tv_register_company_cityName);
        waitFor(() -> city.getText().length() > 0);

        edit.findViewById(R.id.rl_register_company_city).performClick();
        Dialog provinces = choose("广东省");
        Dialog cities = choose("深圳市");
        Dialog districts = choose("南山区");

        assertFalse(provinces.isShowing() || cities.isShowing() || districts.isShowing());
        assertEquals("广东省深圳市南山区", city.getText().toString());
        edit.findViewById(R.id.btn_next).performClick();
        waitFor(edit::isFinishing);
        assertEquals("440305", backend.lastRequest("auth/editstore").get("area_id"));
    }
}
