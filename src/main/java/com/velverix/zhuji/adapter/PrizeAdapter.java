/*
 * Shows a list of prizes, each with name, value, description and image, and marks which ones are
 * selected. setPrizes copies the entries in, and getView reuses rows through a tagged holder. Each
 * entry's select field decides whether its row's detail area is shown and which check icon
 * appears. The adapter itself raises no events and never changes selection.
 */
package com.velverix.zhuji.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velverix.zhuji.R;
import com.velverix.zhuji.bean.me.PrizeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 奖品列表适配器
 */
public class PrizeAdapter extends BaseAdapter {

    private Context context;
    private List<PrizeBean> prizes = new ArrayList<>();

    public PrizeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clears and refills the adapter's own list, so the caller's list is copied rather than kept;
     * pbs must not be null.
     */
    public void setPrizes(List<PrizeBean> pbs) {
        prizes.clear();
        prizes.addAll(pbs);
    }

    @Override
    public int getCount() {
        return prizes.size();
    }

    @Override
    public Object getItem(int i) {
        return prizes.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null || view.getTag() == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_prize_list, null);
            holder.showLayout = (LinearLayout) view.findViewById(R.id.ll_item_prize_list_show);
            holder.icon = (ImageView) view.findViewById(R.id.iv_item_prize_list_icon);
            holder.pic = (ImageView) view.findViewById(R.id.iv_item_prize_list_pic);
            holder.name = (TextView) view.findViewById(R.id.tv_item_prize_list_name);
            holder.money = (TextView) view.findViewById(R.id.tv_item_prize_list_money);
            holder.detail = (TextView) view.findViewById(R.id.tv_item_prize_list_detail);
            holder.num = (EditText) view.findViewById(R.id.et_item_prize_list_num);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        PrizeBean bean = prizes.get(i);
        // A select that is null, empty or "0" counts as unselected: the detail layout is hidden
        // and the unselected icon shown. Any other value, such as "1", shows the detail layout
        // with the selected icon. Both branches set both widgets, so a recycled row never keeps
        // the previous row's state.
        if (TextUtils.isEmpty(bean.select) || bean.select.equals("0")) {
            holder.showLayout.setVisibility(View.GONE);
            holder.icon.setImageResource(R.drawable.img_login_disagree);
        } else {
            holder.showLayout.setVisibility(View.VISIBLE);
            holder.icon.setImageResource(R.drawable.img_select);
        }
        holder.name.setText(bean.prize_name);
        // Value and description are shown after fixed labels, with the bean fields appended as
        // they are.
        holder.money.setText("价值：" + bean.prize_money);
        holder.detail.setText("产品说明：" + bean.prize_describe);
        // Loaded without any transform, unlike the avatar images in the customer and partner
        // adapters, which get rounded corners.
        Glide.with(context).load(bean.prize_image).into(holder.pic);
        return view;
    }

    class ViewHolder {
        ImageView icon;
        LinearLayout showLayout;
        ImageView pic;
        TextView name;
        TextView money;
        TextView detail;
        EditText num;
    }
}
