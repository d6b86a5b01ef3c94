/*
 * Shows a dialog as soon as it is constructed and exposes setters for its title, its content text
 * and its next button. The constructor finds these views right after setting the layout, so the
 * setters can be used as soon as the dialog exists.
 */
package com.velverix.zhuji.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.velverix.zhuji.R;

/**
 * 交换申请已发送的提示
 */
public class ExchangeDialog {

    private Context context;
    private AlertDialog dialog;
    private TextView titleView;
    private TextView contentView;
    private Button nextButton;

    public ExchangeDialog(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        // Left cancelable, so the user can back out and the next listener then never runs.
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_exchange);
        titleView = (TextView) window.findViewById(R.id.tv_title);
        contentView = (TextView) window.findViewById(R.id.tv_content);
        nextButton = (Button) window.findViewById(R.id.btn_dialog_next);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setNextListener(View.OnClickListener listener) {
        // The dialog does not dismiss itself on this click; the listener has to call dismiss.
        nextButton.setOnClickListener(listener);
    }
}
