/*
 * Exercises AuthenticationActivity, which takes a name, an ID number and two gallery photos and
 * posts them to user/useridcart. Invalid numbers are refused on the screen with a toast, and a
 * failed load closes the loading dialog. Tests reach the screen either by following the tap from
 * InformationActivity or by opening it directly with an is_Authentication extra.
 */
package com.velverix.zhuji.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AuthenticationActivityTest extends Harness {

    @Test
    public void idCheckSendsNameNumberAndBothPhotos() throws Exception {
        signIn("13800000003");
        // Puts a picture where the picker used by pickPicture can choose it.
        savePicture("id_card.png");
        InformationActivity info = open(InformationActivity.class);
        // The nickname filling in shows the profile has loaded before the authentication row is
        // tapped.
        waitFor(() -> ((TextView) info.findViewById(R.id.tv_information_nickname)).getText().length() > 0);
        info.findViewById(R.id.rl_information_authentication).performClick();
        Activity auth = follow();

        pickPicture(auth, R.id.iv_auth_left);
        pickPicture(auth, R.id.iv_auth_right);
        ((EditText) auth.findViewById(R.id.et_auth_name)).setText("张三");
        ((EditText) auth.findViewById(R.id.et_auth_idNum)).setText("11010519491231002X");
        // The trailing X arrives lower-cased in id_number, and each photo travels as a path ending
        // in .png. Result code 3 and the toast mark success.
        auth.findViewById(R.id.btn_auth_next).performClick();
        waitFor(auth::isFinishing);

        Map<String, String> sent = backend.lastRequest("user/useridcart");
        assertEquals("张三", sent.get("username"));
        assertEquals("11010519491231002x", sent.get("id_number"));
        assertTrue(sent.get("pic[0]").endsWith(".png"));
        assertTrue(sent.get("pic[1]").endsWith(".png"));
        assertEquals(3, shadowOf(auth).getResultCode());
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void invalidIdNumberShowsItsMessageAndPostsNothing() throws Exception {
        signIn("13800000004");
        Activity auth = open(AuthenticationActivity.class,
                new Intent(app, AuthenticationActivity.class).putExtra("is_Authentication", "3"));
        ((EditText) auth.findViewById(R.id.et_auth_name)).setText("张三");
        EditText number = auth.findViewById(R.id.et_auth_idNum);

        // This number differs from the valid one above only in its last digit and fails the whole
        // check. The next one passes that check, but its birth date is 30 February, so the
        // birthday message shows.
        number.setText("110105194912310021");
        auth.findViewById(R.id.btn_auth_next).performClick();
        assertEquals("身份证无效，不是合法的身份证号码。", ShadowToast.getTextOfLatestToast());

        number.setText("110105194902300020");
        auth.findViewById(R.id.btn_auth_next).performClick();
        assertEquals("身份证生日无效。", ShadowToast.getTextOfLatestToast());

        // Neither refusal reaches the backend.
        assertNull(backend.lastRequest("user/useridcart"));
    }

    @Test
    public void failedLoadClosesTheLoadingDialogAndSaysSo() throws Exception {
        signIn("13800000007");
        // Opened with is_Authentication 0, the screen requests user/selectidcart, which is made to
        // fail here.
        backend.fail("user/selectidcart");
        open(AuthenticationActivity.class, new Intent(app, AuthenticationActivity.class).putExtra("is_Authentication", "0"));
        waitForNetworkError();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the photo, picks the gallery picture in the picker and hands its answer back; waits for it to show. */
    private void pickPicture(Activity auth, int photoId) throws Exception {
        ImageView photo = auth.findViewById(photoId);
        // The drawable is compared by identity, so any new image that is set counts as picked.
        Drawable before = photo.getDrawable();
        photo.performClick();
        pick(auth, 0);
        waitFor(() -> photo.getDrawable() != before);
    }
}
