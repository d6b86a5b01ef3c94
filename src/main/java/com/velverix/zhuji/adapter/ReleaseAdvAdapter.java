/*
 * Binds the user's advertisement entries into list rows, with a header shown only on the first
 * row. setAdvs supplies the entries together with one start time and one status that apply to the
 * whole list. getView fills each row from its entry, and for position 0 it also shows the
 * formatted start date and an agree or disagree icon chosen by that status. Taps on a row's select
 * icon go to the listener with the entry and its position.
 */
package com.velverix.zhuji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velverix.zhuji.R;
import com.velverix.zhuji.listener.OnItemEventListener;
import com.velverix.zhuji.bean.me.ReleaseAdvListUseradvBean;
import com.velverix.zhuji.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 投放广告列表
 */
public class ReleaseAdvAdapter extends BaseAdapter {

    private Context context;
    private List<ReleaseAdvListUseradvBean> advs = new ArrayList<>();
    /**
     * Shared by all rows but displayed only in the first row's header; it is set together with the
     * list in setAdvs.
     */
    private String startTime;
    /**
     * Read only for position 0, where "1" picks the agree icon and anything else the disagree
     * icon; it must be set through setAdvs before that row is drawn, since equals is called on it.
     */
    private String status;
    private OnItemEventListener listener;

    public ReleaseAdvAdapter(Context context, OnItemEventListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setAdvs(List<ReleaseAdvListUseradvBean> as, String startTime, String status) {
        this.startTime = startTime;
        this.status = status;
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
        ViewHolder holder;
        if (convertView == null || convertView.getTag() == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_release_advertisement_list, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_item_advertisement_pic);
            holder.name = (TextView) convertView.findViewById(R.id.tv_item_advertisement_name);
            holder.person = (TextView) convertView.findViewById(R.id.tv_item_advertisement_person);
            holder.companyName = (TextView) convertView.findViewById(R.id.tv_item_advertisement_companyname);
            holder.time = (TextView) convertView.findViewById(R.id.tv_item_release_adv_time);
            holder.timeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item_release_adv_time);
            holder.select = (ImageView) convertView.findViewById(R.id.iv_item_release_adv_select);
            holder.industry = (TextView) convertView.findViewById(R.id.tv_item_advertisement_industry);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ReleaseAdvListUseradvBean adv = advs.get(position);
        // Only the first row shows the header, so every other row hides it explicitly; this
        // matters when a recycled first-row view is reused further down. For example, with status
        // "1" row 0 shows the date and the agree icon, and rows 1 and up show no header.
        if (position == 0) {
            holder.timeLayout.setVisibility(View.VISIBLE);
            holder.time.setText(DateUtils.format(startTime, "yyyy-MM-dd"));
            if (status.equals("1")) {
                holder.select.setImageResource(R.drawable.img_login_agree);
            } else {
                holder.select.setImageResource(R.drawable.img_login_disagree);
            }
        } else {
            holder.timeLayout.setVisibility(View.GONE);
        }
        holder.name.setText(adv.nickname);
        // String.valueOf makes setText take its text overload, so a numeric myc is shown as digits
        // rather than treated as a resource id.
        holder.person.setText(String.valueOf(adv.myc));
        holder.companyName.setText(adv.store_name);
        holder.industry.setText(adv.industry_name);
        Glide.with(context).load(adv.avatar_head).into(holder.avatar);
        // Attached on every row, including rows whose header is hidden; the callback reports the
        // entry and position of the row being bound.
        holder.select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemEvent(v, holder.select, adv, position);
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView person;
        TextView companyName;
        RelativeLayout timeLayout;
        TextView time;
        ImageView select;
        TextView industry;
    }
}
