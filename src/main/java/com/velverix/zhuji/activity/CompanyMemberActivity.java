/*
 * Lists a store's staff in two lists, regular and temporary, each fed by its own MemberAdapter.
 * onCreate wires the adapters, shows the loading dialog and calls loadMembers, which posts to the
 * staff endpoint; the callback fills both adapters on code 200 and dismisses the dialog after
 * handling the answer. A 401 answer posts a TokenHolder event with the session's token-out key for
 * whoever listens on EventBus.
 */
package com.velverix.zhuji.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velverix.zhuji.R;
import com.velverix.zhuji.base.BaseActivity;
import com.velverix.zhuji.bean.me.CompanyMemberBean;
import com.velverix.zhuji.bean.me.CompanyMemberListBean;
import com.velverix.zhuji.event.TokenHolder;
import com.velverix.zhuji.manager.LoadingDialog;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.DeviceUtil;
import com.velverix.zhuji.util.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 员工管理
 */
public class CompanyMemberActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_back)
    private ImageView backView;
    @ViewInject(R.id.lv_company_member)
    private ListView memberListView;//员工
    @ViewInject(R.id.lv_company_member_temporary)
    private ListView temporaryListView;//临时员工

    /**
     * Last parsed answer, replaced on each loadMembers response.
     */
    private CompanyMemberBean memberBean;
    private MemberAdapter memberAdapter;
    private MemberAdapter temporaryAdapter;

    public void loadMembers() {
        // Both the error and the response callback dismiss the loading dialog that onCreate
        // showed.
        new DeviceUtil().buildPostRequest("https://api.service.example/auth/storeuser", this).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("CompanyMemberActivity", "获取员工错误-->" + e.toString());
                LoadingDialog.getInstance().dismiss();
                ToastUtil.show(CompanyMemberActivity.this, "网络异常!");
            }

            @Override
            public void onResponse(String response) {
                Log.i("CompanyMemberActivity", "获取员工成功-->" + response);
                memberBean = new Gson().fromJson(response, CompanyMemberBean.class);
                // Only code 200 touches the lists; 400 and any other code show the server's msg,
                // and 401 leaves the lists as they were.
                if (memberBean.code == 200) {
                    // Each adapter copies the list it is given, then notifyDataSetChanged redraws
                    // its ListView.
                    memberAdapter.setMembers(memberBean.data.getUser_list());
                    memberAdapter.notifyDataSetChanged();
                    temporaryAdapter.setMembers(memberBean.data.getTemporary_user_list());
                    temporaryAdapter.notifyDataSetChanged();
                } else if (memberBean.code == 400) {
                    ToastUtil.show(CompanyMemberActivity.this, memberBean.msg);
                } else if (memberBean.code == 401) {
                    EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                } else {
                    ToastUtil.show(CompanyMemberActivity.this, memberBean.msg);
                }
                // Runs after every branch, including 401, so the dialog closes whichever code came
                // back.
                LoadingDialog.getInstance().dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_member);
        ViewUtils.inject(this);

        backView.setOnClickListener(this);
        // Adapters are set before loadMembers so the response callback has them to fill.
        memberAdapter = new MemberAdapter();
        memberListView.setAdapter(memberAdapter);
        temporaryAdapter = new MemberAdapter();
        temporaryListView.setAdapter(temporaryAdapter);

        LoadingDialog.getInstance().show(this);
        loadMembers();
    }

    /**
     * 员工列表适配器
     */
    class MemberAdapter extends BaseAdapter {

        /**
         * Owned list: setMembers replaces its contents, so the caller's list is not kept.
         */
        private List<CompanyMemberListBean> members = new ArrayList<>();

        /**
         * Clears then copies; ms must not be null, since addAll of null throws
         * NullPointerException.
         */
        public void setMembers(List<CompanyMemberListBean> ms) {
            members.clear();
            members.addAll(ms);
        }

        @Override
        public int getCount() {
            return members.size();
        }

        @Override
        public Object getItem(int position) {
            return members.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; items have no stable id of their own here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Reuses the recycled row's ViewHolder from its tag; a row without one is inflated
            // anew. Inflating with a null parent means the row's XML layout parameters are not
            // resolved against the list.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(CompanyMemberActivity.this).inflate(R.layout.item_company_member, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.iv_item_company_member_pic);
                holder.name = (TextView) convertView.findViewById(R.id.tv_item_company_member_name);
                holder.phone = (TextView) convertView.findViewById(R.id.tv_item_company_member_phone);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            CompanyMemberListBean member = members.get(position);
            holder.name.setText(member.nickname);
            holder.phone.setText(member.phone_num);
            // Each bind starts a new load for this row's avatar, so a recycled ImageView does not
            // keep the previous member's picture once the new one arrives.
            Glide.with(CompanyMemberActivity.this).load(member.avatar_head).into(holder.avatar);
            return convertView;
        }

        /**
         * Caches a row's three child views so findViewById runs only when a row is inflated.
         */
        class ViewHolder {
            ImageView avatar;
            TextView name;
            TextView phone;
        }
    }
}
