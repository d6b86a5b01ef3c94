/*
 * Full-screen dialog that shows one default photo large, with the rest in a grid that ends in an
 * add cell. setPhotos splits the caller's list: the item whose is_default is "1" goes to the large
 * image, and every other item goes to the grid list, with an empty bean appended last. The grid
 * adapter draws the last cell as the add image without a delete icon. Delete taps go to the
 * OnItemDeleteListener with the tapped item and its grid position. Grid clicks go to the listener
 * the caller sets, and the back and confirm buttons only dismiss.
 */
package com.velverix.zhuji.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.velverix.zhuji.R;
import com.velverix.zhuji.activity.ExchangeCompanyActivity;
import com.velverix.zhuji.bean.me.CompanyExchangeDataListBean;

import java.util.ArrayList;
import java.util.List;

public class ExchangePhotoDialog {

	private AlertDialog dialog;
	private Context context;
	private GridView gridView;
	private ImageView backView;
	private ImageView picView;
	private PhotoGridAdapter adapter;
	private CompanyExchangeDataListBean defaultBean;
	private ExchangeCompanyActivity.OnItemDeleteListener listener;

	private List<CompanyExchangeDataListBean> beans = new ArrayList<CompanyExchangeDataListBean>();

	/**
	 * Keeps its own copy of the list from setPhotos; its positions count grid items only, never
	 * the default photo.
	 */
	public class PhotoGridAdapter extends BaseAdapter {

		private List<CompanyExchangeDataListBean> photos = new ArrayList<CompanyExchangeDataListBean>();
		private Context context;

		public PhotoGridAdapter(Context context) {
			this.context = context;
		}

		public void setPhotos(List<CompanyExchangeDataListBean> data) {
			photos.clear();
			photos.addAll(data);
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A view is reused only when it carries a holder tag; otherwise a new cell is
			// inflated.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.dialog_item_select_photo, null);
				holder.picView = (ImageView) convertView.findViewById(R.id.iv_dialog_item_select_ptoto_pic);
				holder.closeView = (ImageView) convertView.findViewById(R.id.iv_dialog_item_select_ptoto_close);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CompanyExchangeDataListBean bean = photos.get(position);
			// The last position is the trailing add cell, so it shows the add image instead of a
			// loaded photo, and its delete icon is hidden.
			if (position == photos.size() - 1) {
				holder.closeView.setVisibility(View.GONE);
				holder.picView.setImageResource(R.drawable.img_add);
			} else {
				holder.closeView.setVisibility(View.VISIBLE);
				Glide.with(context).load(bean.obj_url).into(holder.picView);
			}

			// The position reported is the index in the grid list: with data [D default, B, C] the
			// grid is [B, C, add], so deleting C reports position 1.
			holder.closeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemDelete(bean, position);
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView picView;
			ImageView closeView;
		}
	}

	public ExchangePhotoDialog(Context context, ExchangeCompanyActivity.OnItemDeleteListener listener) {
		this.context = context;
		this.listener = listener;
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		window.setAttributes(params);
		window.setContentView(R.layout.dialog_exchange_photo);

		picView = (ImageView) window.findViewById(R.id.iv_dialog_select_photo_pic);
		backView = (ImageView) window.findViewById(R.id.iv_back);
		gridView = (GridView) window.findViewById(R.id.gv_dialog_select_photo);
		Button nextButton = (Button) window.findViewById(R.id.btn_dialog_select_photo_ok);

		adapter = new PhotoGridAdapter(context);
		gridView.setAdapter(adapter);

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Taps on the add cell arrive here too, at position getCount() - 1.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		gridView.setOnItemClickListener(listener);
	}

	public void setPhotos(List<CompanyExchangeDataListBean> data) {
		beans.clear();
		// If several items have is_default "1", the last one becomes the large image and none of
		// them enter the grid.
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).is_default.equals("1")) {
				defaultBean = data.get(i);
			} else {
				beans.add(data.get(i));
			}
		}
		// empty trailing item acts as the "add" cell
		CompanyExchangeDataListBean bean = new CompanyExchangeDataListBean();
		beans.add(bean);
		// defaultBean is kept between calls, so a later list with no default item still shows the
		// earlier default photo.
		if (defaultBean != null) {
			Glide.with(context).load(defaultBean.obj_url).into(picView);
		}
		adapter.setPhotos(beans);
		adapter.notifyDataSetChanged();
	}
}
