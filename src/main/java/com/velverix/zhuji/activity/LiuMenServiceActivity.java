/*
 * Lets a user view and edit their service tags. loadServices fills serviceBeans from the server,
 * and tagAdapter renders that list in the flow layout. The action button toggles edit mode: delete
 * icons appear on the tags, and typed names are queued in newServiceNames, which serviceAdapter
 * shows. Finishing the edit sends the queue in one addServices request or simply leaves edit mode.
 * Each request is preceded by LoadingDialog.show, and every response path dismisses it. Deleting a
 * tag records deletePosition before calling deleteService, whose success handler removes that
 * index.
 */
package com.velverix.zhuji.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import okhttp3.Call;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velverix.zhuji.R;
import com.velverix.zhuji.adapter.RegisterLiumenAdapter;
import com.velverix.zhuji.base.BaseActivity;
import com.velverix.zhuji.bean.me.LiumenServiceBean;
import com.velverix.zhuji.listener.OnItemEventListener;
import com.velverix.zhuji.manager.LoadingDialog;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.event.TokenHolder;
import com.velverix.zhuji.util.DeviceUtil;
import com.velverix.zhuji.util.ToastUtil;
import com.velverix.zhuji.view.dialog.TwoButtonDialog;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the back icon, the action button and the add text through a single onClick
 * switch on view id.
 */
