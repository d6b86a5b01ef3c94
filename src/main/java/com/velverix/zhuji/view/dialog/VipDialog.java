/*
 * Shows a non-cancelable dialog on construction. The left view only dismisses it, and the caller
 * wires the right view's action through setRightListener.
 */
package com.velverix.zhuji.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.velverix.zhuji.R;

public class VipDialog {

    private Context context;
    private AlertDialog dialog;
    private View rightView;

    public VipDialog(final Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        // With cancel disabled, back and outside taps are ignored. The only ways out are the left
        // view or a call to dismiss, such as from the right-view handler.
        dialog.setCancelable(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_vip);
        //左键
        View leftView = window.findViewById(R.id.view_dialog_vip_left);
        //右键
        rightView = window.findViewById(R.id.view_dialog_vip_right);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * 右键事件
     *
     * @param listener
     */
    public void setRightListener(View.OnClickListener listener) {
        rightView.setOnClickListener(listener);
    }
}
