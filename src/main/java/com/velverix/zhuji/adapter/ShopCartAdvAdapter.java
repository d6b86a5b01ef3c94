/*
 * Binds shopping-cart entries into rows of a cart list. The status given at construction decides
 * whether each row's background reflects its entry's adv_status. Each entry's istop and isdetele
 * flags decide whether the row shows a top section with the goods name and a delete control.
 * setCartAdvs supplies the data, and a tap on the delete control reports the entry and its
 * position to the listener.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velverix.zhuji.R;
import com.velverix.zhuji.listener.OnItemEventListener;
import com.velverix.zhuji.bean.homepage.ShopCartAdvBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车
 */
public class ShopCartAdvAdapter extends BaseAdapter {

    private Context context;
    private List<ShopCartAdvBean> cartAdvs = new ArrayList<>();
    private OnItemEventListener listener;
    /**
     * Compared with "1" on every bind, and only then is the row background set from adv_status, so
     * it must be non-null.
     */
    private String status;

    public ShopCartAdvAdapter(Context context, OnItemEventListener listener, String status) {
        this.context = context;
        this.listener = listener;
        this.status = status;
    }

    /**
     * Clears and refills the adapter's own list with the given entries; da must not be null.
     */
    public void setCartAdvs(List<ShopCartAdvBean> da) {
        cartAdvs.clear();
        cartAdvs.addAll(da);
    }

    @Override
    public int getCount() {
        return cartAdvs.size();
    }

    @Override
    public Object getItem(int i) {
        return cartAdvs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null || view.getTag() == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_shopping_cart_dialog, null);
            holder.topLayout = (RelativeLayout) view.findViewById(R.id.rl_item_shopping_cart_dialog_top);
            holder.name = (TextView) view.findViewById(R.id.tv_item_shopping_cart_dialog_name);
            holder.money = (TextView) view.findViewById(R.id.tv_item_shopping_cart_dialog_money);
            holder.companyName = (TextView) view.findViewById(R.id.tv_item_shopping_cart_dialog_companyname);
            holder.deleteLayout = (LinearLayout) view.findViewById(R.id.ll_item_shopping_cart_dialog_detele);
            holder.contentLayout = (LinearLayout) view.findViewById(R.id.ll_item_shopping_cart_dialog_content);
            holder.pic = (ImageView) view.findViewById(R.id.iv_item_shopping_cart_dialog_pic);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final ShopCartAdvBean cartAdv = cartAdvs.get(position);
        // With status "1", an entry whose adv_status is "0" gets a white background and any other
        // value a light grey one. For other statuses the background is not set here, and
        // adv_status must be non-null whenever status is "1".
        if (status.equals("1")) {
            if (cartAdv.adv_status.equals("0")) {
                holder.contentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                holder.contentLayout.setBackgroundColor(Color.parseColor("#eeeeee"));
            }
        }
        // An istop of "1" shows the top section and puts goods_name into the money view; the
        // delete control then appears only when isdetele is set and not "0". For example, istop
        // "1" with isdetele "1" shows both, istop "1" with an empty isdetele shows the section
        // without delete, and any other istop hides the section. istop must be non-null, since
        // equals is called on it.
        if (cartAdv.istop.equals("1")) {
            holder.topLayout.setVisibility(View.VISIBLE);
            holder.money.setText(cartAdv.goods_name);
            if (TextUtils.isEmpty(cartAdv.isdetele) || cartAdv.isdetele.equals("0")) {
                holder.deleteLayout.setVisibility(View.GONE);
            } else {
                holder.deleteLayout.setVisibility(View.VISIBLE);
            }
        } else {
            holder.topLayout.setVisibility(View.GONE);
        }
        holder.name.setText(cartAdv.userInfo.nickname);
        holder.companyName.setText(cartAdv.userInfo.store_name);
        Glide.with(context).load(cartAdv.userInfo.avatar_head).into(holder.pic);
        // Set on each bind so the callback gets this row's entry and position rather than those of
        // the entry the recycled view showed before.
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemEvent(v, holder.deleteLayout, cartAdv, position);
            }
        });
        return view;
    }

    class ViewHolder {
        RelativeLayout topLayout;
        TextView name;
        TextView money;
        TextView companyName;
        LinearLayout deleteLayout;
        LinearLayout contentLayout;
        ImageView pic;
    }
}
