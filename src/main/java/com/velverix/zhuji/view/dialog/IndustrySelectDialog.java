/*
 * Full-screen picker for one sub-industry from the industry list in SessionCache. Each list row
 * shows an industry name above a tag flow of its sub-industries. Every row's tag adapter shares
 * selectedId and selectedName, so a tap in any row replaces the choice and redraws all rows. The
 * list stays empty until setSelectedId loads it. Callers set the starting id first, read the
 * choice through the getters in their right-button listener, and call dismiss() themselves; the
 * left button only dismisses.
 */
package com.velverix.zhuji.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velverix.zhuji.R;
import com.velverix.zhuji.bean.IndustryBean;
import com.velverix.zhuji.bean.IndustryTwoBean;
import com.velverix.zhuji.manager.SessionCache;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class IndustrySelectDialog {

	private AlertDialog dialog;
	private Context context;
	private ListView listView;
	private IndustryAdapter adapter;
	private TextView rightView;
	private TextView leftView;
	/**
	 * An empty string means nothing is chosen; unSelected resets both fields to it.
	 */
	private String selectedId = "";
	private String selectedName = "";

	public IndustrySelectDialog(Context context) {
		this.context = context;
		dialog = new AlertDialog.Builder(context).create();
		dialog.show();
		Window window = dialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.FILL_PARENT;
		params.height = WindowManager.LayoutParams.FILL_PARENT;
		window.setWindowAnimations(R.style.AnimRight);
		window.setAttributes(params);
		window.setContentView(R.layout.dialog_industry_select);

		listView = (ListView) window.findViewById(R.id.listview);
		rightView = (TextView) window.findViewById(R.id.tv_right);
		leftView = (TextView) window.findViewById(R.id.tv_left);

		adapter = new IndustryAdapter(context);
		listView.setAdapter(adapter);

		leftView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public String getSelectedId() {
		return selectedId;
	}

	public void setOnRightClickListener(View.OnClickListener listener) {
		rightView.setOnClickListener(listener);
	}

	/**
	 * Reloads the whole list from SessionCache on each call and stores only the id, so
	 * selectedName keeps its old value until a tag is tapped.
	 */
	public void setSelectedId(String selectedId) {
		this.selectedId = selectedId;
		final List<IndustryBean> industries = SessionCache.getInstance().getPublicLabel().data.industry;

		adapter.setIndustries(industries);
		adapter.notifyDataSetChanged();
	}

	public String getSelectedName() {
		return selectedName;
	}

	public void dismiss() {
		dialog.dismiss();
	}

	private class IndustryAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;

		private List<IndustryBean> industries = new ArrayList<IndustryBean>();

		public IndustryAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public void setIndustries(List<IndustryBean> industries) {
			this.industries.clear();
			this.industries.addAll(industries);
		}

		@Override
		public int getCount() {
			return industries.size();
		}

		@Override
		public Object getItem(int position) {
			return industries.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.dialog_item_industry_select, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_tabname);
				holder.tagLayout = (TagFlowLayout) convertView.findViewById(R.id.flowlayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			IndustryBean bean = industries.get(position);
			holder.nameView.setText(bean.industry_name);
			// A new TagAdapter is built on every getView, so each redraw works out from selectedId
			// which tags look selected.
			holder.tagLayout.setAdapter(new TagAdapter<IndustryTwoBean>(bean.getChild()) {

				@Override
				public View getView(FlowLayout parent, int position, IndustryTwoBean industryTwo) {
					TextView textView = (TextView) inflater.inflate(R.layout.textview_industry, holder.tagLayout, false);
					textView.setText(industryTwo.industry_name);
					return textView;
				}

				@Override
				public void onSelected(int position, View view) {
					super.onSelected(position, view);
					// Here position is the tag's index among this row's children, not the list
					// row.
					selectedId = bean.getChild().get(position).industry_id;
					selectedName = bean.getChild().get(position).industry_name;
					// Redrawing every row leaves only the tag whose id equals selectedId looking
					// selected, which keeps one choice across all groups: picking a tag in row 2
					// clears the one shown in row 0.
					adapter.notifyDataSetChanged();
				}

				@Override
				public boolean setSelected(int position, IndustryTwoBean industryTwo) {
					// Preselects the tag that matches the current id when the row is drawn.
					if (selectedId.equals(industryTwo.industry_id)) {
						return true;
					}
					return super.setSelected(position, industryTwo);
				}

				@Override
				public void unSelected(int position, View view) {
					super.unSelected(position, view);
					// Tapping the selected tag again clears the choice.
					selectedId = "";
					selectedName = "";
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView nameView;
			TagFlowLayout tagLayout;
		}
	}
}
