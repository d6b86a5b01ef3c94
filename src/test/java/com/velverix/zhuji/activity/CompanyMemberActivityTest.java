/*
 * Robolectric tests for the store member screen and for the shared one-field edit page. The member
 * tests seed the fake backend, open the screen and read its two lists: one for the owner and
 * regular staff, one for temporary staff. A failure test makes the member request fail and checks
 * that the loading dialog closes. The edit page test fills in the intent extras itself and reads
 * back the result code and the "text" extra that the page returns.
 */
package com.velverix.zhuji.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.velverix.zhuji.Harness;
import com.velverix.zhuji.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CompanyMemberActivityTest extends Harness {

    /**
     * Each user is added under the signed-in owner, except the one on the next line, so the counts
     * checked below show that only this store's staff are listed.
     */
    @Test
    public void listsTheStoreStaffOwnerFirstAndTheTemporaryStaffApart() throws Exception {
        String owner = signIn("13800000051");
        backend.addStaff(owner, "13800000052", false);
        backend.addStaff(owner, "13800000053", true);
        backend.addStaff(owner, "13800000056", true);
        // This member is added under a second owner, so neither list may contain it.
        backend.addStaff(backend.addUser("13800000054", "123456"), "13800000055", false); // another store's
        CompanyMemberActivity members = open(CompanyMemberActivity.class);
        ListView staff = members.findViewById(R.id.lv_company_member);
        ListView temporary = members.findViewById(R.id.lv_company_member_temporary);

        // The lists fill after a background load, so the test waits until the staff list has the
        // owner plus one regular member before it checks positions. The owner is found by phone
        // number, while the others carry the backend's "用户" plus last-four-digits name.
        waitFor(() -> staff.getAdapter().getCount() == 2);
        assertEquals(0, position(staff, "13800000051"));
        assertEquals(1, position(staff, "用户0052"));
        assertEquals(2, temporary.getAdapter().getCount());
        assertEquals(0, position(temporary, "用户0053"));
        assertEquals(1, position(temporary, "用户0056"));
    }

    @Test
    public void failedLoadClosesTheLoadingDialogAndSaysSo() throws Exception {
        signIn("13800000057");
        // Only the member request fails, so the screen opens normally and then has to deal with
        // the error.
        backend.fail("auth/storeuser");
        open(CompanyMemberActivity.class);
        waitForNetworkError();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // The generic page the other screens open.

    @Test
    public void editTextPageCutsAtMaxRefusesEmptyAndReturnsTheText() {
        Intent intent = new Intent(app, PublicEditTextActivity.class) // as InformationActivity opens it for the intro
                .putExtra("title", "自我介绍").putExtra("resultCode", "2").putExtra("maxNum", "500")
                .putExtra("textIsNull", "0").putExtra("hint", "请输入自我介绍").putExtra("content", "老介绍");
        PublicEditTextActivity page = open(PublicEditTextActivity.class, intent);
        EditText content = (EditText) page.findViewById(R.id.et_public_edittext_content);
        assertEquals("老介绍", content.getText().toString());

        // This builds 501 copies of '字' by replacing the NUL chars of a fresh char array, one more
        // than the maxNum extra of "500" allows, so the field must cut it to 500.
        content.setText(new String(new char[501]).replace('\0', '字'));
        assertEquals(500, content.length());
        // A blank of two spaces counts as empty here, so the page refuses it with a toast and
        // stays open.
        content.setText("  ");
        page.findViewById(R.id.tv_public_edittext_ok).performClick();
        assertEquals("输入内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        content.setText("新的自我介绍");
        page.findViewById(R.id.tv_public_edittext_ok).performClick();
        assertTrue(page.isFinishing());
        // The "resultCode" extra of "2" comes back as activity result code 2, and the text comes
        // back under the "text" extra.
        assertEquals(2, shadowOf(page).getResultCode());
        assertEquals("新的自我介绍", shadowOf(page).getResultIntent().getStringExtra("text"));
    }
}
