/*
 * Backs a ListView of advertisement options. setData replaces the held list, and getView shows
 * each item's goods_name, highlighted when isSelect is "1", along with a count badge when
 * selectNum is nonzero. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.velverix.zhuji.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velverix.zhuji.R;
import com.velverix.zhuji.bean.homepage.AdvertisementSelectBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告栏目选择列表(价目表)
 */
public class AdvertisementSelectAdapter extends BaseAdapter {

    private Context context;
    /**
     * This is the adapter's own list, so data given to setData is copied into it rather than
     * shared.
     */
    private List<AdvertisementSelectBean> selects = new ArrayList<>();

    public AdvertisementSelectAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is not redrawn here; it only refreshes once the caller notifies the adapter. A null
     * argument throws from addAll after the list has already been cleared.
     */
    public void setData(List<AdvertisementSelectBean> ss) {
        selects.clear();
        selects.addAll(ss);
    }

    @Override
    public int getCount() {
        return selects.size();
    }

    @Override
    public Object getItem(int position) {
        return selects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow order and do not stay stable across
        // setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view that has no tag is inflated again rather than cast, which would fail.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            // Inflating with a null parent drops the root layout params that the item layout
            // declares.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_advertisement_select, null);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_item_advertisement_select);
            holder.name = (TextView) convertView.findViewById(R.id.tv_item_advertisement_select_name);
            holder.num = (TextView) convertView.findViewById(R.id.tv_item_advertisement_select_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AdvertisementSelectBean bean = selects.get(position);
        holder.name.setText(bean.goods_name);
        // isSelect is a string flag; any other value, null included, draws the row as unselected.
        if ("1".equals(bean.isSelect)) {
            holder.layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.name.setTextColor(Color.parseColor("#44dcc3"));
        } else {
            holder.layout.setBackgroundColor(Color.parseColor("#eeeeee"));
            holder.name.setTextColor(Color.parseColor("#939393"));
        }
        //已选数量
        if (bean.selectNum == 0) {
            holder.num.setVisibility(View.GONE);
        } else {
            holder.num.setText(String.valueOf(bean.selectNum));
            holder.num.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    class ViewHolder {
        LinearLayout layout;
        TextView name;
        TextView num;
    }
}
