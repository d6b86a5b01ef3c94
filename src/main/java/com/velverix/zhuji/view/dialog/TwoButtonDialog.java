/*
 * Shows a plain dialog with a message and two buttons as soon as it is constructed, after which
 * the caller sets the text, labels and handlers. Neither button dismisses on its own, so handlers
 * call dismiss when done.
 */
package com.velverix.zhuji.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.velverix.zhuji.R;

public class TwoButtonDialog {

    private Context context;
    private AlertDialog dialog;
    private Button leftButton;
    private Button rightButton;
    private TextView messageView;
    private View lineView;

    public TwoButtonDialog(final Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();

        Window window = dialog.getWindow();

        window.setContentView(R.layout.dialog_two_button);
        leftButton = (Button) window.findViewById(R.id.btn_left);
        rightButton = (Button) window.findViewById(R.id.btn_right);
        messageView = (TextView) window.findViewById(R.id.tv_message);
        lineView = window.findViewById(R.id.view_line);
    }

    public void setLeftButton(String string, View.OnClickListener listener) {
        // Forces the button visible whatever its layout state; a later call replaces both label
        // and listener.
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setText(string);
        leftButton.setOnClickListener(listener);
    }

    public void setRightButton(String string, View.OnClickListener listener) {
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(string);
        rightButton.setOnClickListener(listener);
    }

    public void setMessage(String string) {
        messageView.setText(string);
    }

    public void hideLine() {
        lineView.setVisibility(View.GONE);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Takes effect on the already shown dialog. Passing false disables back and outside taps,
     * leaving only the button handlers to close it.
     */
    public void setCancelable(boolean cancelable){
        dialog.setCancelable(cancelable);
    }
}
