/*
 * Input dialog for a money amount that opens with the keyboard up. setMoney can prefill it, and
 * the caller gets the trimmed text and a hook for the next button.
 */
package com.velverix.zhuji.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.velverix.zhuji.R;

/**
 * 我的潜客,设置成交金额弹出框
 */
public class MyCustomerSettingDialog {

    private Context context;
    private AlertDialog dialog;
    private EditText moneyView;
    private Button nextButton;

    public MyCustomerSettingDialog(Context context) {
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_my_customer_setting);
        // The window of an AlertDialog whose content had no text field blocks the soft keyboard;
        // clearing these flags lets the EditText take input, and the next call asks for the
        // keyboard to show.
        dialog.getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        moneyView = (EditText) window.findViewById(R.id.et_dialog_myCustomer_setting_money);
        nextButton = (Button) window.findViewById(R.id.btn_dialog_myCustomer_setting_next);
    }

    /**
     * 获得金额
     */
    public String getMoney() {
        return moneyView.getText().toString().trim();
    }

    /**
     * 设置点击事件
     */
    public void setOnNextClickListener(View.OnClickListener listener) {
        nextButton.setOnClickListener(listener);
    }

    /**
     * 设置金额
     */
    public void setMoney(String money) {
        // A zero amount leaves the field empty: "0.00" and "0" both become "0" and return early,
        // while "12.00" is written as is. A null money throws NullPointerException.
        if (money.replace(".00", "").equals("0")) {
            return;
        }
        moneyView.setText(money);
    }

    /**
     * 销毁弹出框
     */
    public void dismiss() {
        dialog.dismiss();
    }
}
