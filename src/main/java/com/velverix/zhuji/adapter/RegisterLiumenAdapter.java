/*
 * Lists plain strings, each row with a delete icon. setItems copies the strings in and getView
 * fills each row's text. A tap on the delete icon passes the string and its position to the
 * listener; the adapter itself removes nothing, so removing and refreshing happen wherever that
 * listener is handled.
 */
package com.velverix.zhuji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velverix.zhuji.R;
import com.velverix.zhuji.listener.OnItemEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 可删除的文本列表
 */
public class RegisterLiumenAdapter extends BaseAdapter {

    private Context context;
    private OnItemEventListener listener;
    private List<String> items = new ArrayList<>();

    public RegisterLiumenAdapter(Context context, OnItemEventListener callback) {
        this.context = context;
        listener = callback;
    }

    /**
     * Clears and refills the adapter's own list, so the caller's list is copied rather than kept;
     * its must not be null.
     */
    public void setItems(List<String> its) {
        items.clear();
        items.addAll(its);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_register_liumen_list, null);
            holder.delete = (ImageView) convertView.findViewById(R.id.iv_item_register_liumen_detele);
            holder.text = (TextView) convertView.findViewById(R.id.tv_item_register_liumen_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final String item = items.get(position);
        holder.text.setText(item);
        // Set on every bind so the callback carries the current row's string and position, for
        // instance position 2 for the third row, even after the view is recycled.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemEvent(v, holder.delete, item, position);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView delete;
        TextView text;
    }
}
