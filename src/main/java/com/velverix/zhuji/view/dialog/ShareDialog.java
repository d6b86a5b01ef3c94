/*
 * Shows a two-option dialog on construction and lets the caller attach click listeners to its left
 * and right text views. The dialog itself neither shares nor dismisses, so closing it is up to the
 * listeners or to the user cancelling.
 */
package com.velverix.zhuji.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velverix.zhuji.R;

/**
 * 分享：左边微信好友，右边朋友圈
 */
public class ShareDialog {

    private Context context;
    private AlertDialog dialog;
    private TextView leftView;
    private TextView rightView;

    public ShareDialog(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();

        Window window = dialog.getWindow();
        // Set after show so that the AlertDialog's own layout, installed when it is first shown,
        // does not replace this one.
        window.setContentView(R.layout.dialog_share);
        leftView = (TextView) window.findViewById(R.id.tv_share_friends);
        rightView = (TextView) window.findViewById(R.id.tv_share_moments);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * 分享给微信好友
     */
    public void setLeftClickListener(View.OnClickListener listener) {
        // Taps do nothing until a listener is set.
        leftView.setOnClickListener(listener);
    }

    /**
     * 分享到朋友圈
     */
    public void setRightClickListener(View.OnClickListener listener) {
        rightView.setOnClickListener(listener);
    }
}
