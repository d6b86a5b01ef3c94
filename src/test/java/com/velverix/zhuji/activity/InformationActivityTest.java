package com.velverix.zhuji.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.velverix.zhuji.Harness;
import com.velverix.zhuji.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class InformationActivityTest extends Harness {

    @Test
    public void editedAvatarNicknameAndSexReachTheServer() throws Exception {
        signIn("13800000002");
        savePicture("avatar.png");
        InformationActivity info = open(InformationActivity.class);
        TextView nickname = info.findViewById(R.id.tv_information_nickname);
        TextView ok = info.findViewById(R.id.tv_information_ok);
        waitFor(() -> nickname.getText().toString().equals("用户0002"));

        // avatar from the picker (cropped), decoded in the background
        info.findViewById(R.id.iv_information_headpic).performClick();
        Activity picker = follow();
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(info).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor(() -> ok.getCurrentTextColor() == Color.WHITE);

        // nickname on the shared edit page
        info.findViewById(R.id.rl_infomation_nickname).performClick();
        Activity edit = follow();
        ((EditText) edit.findViewById(R.id.et_public_edittext_content)).setText("新昵称");
        edit.findViewById(R.id.tv_public_edittext_ok).performClick();
        shadowOf(info).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        // sex from the dialog
        info.findViewById(R.id.rl_infomation_sex).performClick();
        Dialog sexDialog = ShadowDialog.getLatestDialog();
        sexDialog.findViewById(R.id.tv_dialog_select_woman).performClick();
        assertEquals("女", ((TextView) info.findViewById(R.id.tv_information_sex)).getText().toString());

        ok.performClick();
        waitFor(() -> !ok.isEnabled());

        Map<String, String> sent = backend.lastRequest("user/updateuser");
        assertEquals("新昵称", sent.get("nickname"));
        assertEquals("2", sent.get("user_sex"));
        assertFalse(sent.get("avatar_head").isEmpty());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** A picture in the device's gallery, as the picker lists it. */
    private static void savePicture(String name) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
