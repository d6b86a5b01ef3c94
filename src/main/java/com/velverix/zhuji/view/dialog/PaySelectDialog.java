/*
 * Full-screen dialog using the AnimBottom animation, for picking one of two payment options.
 * Tapping a row sets payType and moves the highlight and check mark to that row. The caller's
 * pay-button listener reads getPayType.
 */
package com.velverix.zhuji.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velverix.zhuji.R;

public class PaySelectDialog {

	private AlertDialog dialog;
	private Button payButton;
	private Context context;

	/**
	 * "1" stands for the apilyLayout row and "2" for wechatLayout, as their click handlers set;
	 * "1" holds before any tap.
	 */
	private String payType = "1";

	public PaySelectDialog(Context context) {
		this.context = context;
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		window.setWindowAnimations(R.style.AnimBottom);
		window.setAttributes(params);
		window.setContentView(R.layout.dialog_pay_select);

		final RelativeLayout apilyLayout = (RelativeLayout) window.findViewById(R.id.rl_dialog_pay_apily);
		final ImageView apilyImage = (ImageView) window.findViewById(R.id.iv_dialog_pay_apily);
		final RelativeLayout wechatLayout = (RelativeLayout) window.findViewById(R.id.rl_dialog_pay_wechat);
		final ImageView wechatImage = (ImageView) window.findViewById(R.id.iv_dialog_pay_wechat);

		View closeView = window.findViewById(R.id.view_close);
		payButton = (Button) window.findViewById(R.id.btn_dialog_pay);

		apilyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payType = "1";
				// The chosen row gets the grey background and the check image, and the other row
				// goes back to white with no image, so exactly one row looks chosen after any tap.
				apilyLayout.setBackgroundColor(Color.parseColor("#eeeeee"));
				wechatLayout.setBackgroundColor(Color.parseColor("#ffffff"));
				apilyImage.setImageResource(R.drawable.img_select);
				wechatImage.setImageDrawable(null);
			}
		});

		wechatLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				payType = "2";
				apilyLayout.setBackgroundColor(Color.parseColor("#ffffff"));
				wechatLayout.setBackgroundColor(Color.parseColor("#eeeeee"));
				wechatImage.setImageResource(R.drawable.img_select);
				apilyImage.setImageDrawable(null);
			}
		});

		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public String getPayType() {
		return payType;
	}

	/**
	 * The pay button does not close the dialog itself; the listener reads getPayType and calls
	 * dismiss().
	 */
	public void setOnPayClickListener(View.OnClickListener listener) {
		payButton.setOnClickListener(listener);
	}

	public void dismiss() {
		dialog.dismiss();
	}

}
