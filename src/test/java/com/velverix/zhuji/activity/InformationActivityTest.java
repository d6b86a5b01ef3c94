/*
 * Robolectric tests for the profile screen. One test changes the avatar through the picker, the
 * nickname through the shared edit page and the sex through a dialog. It then saves and checks the
 * user/updateuser request. The other makes the profile load fail and checks that the loading
 * dialog closes and the identity check starts nothing.
 */
package com.velverix.zhuji.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.velverix.zhuji.Harness;
import com.velverix.zhuji.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class InformationActivityTest extends Harness {

    @Test
    public void editedAvatarNicknameAndSexReachTheServer() throws Exception {
        signIn("13800000002");
        // The picture is saved first so the picker has an image at index 0 to return.
        savePicture("avatar.png");
        InformationActivity info = open(InformationActivity.class);
        TextView nickname = info.findViewById(R.id.tv_information_nickname);
        TextView ok = info.findViewById(R.id.tv_information_ok);
        // The nickname loads in the background, and editing before it arrives could be overwritten
        // by the load.
        waitFor(() -> nickname.getText().toString().equals("用户0002"));

        // avatar from the picker (cropped), decoded in the background
        info.findViewById(R.id.iv_information_headpic).performClick();
        pick(info, 0);
        // The ok button's text turning white is taken as the sign that the decoded avatar has
        // arrived and there is a change to save.
        waitFor(() -> ok.getCurrentTextColor() == Color.WHITE);

        // nickname on the shared edit page
        info.findViewById(R.id.rl_infomation_nickname).performClick();
        Activity edit = follow();
        ((EditText) edit.findViewById(R.id.et_public_edittext_content)).setText("新昵称");
        edit.findViewById(R.id.tv_public_edittext_ok).performClick();
        // The edit page's own intent stands in for the request intent, and its result code and
        // "text" result are handed back to the profile.
        shadowOf(info).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        // sex from the dialog
        info.findViewById(R.id.rl_infomation_sex).performClick();
        Dialog sexDialog = ShadowDialog.getLatestDialog();
        sexDialog.findViewById(R.id.tv_dialog_select_woman).performClick();
        // Choosing woman shows 女 at once, and the save request carries it as user_sex "2".
        assertEquals("女", ((TextView) info.findViewById(R.id.tv_information_sex)).getText().toString());

        ok.performClick();
        // The ok button turning disabled is taken as the end of the save.
        waitFor(() -> !ok.isEnabled());

        Map<String, String> sent = backend.lastRequest("user/updateuser");
        assertEquals("新昵称", sent.get("nickname"));
        assertEquals("2", sent.get("user_sex"));
        // The avatar goes out as a non-empty avatar_head value.
        assertFalse(sent.get("avatar_head").isEmpty());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLoadClosesTheLoadingDialogAndKeepsTheIdCheckShut() throws Exception {
        signIn("13800000008");
        backend.fail("user/userinfo");
        InformationActivity info = open(InformationActivity.class);
        waitForNetworkError();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        info.findViewById(R.id.rl_information_authentication).performClick(); // no status known to hand over
        assertNull(shadowOf(info).getNextStartedActivity());
    }
}
