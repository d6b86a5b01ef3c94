/*
 * Shows a full-screen dialog, animated with the AnimBottom style, offering two choices whose click
 * handlers come from the caller through setManListener and setWomanListener. Only the close view
 * dismisses it by itself, so the caller's handlers must call dismiss to close it after a choice.
 */
package com.velverix.zhuji.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velverix.zhuji.R;

public class SelectSexDialog {

    private Context context;
    private AlertDialog dialog;
    private TextView manView;
    private TextView womanView;

    public SelectSexDialog(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();

        // Showing first lets the custom layout set below replace the dialog's default content.
        // Size and animation are then applied to the same window.
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

        window.setWindowAnimations(R.style.AnimBottom);
        window.setAttributes(layoutParams);
        window.setContentView(R.layout.dialog_select_sex);

        manView = (TextView) window.findViewById(R.id.tv_dialog_select_man);
        womanView = (TextView) window.findViewById(R.id.tv_dialog_select_woman);
        TextView closeView = (TextView) window.findViewById(R.id.tv_dialog_select_close);
        closeView.setOnClickListener(new View.OnClickListener() {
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
     * 设置男监听事件
     *
     * @param listener
     */
    public void setManListener(View.OnClickListener listener) {
        // Replaces any earlier listener on the choice view; this class keeps no selection state.
        manView.setOnClickListener(listener);
    }

    /**
     * 设置女监听
     *
     * @param listener
     */
    public void setWomanListener(View.OnClickListener listener) {
        womanView.setOnClickListener(listener);
    }

}
