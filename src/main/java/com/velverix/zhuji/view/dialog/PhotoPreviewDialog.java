/*
 * Full-screen viewer for a bitmap the caller supplies. It shows as soon as it is built, its back
 * button dismisses it, and clicks on its title go to the caller.
 */
package com.velverix.zhuji.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velverix.zhuji.R;

public class PhotoPreviewDialog {

	private AlertDialog dialog;
	private Context context;
	private ImageView photoView;
	private ImageView backView;
	private TextView titleView;

	public PhotoPreviewDialog(Context context) {
		this.context = context;
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		window.setAttributes(params);
		// Uses the same dialog_see_photo layout as SeePhotoDialog, so both look up the same view
		// ids.
		window.setContentView(R.layout.dialog_see_photo);

		photoView = (ImageView) window.findViewById(R.id.iv_dialog_see_photo);
		backView = (ImageView) window.findViewById(R.id.iv_back);
		titleView = (TextView) window.findViewById(R.id.tv_dialog_see_photo);

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * The constructor already shows the dialog; this brings it back after the back button has
	 * dismissed it, with the same bitmap and listener.
	 */
	public void show() {
		dialog.show();
	}

	public void setBitmap(Bitmap bitmap) {
		photoView.setImageBitmap(bitmap);
	}

	public void setOnTitleClickListener(View.OnClickListener listener) {
		titleView.setOnClickListener(listener);
	}
}
