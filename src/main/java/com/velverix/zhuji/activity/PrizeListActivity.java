package com.velverix.zhuji.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import okhttp3.Call;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velverix.zhuji.R;
import com.velverix.zhuji.adapter.PrizeAdapter;
import com.velverix.zhuji.base.BaseActivity;
import com.velverix.zhuji.bean.me.PrizeListBean;
import com.velverix.zhuji.event.TokenHolder;
import com.velverix.zhuji.manager.LoadingDialog;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.DeviceUtil;
import com.velverix.zhuji.util.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择奖品
 */
public class PrizeListActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_back)
    private ImageView backView;

    @ViewInject(R.id.lv_prize)
    private ListView prizeListView;

    @ViewInject(R.id.btn_next)
    private Button nextButton;

    private PrizeAdapter prizeAdapter;
    private PrizeListBean prizeBean;
    private String prizeId, prizeName, prizeNum;

    private EditText numEditText;

    public void loadPrizes() {
        String url = "https://api.server.example/adv/prize";
        DeviceUtil deviceUtil = new DeviceUtil();
        deviceUtil.buildPostRequest(url, PrizeListActivity.this).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("PrizeListActivity", "奖品数据请求失败-->" + e.toString());
                LoadingDialog.getInstance().dismiss();
                ToastUtil.show(PrizeListActivity.this, "网络异常!");
            }

            @Override
            public void onResponse(String response) {
                Log.i("PrizeListActivity", "奖品数据请求成功-->" + response);
                prizeBean = new Gson().fromJson(response, PrizeListBean.class);
                if (prizeBean.code == 200) {
                    if (prizeBean.data.size() > 0) {
                        prizeBean.data.get(0).select = "0";
                    }
                    prizeAdapter.setPrizes(prizeBean.data);
                    prizeAdapter.notifyDataSetChanged();
                } else if(prizeBean.code == 400){
                    ToastUtil.show(PrizeListActivity.this, prizeBean.msg);
                }else if (prizeBean.code == 401) {
                    EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                } else {
                    ToastUtil.show(PrizeListActivity.this, prizeBean.msg);
                }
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
            case R.id.btn_next:
                if (TextUtils.isEmpty(prizeId)) {
                    ToastUtil.show(PrizeListActivity.this, "请选择奖品");
                } else {
                    prizeNum = numEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(prizeNum)) {
                        ToastUtil.show(PrizeListActivity.this, "请填写奖品数量");
                    } else {
                        try {
                            int num = Integer.parseInt(prizeNum);
                            if (num == 0) {
                                ToastUtil.show(PrizeListActivity.this, "奖品数量不能为0");
                                break;
                            }
                        } catch (Exception e) {
                            ToastUtil.show(PrizeListActivity.this, "奖品数量填写错误");
                            break;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("prize_id", prizeId);
                        intent.putExtra("prize_name", prizeName);
                        intent.putExtra("prize_num", prizeNum);
                        setResult(802, intent);
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize_list);
        ViewUtils.inject(this);

        backView.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        prizeAdapter = new PrizeAdapter(this);
        prizeListView.setAdapter(prizeAdapter);
        prizeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                numEditText = (EditText) view.findViewById(R.id.et_item_prize_list_num);
                if (TextUtils.isEmpty(prizeBean.data.get(position).select) || prizeBean.data.get
                        (position).select.equals("0")) {
                    for (int i = 0; i < prizeBean.data.size(); i++) {//只能选择一个奖品
                        prizeBean.data.get(i).select = "0";
                    }
                    prizeBean.data.get(position).select = "1";
                    prizeId = prizeBean.data.get(position).prize_id;
                    prizeName = prizeBean.data.get(position).prize_name;
                } else {
                    prizeBean.data.get(position).select = "0";
                    prizeId = "";
                }
                prizeAdapter.setPrizes(prizeBean.data);
                prizeAdapter.notifyDataSetChanged();
            }
        });

        LoadingDialog.getInstance().show(this);
        loadPrizes();
    }
}
