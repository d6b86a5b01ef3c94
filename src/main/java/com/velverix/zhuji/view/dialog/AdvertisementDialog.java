/*
 * Shows a hint dialog as soon as it is constructed; its layout is set after show, and its close
 * button dismisses it.
 */
package com.velverix.zhuji.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.velverix.zhuji.R;

/**
 * 首次进入打广告页面的提示
 */
public class AdvertisementDialog {

    private Context context;
    private AlertDialog dialog;

    public AdvertisementDialog(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        // Not cancelable, so back presses and outside taps leave it open and only the button
        // closes it.
        dialog.setCancelable(false);
        dialog.show();

        Window window = dialog.getWindow();
        // Set after show so that the AlertDialog's own layout, installed when it is first shown,
        // does not replace this one.
        window.setContentView(R.layout.dialog_advertisement);
        Button closeButton = (Button) window.findViewById(R.id.btn_dialog_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
