/*
 * Shows a full-screen, non-cancelable overlay without dimming, and leaves closing it to the
 * caller's next listener.
 */
package com.velverix.zhuji.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RelativeLayout;

import com.velverix.zhuji.R;

public class HomepageTipFourDialog {

    private AlertDialog dialog;
    private RelativeLayout nextLayout;
    private Context context;

    public HomepageTipFourDialog(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        // Clearing dim and blur keeps the screen behind at full brightness, so only the overlay
        // layout decides what shows through.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        LayoutParams params = window.getAttributes();
        params.width = LayoutParams.FILL_PARENT;
        params.height = LayoutParams.FILL_PARENT;
        // Attributes are set after show, when the window exists, and before the content is set.
        window.setAttributes(params);
        window.setContentView(R.layout.dialog_homepage_tishi1);

        nextLayout = (RelativeLayout) window.findViewById(R.id.rl_next);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setNextListener(View.OnClickListener listener) {
        // Without a listener that calls dismiss, the user cannot close the overlay, because it is
        // not cancelable.
        nextLayout.setOnClickListener(listener);
    }
}
