/*
 * Binds a list of customer entries into list rows, each showing avatar, name, phone, distance,
 * finish date and an optional description. The owner fills the adapter through setCustomers.
 * getView then reuses row views through a tagged holder and fills them from the entry at each
 * position. Taps on a row's talk button go to the listener given at construction, together with
 * the entry and its position.
 */
package com.velverix.zhuji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.Glide;
import com.velverix.zhuji.R;
import com.velverix.zhuji.listener.OnItemEventListener;
import com.velverix.zhuji.bean.homepage.MyCustomerListBean;
import com.velverix.zhuji.util.DateUtils;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class CustomerAdapter extends BaseAdapter {

    private Context context;
    private List<MyCustomerListBean> customers = new ArrayList<>();
    private OnItemEventListener listener;
    /**
     * Built once and shared by every row, so each avatar load applies the same Glide transform:
     * corners rounded with a 10-pixel radius.
     */
    private RequestOptions requestOptions;

    public CustomerAdapter(Context context, OnItemEventListener listener) {
        this.context = context;
        this.listener = listener;
        requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(10));
    }

    /**
     * Clears the adapter's own list and copies the given entries into it, so later changes to the
     * caller's list do not show up here; cs must not be null, since addAll throws on null.
     */
    public void setCustomers(List<MyCustomerListBean> cs) {
        customers.clear();
        customers.addAll(cs);
    }

    @Override
    public int getCount() {
        return customers.size();
    }

    @Override
    public Object getItem(int i) {
        return customers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so the same id can point to a different entry after
        // setCustomers replaces the list.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A view passed in without a holder tag is treated as new and inflated, so only views
        // built here are reused.
        if (view == null || view.getTag() == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_my_customer, null);
            holder.avatar = (ImageView) view.findViewById(R.id.iv_item_my_customer_pic);
            holder.nickname = (TextView) view.findViewById(R.id.tv_item_my_customer_name);
            holder.mobile = (TextView) view.findViewById(R.id.tv_item_my_customer_mobile);
            holder.time = (TextView) view.findViewById(R.id.tv_item_my_customer_time);
            holder.describe = (TextView) view.findViewById(R.id.tv_item_my_customer_dateil);
            holder.talk = (TextView) view.findViewById(R.id.tv_item_my_customer_talk);
            holder.km = (TextView) view.findViewById(R.id.tv_item_my_customer_km);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final MyCustomerListBean bean = customers.get(i);
        holder.nickname.setText(bean.userInfo.nickname);
        holder.mobile.setText(bean.userInfo.phone_num);
        holder.km.setText(bean.userInfo.km);
        holder.time.setText(DateUtils.format(bean.finishtime, "yyyy-MM-dd"));
        try {
            // Visibility is reset first because a recycled row may have been hidden by an earlier
            // entry; if originInfo is null, the field access throws and the catch hides the
            // description instead.
            holder.describe.setVisibility(View.VISIBLE);
            holder.describe.setText(bean.originInfo.origin_describe);
        } catch (Exception e) {
            holder.describe.setVisibility(View.GONE);
        }
        Glide.with(context).load(bean.userInfo.avatar_head).apply(requestOptions).into(holder.avatar);
        // The listener is set again on each bind, so a click reports this position's entry rather
        // than the one the recycled view first showed.
        holder.talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemEvent(view, holder.talk, bean, i);
            }
        });
        return view;
    }

    class ViewHolder {
        ImageView avatar;
        TextView nickname;
        TextView mobile;
        TextView time;
        TextView describe;
        TextView talk;
        TextView km;
    }
}
