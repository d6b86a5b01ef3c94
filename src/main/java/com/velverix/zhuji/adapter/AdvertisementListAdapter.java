/*
 * Binds a list of ads, each showing its owner's nickname, myc, store name, industry and avatar,
 * with an add icon that reflects the ad's select flag. setData copies the given list in without
 * notifying, so the caller has to call notifyDataSetChanged. Taps on the add icon are forwarded to
 * the OnItemEventListener given at construction, with the ad and its position.
 */
package com.velverix.zhuji.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velverix.zhuji.R;
import com.velverix.zhuji.listener.OnItemEventListener;
import com.velverix.zhuji.bean.homepage.AdvertisementListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择广告页-广告列表
 */
public class AdvertisementListAdapter extends BaseAdapter {

    private Context context;
    private List<AdvertisementListBean> advs = new ArrayList<>();
    /**
     * Must be non-null before any add icon is tapped.
     */
    private OnItemEventListener listener;

    public AdvertisementListAdapter(Context context, OnItemEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Clears then copies; passing null throws NullPointerException.
     */
    public void setData(List<AdvertisementListBean> as) {
        advs.clear();
        advs.addAll(as);
    }

    @Override
    public int getCount() {
        return advs.size();
    }

    @Override
    public Object getItem(int position) {
        return advs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A recycled row with a ViewHolder tag is reused; otherwise the row is inflated and its
        // views cached.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_advertisement_list, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_item_advertisement_pic);
            holder.name = (TextView) convertView.findViewById(R.id.tv_item_advertisement_name);
            holder.person = (TextView) convertView.findViewById(R.id.tv_item_advertisement_person);
            holder.companyName = (TextView) convertView.findViewById(R.id.tv_item_advertisement_companyname);
            holder.industry = (TextView) convertView.findViewById(R.id.tv_item_advertisement_industry);
            holder.add = (ImageView) convertView.findViewById(R.id.iv_item_advertisement_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AdvertisementListBean adv = advs.get(position);
        holder.name.setText(adv.userInfo.nickname);
        holder.person.setText(adv.userInfo.myc);
        holder.companyName.setText(adv.userInfo.store_name);
        holder.industry.setText(adv.userInfo.industry_name);
        Glide.with(context).load(adv.userInfo.avatar_head).into(holder.avatar);
        //是否已加入购物车
        if (TextUtils.isEmpty(adv.select) || adv.select.equals("0")) {
            holder.add.setImageResource(R.drawable.img_add);
        } else {
            holder.add.setImageResource(R.drawable.img_select);
        }
        // The listener is set again on every bind so a recycled row reports its current ad and
        // position, not the one it first showed. The first two arguments are the same add icon
        // view.
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemEvent(v, holder.add, adv, position);
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views so lookups happen only at inflation.
     */
    class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView person;
        TextView companyName;
        TextView industry;
        ImageView add;
    }
}
