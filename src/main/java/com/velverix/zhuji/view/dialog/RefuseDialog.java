/*
 * Text input dialog with a title that can be set, optional prefilled content and a next button.
 * The caller handles the next button, reading getContent and calling dismiss().
 */
package com.velverix.zhuji.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velverix.zhuji.R;

public class RefuseDialog {

	private AlertDialog dialog;
	private EditText contentView;
	private TextView titleView;
	private Button nextButton;
	private Context context;

	public RefuseDialog(Context context) {
		this.context = context;
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_jujue);
		// Clearing these flags lets the EditText in this AlertDialog raise the soft keyboard, and
		// the next line asks for it to show at once.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		contentView = (EditText) window.findViewById(R.id.et_content);
		nextButton = (Button) window.findViewById(R.id.btn_dialog_next);
		titleView = (TextView) window.findViewById(R.id.tv_title);
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public void setOnNextClickListener(View.OnClickListener listener) {
		nextButton.setOnClickListener(listener);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public String getContent() {
		// Leading and trailing spaces are removed, so input made only of spaces returns an empty
		// string.
		return contentView.getText().toString().trim();
	}

	public void setContent(String content) {
		contentView.setText(content);
	}
}
