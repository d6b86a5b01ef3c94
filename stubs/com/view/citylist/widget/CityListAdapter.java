// Stand-in for the city list module (com.view.citylist.widget.CityListAdapter): rows of layoutId sorted A-Z by
// getItemForIndex(), a letter header above the first row of each key; subclasses fill the row in bindItem.
package com.view.citylist.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class CityListAdapter extends ArrayAdapter<CityItem> {

    private int layoutId;

    public CityListAdapter(Context context, int layoutId, List<CityItem> list) {
        super(context, layoutId, list);
        this.layoutId = layoutId;
        // sorted in place, so the caller's list and the rows keep the same positions; "#" after Z
        Collections.sort(list, new Comparator<CityItem>() {
            @Override
            public int compare(CityItem a, CityItem b) {
                return sortKey(a).compareTo(sortKey(b));
            }
        });
    }

    private static String sortKey(CityItem item) {
        String key = item.getItemForIndex();
        return "#".equals(key) ? "{" : key;
    }

    public abstract void bindItem(View itemContainer, CityItem item, int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout container = (LinearLayout) convertView;
        if (container == null) {
            container = new LinearLayout(getContext());
            container.setOrientation(LinearLayout.VERTICAL);
            TextView header = new TextView(getContext());
            header.setPadding(30, 10, 30, 10);
            header.setBackgroundColor(Color.parseColor("#EEEEEE"));
            container.addView(header);
            container.addView(LayoutInflater.from(getContext()).inflate(layoutId, container, false));
        }
        CityItem item = getItem(position);
        TextView header = (TextView) container.getChildAt(0);
        String key = item.getItemForIndex();
        header.setText(key);
        header.setVisibility(position == 0 || !key.equals(getItem(position - 1).getItemForIndex()) ? View.VISIBLE : View.GONE);
        bindItem(container.getChildAt(1), item, position);
        return container;
    }
}
