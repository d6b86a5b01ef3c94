/*
 * Shows VIP options as a list in which each row carries a selected marker. setVips copies the
 * entries in, and getView fills each row's description and picks the check icon and background
 * from the entry's isSelect field. The adapter itself never changes selection and raises no
 * events.
 */
package com.velverix.zhuji.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velverix.zhuji.R;
import com.velverix.zhuji.bean.me.MyVipListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 我要开通VIP
 */
public class VipAdapter extends BaseAdapter {

    private Context context;
    private List<MyVipListBean> vips = new ArrayList<>();

    public VipAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clears the adapter's own list and copies the given entries into it; ms must not be null.
     */
    public void setVips(List<MyVipListBean> ms) {
        vips.clear();
        vips.addAll(ms);
    }

    @Override
    public int getCount() {
        return vips.size();
    }

    @Override
    public Object getItem(int position) {
        return vips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_vip, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_item_open_vip_name);
            holder.select = (ImageView) convertView.findViewById(R.id.tv_item_open_vip_select);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.rl_item_open_vip_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyVipListBean bean = vips.get(position);
        holder.name.setText(bean.vip_described);
        // A null, empty or "0" isSelect means unselected and gives the disagree icon on white. Any
        // other value, such as "1", gives the agree icon on #2643DCC2, which Color.parseColor
        // reads as ARGB: the tint 43DCC2 at alpha 0x26, about 15% opacity. Both branches set icon
        // and background, so recycled rows show the right state.
        if (TextUtils.isEmpty(bean.isSelect) || bean.isSelect.equals("0")) {
            holder.select.setImageResource(R.drawable.img_login_disagree);
            holder.layout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            holder.select.setImageResource(R.drawable.img_login_agree);
            holder.layout.setBackgroundColor(Color.parseColor("#2643DCC2"));
        }
        return convertView;
    }

    class ViewHolder {
        TextView name;
        ImageView select;
        RelativeLayout layout;
    }
}
