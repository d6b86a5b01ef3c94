/*
 * Binds partner entries into list rows and chooses which extra fields to show from a status string
 * fixed at construction. setPartners supplies the data, and getView reuses rows through a tagged
 * holder. Each row is filled with the entry's name, store details, myc value, distance and avatar.
 * With status "1" or "3" the end date is shown, with "3" a price as well, and with "2" a
 * rejection-reason line; any other status hides all three, and rows raise no click events.
 */
package com.velverix.zhuji.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.Glide;
import com.velverix.zhuji.R;
import com.velverix.zhuji.bean.homepage.MyPartnerDataBean;
import com.velverix.zhuji.util.DateUtils;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的-合作伙伴列表
 */
public class PartnerAdapter extends BaseAdapter {

    private Context context;
    private List<MyPartnerDataBean> partners = new ArrayList<>();
    private RequestOptions requestOptions;
    /**
     * Decides which optional fields each row shows; getView compares it with "1", "2" and "3" on
     * every bind, so it must not be null.
     */
    private String status;

    public PartnerAdapter(Context context, String status) {
        this.context = context;
        this.status = status;
        requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(10));
    }

    /**
     * Clears and refills the adapter's own list with the given entries; ps must not be null.
     */
    public void setPartners(List<MyPartnerDataBean> ps) {
        partners.clear();
        partners.addAll(ps);
    }

    @Override
    public int getCount() {
        return partners.size();
    }

    @Override
    public Object getItem(int position) {
        return partners.get(position);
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_my_partner, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_item_partner_pic);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_item_partner_nickname);
            holder.industry = (TextView) convertView.findViewById(R.id.tv_item_partner_industry);
            holder.companyName = (TextView) convertView.findViewById(R.id.tv_item_partner_companyname);
            holder.person = (TextView) convertView.findViewById(R.id.tv_item_partner_person);
            holder.times = (TextView) convertView.findViewById(R.id.tv_item_partner_times);
            holder.money = (TextView) convertView.findViewById(R.id.tv_item_partner_money);
            holder.jujueLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_partner_jujue);
            holder.jujueText = (TextView) convertView.findViewById(R.id.tv_item_partner_jujue_text);
            holder.km = (TextView) convertView.findViewById(R.id.tv_item_partner_km);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyPartnerDataBean bean = partners.get(position);
        holder.nickname.setText(bean.userInfo.nickname);
        // If storeInfo is null, the first access throws and the catch blanks both fields, which
        // also clears text left over from a recycled row.
        try {
            holder.industry.setText(bean.userInfo.storeInfo.industry_name);
            holder.companyName.setText(bean.userInfo.storeInfo.store_name);
        } catch (Exception e) {
            holder.industry.setText("");
            holder.companyName.setText("");
        }
        holder.person.setText(bean.userInfo.myc);
        holder.km.setText(bean.userInfo.km);
        // Each optional field is shown or hidden in both branches because rows are recycled. For
        // example, status "3" shows the date and a price and hides the rejection line, while
        // status "2" hides date and price and shows the rejection line.
        if (status.equals("1") || status.equals("3")) {
            holder.times.setText(DateUtils.format(bean.end_time, "yyyy-MM-dd"));
            holder.times.setVisibility(View.VISIBLE);
        } else {
            holder.times.setVisibility(View.GONE);
        }
        if (status.equals("3")) {
            // The price text is the currency sign and a space followed by prices as it stands, so
            // a value of 99 reads "¥ 99".
            holder.money.setText("¥ " + bean.userInfo.prices);
            holder.money.setVisibility(View.VISIBLE);
        } else {
            holder.money.setVisibility(View.GONE);
        }
        if (status.equals("2")) {
            holder.jujueLayout.setVisibility(View.VISIBLE);
            // The entry's rejection reason follows a fixed label inside the rejection layout,
            // which is only visible for status "2".
            holder.jujueText.setText("拒绝原因：" + bean.userInfo.reject);
        } else {
            holder.jujueLayout.setVisibility(View.GONE);
        }
        Glide.with(context).load(bean.userInfo.avatar_head).apply(requestOptions).into(holder.avatar);
        return convertView;
    }

    class ViewHolder {
        ImageView avatar;
        TextView nickname;
        TextView industry;
        TextView companyName;
        TextView person;
        TextView times;
        TextView money;
        LinearLayout jujueLayout;
        TextView jujueText;
        TextView km;
    }
}
