/*
 * Shows a non-cancelable prompt dialog with its own layout as soon as it is constructed. Two
 * separate close views each dismiss it, and the caller attaches the action for the remaining goto
 * view through setGotoListener.
 */
package com.velverix.zhuji.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.velverix.zhuji.R;

public class OpenVipDialog {

    private Context context;
    private AlertDialog dialog;
    private View gotoView;

    public OpenVipDialog(final Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        // With cancel disabled, back and outside taps do nothing, so the two close views are the
        // only built-in ways out.
        dialog.setCancelable(false);
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_tishi_open_vip);
        View closeView1 = window.findViewById(R.id.view_dialog_close);
        gotoView = window.findViewById(R.id.view_dialog_goto);
        RelativeLayout closeView2 = (RelativeLayout) window.findViewById(R.id.rl_dialog_close);

        closeView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        closeView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * The listener replaces any earlier one and runs without dismissing the dialog.
     */
    public void setGotoListener(View.OnClickListener listener){
        gotoView.setOnClickListener(listener);
    }
}