public class LiuMenServiceActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_back)
    private ImageView backButton;
    @ViewInject(R.id.flowlayout)
    private TagFlowLayout tagFlowLayout;
    @ViewInject(R.id.et_liumen_service_name)
    private EditText serviceNameEdit;
    @ViewInject(R.id.ll_liumen_service_edit)
    private LinearLayout editLayout;
    @ViewInject(R.id.lv_liumen_service)
    private ListView serviceListView;

    @ViewInject(R.id.tv_liumen_service_num)
    private TextView numText;
    @ViewInject(R.id.tv_liumen_service_add)
    private TextView addText;
    @ViewInject(R.id.btn_liumen_service)
    private Button actionButton;

    /**
     * Its getView is defined in onCreate over serviceBeans, so notifyDataChanged re-renders
     * whatever that list currently holds.
     */
    private TagAdapter tagAdapter;
    private RegisterLiumenAdapter serviceAdapter;
    /**
     * Index in serviceBeans of the tag whose delete request is in flight; written by the tag's
     * delete icon and read when the server confirms.
     */
    private int deletePosition;

    /**
     * Tags already saved on the server; both the network callbacks and the edit toggles mutate
     * this same instance in place, because the tag adapter is bound to it.
     */
    private List<LiumenServiceBean> serviceBeans = new ArrayList<>();
    /**
     * Names typed during this edit session and not yet submitted; they count toward the 15-tag
     * limit together with serviceBeans.
     */
    private List<String> newServiceNames = new ArrayList<>();

    /**
     * True while the tags show delete icons and the input area is visible; decides what the action
     * button does.
     */
    private boolean editing = false;

    /**
     * Posts to the user-service endpoint and, on code 200, replaces serviceBeans with the returned
     * data array, every tag in non-edit display state.
     */
    public void loadServices() {
        DeviceUtil deviceUtil = new DeviceUtil();
        deviceUtil.buildPostRequest("https://api.backend.example/user/userservice", this)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("LiuMenServiceActivity", "获取服务标签-->" + e.toString());
                LoadingDialog.getInstance().dismiss();
                ToastUtil.show(LiuMenServiceActivity.this, "网络异常!");
            }

            @Override
            public void onResponse(String response) {
                Log.i("LiuMenServiceActivity", "获取服务标签-->" + response);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The response must be a JSON object with an integer code; a missing field or
                    // non-JSON body throws and lands in the catch.
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        // Clearing first makes a reload replace the tags rather than append
                        // duplicates, e.g. after addServices succeeds.
                        serviceBeans.clear();

                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each array element is turned back into a string so Gson can bind it
                            // to LiumenServiceBean.
                            LiumenServiceBean liumenServiceBean = new Gson().fromJson(jsonArray.getJSONObject(i).toString(),
                                    LiumenServiceBean.class);
                            // A value of "0" makes the tag adapter hide the delete icon, so
                            // freshly loaded tags always appear outside edit mode.
                            liumenServiceBean.isshow = "0";
                            serviceBeans.add(liumenServiceBean);
                        }

                        tagAdapter.notifyDataChanged();
                    } else if (code == 400) {
                        ToastUtil.show(LiuMenServiceActivity.this, jsonObject.getString("msg"));
                    } else if (code == 401) {
                        // Session is no longer valid: notify subscribers
                        EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                    } else {
                        ToastUtil.show(LiuMenServiceActivity.this, jsonObject.getString("msg"));
                    }

                    // The dialog is dismissed after every code branch; the catch below does the
                    // same so a malformed body cannot leave it showing.
                    LoadingDialog.getInstance().dismiss();
                } catch (JSONException e) {
                    // A parse failure only dismisses the dialog; the user sees no toast and
                    // serviceBeans keeps its previous contents.
                    LoadingDialog.getInstance().dismiss();
                }

            }
        });
    }

    // Expands the list view to the full height of its items
    public void setListViewHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there is nothing to measure and the layout params are left untouched.
        if (listAdapter == null) {
            return;
        }

        int totalHeight =0;
        for(int i=0,len = listAdapter.getCount(); i<len; i++) {
            // A fresh view per position is inflated here, only to measure it.
            View listItem = listAdapter.getView(i,null,listView);
            // Passing 0 for both specs means UNSPECIFIED, so each item reports its natural height.
            listItem.measure(0,0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Removes one saved tag on the server; on success the entry at deletePosition is dropped
     * locally instead of refetching the list.
     */
    public void deleteService(String serviceId) {
        DeviceUtil deviceUtil = new DeviceUtil();

        deviceUtil.buildPostRequest("https://api.backend.example/auth/serverdel", this)
                .addParams("service_id", serviceId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("RegisterLiuMenActivity", "删除服务标签-->" + e.toString());
                LoadingDialog.getInstance().dismiss();
                ToastUtil.show(LiuMenServiceActivity.this, "网络异常!");
            }

            @Override
            public void onResponse(String response) {
                Log.i("RegisterLiuMenActivity", "删除服务标签-->" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        ToastUtil.show(LiuMenServiceActivity.this, jsonObject.getString("msg"));
                        // Relies on deletePosition still pointing at the tag that was clicked when
                        // the request was sent.
                        serviceBeans.remove(deletePosition);
                        tagAdapter.notifyDataChanged();
                    } else if (code == 400) {
                        ToastUtil.show(LiuMenServiceActivity.this, jsonObject.getString("msg"));
                    } else if (code == 401) {
                        EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                    } else {
                        ToastUtil.show(LiuMenServiceActivity.this, jsonObject.getString("msg"));
                    }

                    LoadingDialog.getInstance().dismiss();
                } catch (JSONException e) {
                    LoadingDialog.getInstance().dismiss();
                }
            }
        });
    }

    /**
     * Submits all queued names at once. The service_name parameter is the Gson JSON array of
     * newServiceNames, e.g. ["a","b"] for two queued names.
     */
    public void addServices() {
        DeviceUtil deviceUtil = new DeviceUtil();

        deviceUtil.buildPostRequest("https://api.backend.example/auth/serveruser", this)
                .addParams("service_name", new Gson().toJson(newServiceNames))
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("RegisterLiuMenActivity", "添加服务标签-->" + e.toString());
                LoadingDialog.getInstance().dismiss();
                ToastUtil.show(LiuMenServiceActivity.this, "网络异常!");
            }

            @Override
            public void onResponse(String response) {
                Log.i("RegisterLiuMenActivity", "添加服务标签-->" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        // The new tags get their ids from the server, so the list is reloaded;
                        // that reload also resets every isshow to "0", matching the exit from edit
                        // mode below.
                        loadServices();
                        editing = false;
                        actionButton.setText("编辑");
                        editLayout.setVisibility(View.GONE);

                        // The queue is emptied only after the server accepts it; on any other code
                        // the names stay listed so the user can retry.
                        newServiceNames.clear();
                        serviceAdapter.setItems(newServiceNames);
                        serviceAdapter.notifyDataSetChanged();

                        ToastUtil.show(LiuMenServiceActivity.this, jsonObject.getString("msg"));
                    } else if (code == 400) {
                        ToastUtil.show(LiuMenServiceActivity.this, jsonObject.getString("msg"));
                    } else if (code == 401) {
                        EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                    } else {
                        ToastUtil.show(LiuMenServiceActivity.this, jsonObject.getString("msg"));
                    }

                    LoadingDialog.getInstance().dismiss();
                } catch (JSONException e) {
                    LoadingDialog.getInstance().dismiss();
                }
            }
        });
    }

    /**
     * Handles taps inside a queued-name row. Only the delete icon is acted on, and it removes the
     * name at that row's index from newServiceNames.
     */
    private class DeleteListener implements OnItemEventListener {
        @Override
        public void onItemEvent(View itemView, View proxyView, Object data, int position) {
            switch (itemView.getId()) {
                case R.id.iv_item_register_liumen_detele:
                    newServiceNames.remove(position);
                    serviceAdapter.setItems(newServiceNames);
                    serviceAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Returns result code 123 with extra data "0" to the caller before closing.
            case R.id.iv_back:
                Intent intent = new Intent();
                intent.putExtra("data","0");
                setResult(123,intent);
                finish();
                break;
            case R.id.btn_liumen_service:
                // In edit mode the button means finish: with nothing queued it just leaves edit
                // mode locally, otherwise it submits the queue.
                if (editing) {
                    if (newServiceNames.size() == 0) {
                        // Text still in the input box has not been queued, so the user is asked
                        // before it is thrown away.
                        if (!TextUtils.isEmpty(serviceNameEdit.getText().toString().trim())) {
                            final TwoButtonDialog twoButtonDialog = new TwoButtonDialog(LiuMenServiceActivity.this);
                            twoButtonDialog.setMessage("您输入框内还有未添加的服务名称，是否放弃添加？");
                            // This choice only closes the dialog; edit mode and the typed text
                            // stay as they were.
                            twoButtonDialog.setLeftButton("我在看看", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    twoButtonDialog.dismiss();
                                }
                            });

                            twoButtonDialog.setRightButton("放弃添加", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    twoButtonDialog.dismiss();
                                    serviceNameEdit.setText("");

                                    editing = false;
                                    // Setting every isshow back to "0" hides the delete icons once
                                    // the adapter is notified.
                                    for (int i = 0; i < serviceBeans.size(); i++) {
                                        LiumenServiceBean serviceBean = serviceBeans.get(i);
                                        serviceBean.isshow = "0";
                                        serviceBeans.set(i, serviceBean);
                                    }
                                    tagAdapter.notifyDataChanged();

                                    actionButton.setText("编辑");
                                    editLayout.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            serviceNameEdit.setText("");

                            editing = false;
                            for (int i = 0; i < serviceBeans.size(); i++) {
                                LiumenServiceBean serviceBean = serviceBeans.get(i);
                                serviceBean.isshow = "0";
                                serviceBeans.set(i, serviceBean);
                            }
                            tagAdapter.notifyDataChanged();

                            actionButton.setText("编辑");
                            editLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // Queued names exist, so finishing submits them. Unqueued text in the box
                        // again needs confirmation first, and it is discarded rather than added.
                        if (!TextUtils.isEmpty(serviceNameEdit.getText().toString().trim())) {
                            final TwoButtonDialog twoButtonDialog = new TwoButtonDialog(LiuMenServiceActivity.this);
                            twoButtonDialog.setMessage("您输入框内还有未添加的服务名称，是否放弃添加？");
                            twoButtonDialog.setLeftButton("我在看看", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    twoButtonDialog.dismiss();
                                }
                            });

                            twoButtonDialog.setRightButton("放弃添加", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    twoButtonDialog.dismiss();
                                    serviceNameEdit.setText("");

                                    // The loading dialog is shown before the request, and
                                    // addServices' callbacks dismiss it on every path.
                                    LoadingDialog.getInstance().show(LiuMenServiceActivity.this);
                                    addServices();
                                }
                            });
                        } else {
                            serviceNameEdit.setText("");

                            LoadingDialog.getInstance().show(LiuMenServiceActivity.this);
                            addServices();
                        }
                    }
                } else {
                    // Entering edit mode sets every tag's isshow to "1", so each tag renders with
                    // its delete icon.
                    editing = true;
                    for (int i = 0; i < serviceBeans.size(); i++) {
                        LiumenServiceBean serviceBean = serviceBeans.get(i);
                        serviceBean.isshow = "1";
                        serviceBeans.set(i, serviceBean);
                    }
                    tagAdapter.notifyDataChanged();

                    editLayout.setVisibility(View.VISIBLE);
                    actionButton.setText("完成");
                }
                break;
            case R.id.tv_liumen_service_add:
                // The name is trimmed, so input made only of spaces counts as empty and is
                // rejected.
                String serviceName = serviceNameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(serviceName)) {
                    ToastUtil.show(LiuMenServiceActivity.this, "请填写自定义服务名称");
                } else {
                    // The limit is on trimmed character count: seven characters pass, eight are
                    // refused, and the text stays in the box for the user to shorten.
                    if (serviceName.length() > 7) {
                        ToastUtil.show(LiuMenServiceActivity.this, "自定义服务名称不得大于7个字");
                    } else {
                        // Saved and queued tags share one cap. For example, 12 saved plus 3 queued
                        // is 15, so a sixteenth is refused.
                        if (serviceBeans.size() + newServiceNames.size() >= 15) {
                            ToastUtil.show(LiuMenServiceActivity.this, "您最多可创建15个服务！");
                        } else {
                            newServiceNames.add(serviceName);
                            serviceAdapter.setItems(newServiceNames);
                            serviceAdapter.notifyDataSetChanged();

                            // After the queue grows, the list is resized to the full height of its
                            // rows.
                            setListViewHeight(serviceListView);
                        }

                        // The box is cleared both after a successful queue and when the 15-tag cap
                        // refuses the name.
                        serviceNameEdit.setText("");
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liumen_service);
        // Fills every @ViewInject field from the layout; the listener setup below would hit null
        // fields if this ran later.
        ViewUtils.inject(this);

        addText.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        final LayoutInflater inflater = LayoutInflater.from(LiuMenServiceActivity.this);
        // Each tag view shows the service name and a delete icon whose visibility follows isshow.
        tagAdapter = new TagAdapter<LiumenServiceBean>(serviceBeans) {
            @Override
            public View getView(FlowLayout parent, final int position, final LiumenServiceBean liumenServiceBean) {
                LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.lable_liumen_service, tagFlowLayout, false);
                TextView tabText = (TextView) linearLayout.findViewById(R.id.tv_lable_text);
                ImageView delete = (ImageView) linearLayout.findViewById(R.id.iv_close);

                tabText.setText(liumenServiceBean.service_name);
                // isshow must be non-null here; loadServices sets it on every bean it adds.
                if (liumenServiceBean.isshow.equals("0")) {
                    delete.setVisibility(View.GONE);
                } else {
                    delete.setVisibility(View.VISIBLE);
                }
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // At least one tag must remain, so the last tag can never be deleted.
                        if (serviceBeans.size() > 1) {
                            // The final position captured by this listener is stored so the delete
                            // callback knows which entry to remove.
                            deletePosition = position;

                            LoadingDialog.getInstance().show(LiuMenServiceActivity.this);
                            deleteService(serviceBeans.get(position).service_id);
                        } else {
                            ToastUtil.show(LiuMenServiceActivity.this, "不可删除，用户至少有一个服务标签！");
                        }
                    }
                });

                return linearLayout;
            }
        };
        tagFlowLayout.setAdapter(tagAdapter);


        serviceNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the raw length against the limit, e.g. "3/7". Unlike the add check this
                // length is untrimmed, so spaces count here.
                numText.setText(charSequence.length() + "/" + 7);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The adapter is given a DeleteListener and starts on an empty queue until names are
        // added.
        serviceAdapter = new RegisterLiumenAdapter(LiuMenServiceActivity.this,new DeleteListener());
        serviceListView.setAdapter(serviceAdapter);

        // The dialog stays up until the first loadServices response or error dismisses it.
        LoadingDialog.getInstance().show(LiuMenServiceActivity.this);
        loadServices();
    }
}
