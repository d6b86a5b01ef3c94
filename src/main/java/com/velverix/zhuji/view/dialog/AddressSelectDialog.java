/*
 * Full-screen picker that leads the user through up to three levels of areas and reports one final
 * choice. The first level is the city list from SessionCache, shown in this dialog's list. Tapping
 * an entry either reports it at once or creates an Address2Dialog on its sub-list, and an entry
 * there may create an Address3Dialog in turn. Each final pick passes an id and a joined name to
 * the OnAddressSelectListener, then dismisses every dialog still open.
 */
package com.velverix.zhuji.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.view.citylist.widget.CityItem;
import com.view.citylist.widget.CityListAdapter;
import com.velverix.zhuji.R;
import com.velverix.zhuji.bean.AddressBean;
import com.velverix.zhuji.bean.AddressBean2;
import com.velverix.zhuji.bean.AddressBean3;
import com.velverix.zhuji.listener.OnAddressSelectListener;
import com.velverix.zhuji.manager.SessionCache;

import java.util.ArrayList;
import java.util.List;

public class AddressSelectDialog {

	private AlertDialog dialog;
	private OnAddressSelectListener callback;
	private Context context;

	private ListView listView;
	private AddressAdapter adapter;
	/**
	 * Holds the first-level entries that back the adapter; AddressBean objects are added here, so
	 * AddressBean is a CityItem.
	 */
	private List<CityItem> cities = new ArrayList<CityItem>();

	public AddressSelectDialog(Context context, OnAddressSelectListener callback) {
		this.callback = callback;
		this.context = context;
		dialog = new AlertDialog.Builder(context).create();
		// show() runs before the window is sized and given its layout because an AlertDialog
		// installs its own content on first show, which would replace a layout set earlier.
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		window.setWindowAnimations(R.style.AnimRight);
		window.setAttributes(params);
		window.setContentView(R.layout.dialog_select_address_dialog);

		listView = (ListView) window.findViewById(R.id.listview);
		ImageView closeView = (ImageView) window.findViewById(R.id.iv_close);

		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Needs listView, so it must run after the view lookups above.
		loadCities();
	}

	public void loadCities() {
		List<AddressBean> city = SessionCache.getInstance().getPublicLabel().data.city;
		// The list is not cleared first, so each further call appends the cached cities again.
		cities.addAll(city);
		adapter = new AddressAdapter(context, R.layout.item_address_select, cities);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// A first-level item's display list is its second level; an empty one means the
				// item is itself a final choice.
				List<AddressBean2> displayList = (List<AddressBean2>) cities.get(position).getDisplayList();
				if (displayList.size() == 0) {
					callback.accept(cities.get(position).getDisplayCode(), cities.get(position).getDisplayInfo());
					dialog.dismiss();
				} else {
					final Address2Dialog address2Dialog = new Address2Dialog(context, displayList);

					address2Dialog.setItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, final int position2, long id) {
							final List<AddressBean3> child = displayList.get(position2).getChild();
							if (child.size() == 0) {
								// Names are joined with no separator: first-level "A" and
								// second-level "B" report "AB" with the second-level area_id.
								callback.accept(displayList.get(position2).area_id,
										cities.get(position).getDisplayInfo() + displayList.get(position2).area_name);
								dialog.dismiss();
								address2Dialog.dismiss();
							} else {
								final Address3Dialog address3Dialog = new Address3Dialog(context, child);
								address3Dialog.setItemClickListener(new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position3, long id) {
										// Reports the third-level area_id with all three names
										// joined, then closes all three dialogs.
										callback.accept(child.get(position3).area_id,
												cities.get(position).getDisplayInfo() + displayList.get(position2).area_name
														+ child.get(position3).area_name);
										dialog.dismiss();
										address2Dialog.dismiss();
										address3Dialog.dismiss();
									}
								});
							}
						}
					});
				}
			}
		});
	}

	class AddressAdapter extends CityListAdapter {

		public AddressAdapter(Context context, int layoutId, List<CityItem> list) {
			super(context, layoutId, list);
		}

		@Override
		public void bindItem(View itemContainer, CityItem item, int position) {
			// Only the name row is bound, from getDisplayInfo, which is also the text that starts
			// each reported name.
			View infoRowContainer = itemContainer.findViewById(R.id.infoRowContainer);
			TextView infoNameTxt = (TextView) infoRowContainer.findViewById(R.id.tv_typename);
			infoNameTxt.setText(item.getDisplayInfo());
		}
	}

}
