/*
 * Lets a user pick preset service tags from a flow layout and add custom service names of up to
 * seven characters, then posts the combined list to a binding endpoint. Selected preset names are
 * kept in mSelectKeyWordList, and custom names are kept in customServiceNames and shown through
 * RegisterLiumenAdapter in a ListView sized to fit its rows. On save, the selected tags are
 * appended to customServiceNames and submitBinding sends that one list. On a 200 reply the
 * returned user is stored, an EventBus event is posted, a push alias is set through the handler,
 * and MainActivity replaces this screen. Adding a custom name or selecting a tag is refused once
 * the two lists together hold 15 entries.
 */
package com.velverix.zhuji.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import okhttp3.Call;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velverix.zhuji.R;
import com.velverix.zhuji.adapter.RegisterLiumenAdapter;
import com.velverix.zhuji.base.BaseActivity;
import com.velverix.zhuji.bean.LoginUserBean;
import com.velverix.zhuji.bean.PublicLabelServiceBean;
import com.velverix.zhuji.bean.UserBean;
import com.velverix.zhuji.listener.OnItemEventListener;
import com.velverix.zhuji.event.TokenHolder;
import com.velverix.zhuji.manager.LoadingDialog;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.PrefsUtil;
import com.velverix.zhuji.util.ToastUtil;
import com.velverix.zhuji.view.dialog.TwoButtonDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterLiuMenActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;//返回键
    @ViewInject(R.id.flowlayout)
    private TagFlowLayout flowLayout;
    @ViewInject(R.id.lv_register_liumen)
    private ListView listView;
    @ViewInject(R.id.et_register_liumen_name)
    private EditText mEtName;
    @ViewInject(R.id.tv_register_liumen_add)
    private TextView mTvAdd;
    @ViewInject(R.id.tv_register_liumen_num)
    private TextView mTvNum;
    @ViewInject(R.id.btn_register_liumen)
    private Button mBtnSave;

    /**
     * Backs the ListView of custom names. It is created in onCreate, so the add and delete paths
     * rely on onCreate having run first.
     */
    private RegisterLiumenAdapter adapter;
    /**
     * Preset tag names, in the same order as the flow layout's positions. onSelected and
     * unSelected look names up by that position.
     */
    private List<String> serviceNames = new ArrayList<>();
    /**
     * Custom names typed by the user. At save time the selected preset names are appended, and
     * this list becomes the service_name payload.
     */
    private List<String> customServiceNames = new ArrayList<>();
    /**
     * Preset names currently selected in the flow layout: added on select, removed on deselect.
     */
    private List<String> mSelectKeyWordList = new ArrayList<>();
    /**
     * Read from the launching intent in onCreate. userId and phoneStr are sent with the binding
     * request.
     */
    private String userId, driver_type, phoneStr;


    /**
     * Queues message 1001 carrying the user id that SessionCache reports, so the handler sets the
     * JPush alias on its own thread.
     */
    private void sendAliasMessage() {
        handler.sendMessage(handler.obtainMessage(1001, SessionCache.getInstance().getUserId()));
    }

    /**
     * On code 6002 (a timeout, per its log) the same alias is requeued after 1000 * 60 = 60000 ms,
     * which is 60 s. Any other nonzero code is only logged.
     */
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.i("guide", "Set tag and alias success");
                    break;
                case 6002:
                    Log.i("guide", "Failed to set alias and tags due to timeout. Try again after 60s.");
                    handler.sendMessageDelayed(handler.obtainMessage(1001, alias), 1000 * 60);
                    break;
                default:
                    Log.e("guide", "Failed with errorCode = " + code);
                    break;
            }
        }
    };
    /**
     * Created with the activity, so it runs messages on the main thread. Both the first alias
     * attempt and every timeout retry arrive here as message 1001 with the alias in obj.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    // 调用JPush API设置Alias

                    Log.d("guide", "Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, aliasCallback);
                    break;
                default:
                    Log.i("guide", "Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * Callers show LoadingDialog before calling this. onError, every response-code branch and a
     * JSONException each dismiss it. customServiceNames goes out as a Gson JSON array string; for
     * example ["a","b"] is sent as the text ["a","b"].
     */
    public void submitBinding() {
        OkHttpUtils
                .post()
                .url("https://api.service.example/auth/binding")
                .addParams("service_name", new Gson().toJson(customServiceNames))
                .addParams("user_id", userId)
                .addParams("skip", "s")
                .addParams("phone_num", phoneStr)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("RegisterLiuMenActivity", "添加服务标签失败-->" + e.toString());
                        LoadingDialog.getInstance().dismiss();
                        ToastUtil.show(RegisterLiuMenActivity.this, "网络异常!");
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i("RegisterLiuMenActivity", "添加服务标签-->" + response);
                        try {
                            JSONObject json = new JSONObject(response);
                            int code = json.getInt("code");
                            // The data object is parsed into a LoginUserBean and copied field by
                            // field into a UserBean. That UserBean is saved in appPrefs and then
                            // in PrefsUtil before the app moves on.
                            if (code == 200) {
                                LoadingDialog.getInstance().dismiss();
                                ToastUtil.show(RegisterLiuMenActivity.this, json.getString("msg"));
                                JSONObject data = json.getJSONObject("data");
                                LoginUserBean loginUserBean = new Gson().fromJson(data.toString(), LoginUserBean.class);
                                UserBean userBean = new UserBean();
                                userBean.setUser_id(loginUserBean.user_id);
                                userBean.setPhone_num(loginUserBean.phone_num);
                                userBean.setAvatar_head(loginUserBean.avatar_head);
                                userBean.setNickname(loginUserBean.nickname);
                                userBean.setStore_id(loginUserBean.store_id);
                                userBean.setImtoken(loginUserBean.imtoken);
                                appPrefs.setLoginStatus(SessionCache.STATUS_LOGGED_IN);
                                appPrefs.setUser(userBean);

                                // Writes the same login status, and the user as JSON, to PrefsUtil
                                // under the keys appPrefs supplies.
                                PrefsUtil.putInt(RegisterLiuMenActivity.this, appPrefs.loginStatusKey, appPrefs.getLoginStatus());
                                PrefsUtil.putString(RegisterLiuMenActivity.this, appPrefs.userInfoKey, new Gson().toJson(userBean));
                                // Carries appPrefs.loginInKey to any EventBus subscriber.
                                EventBus.getDefault().post(new TokenHolder(appPrefs.loginInKey));

                                // Runs after the user has been stored, so the alias request
                                // follows the new login state.
                                sendAliasMessage();

                                Intent intent = new Intent(RegisterLiuMenActivity.this, MainActivity.class);
                                startActivity(intent);


                                // Finishing removes this screen from the back stack once
                                // MainActivity is started.
                                finish();
                            } else if (code == 400) {
                                LoadingDialog.getInstance().dismiss();
                                ToastUtil.show(RegisterLiuMenActivity.this, json.getString("msg"));
                            } else {
                                LoadingDialog.getInstance().dismiss();
                                ToastUtil.show(RegisterLiuMenActivity.this, json.getString("msg"));
                            }

                        } catch (JSONException e) {
                            // A malformed reply only dismisses the dialog; no message is shown.
                            LoadingDialog.getInstance().dismiss();
                        }
                    }
                });
    }

    /**
     * 设置ListView高度
     */
    public void adjustListHeight(ListView mListView) {
        ListAdapter mAdapter = mListView.getAdapter();
        if (mAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, mListView);
            mView.measure(0, 0);
            totalHeight += mView.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        params.height = totalHeight
                + (mListView.getDividerHeight() * (mAdapter.getCount() - 1));
        // Writing the height back makes the ListView tall enough to show every measured row at
        // once.
        mListView.setLayoutParams(params);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back://返回键
                // Result code 10001 is set before finishing, so the calling screen receives it.
                setResult(10001);
                finish();
                break;
            case R.id.tv_register_liumen_add:
                // The trimmed name must be non-empty and at most 7 characters; an 8-character name
                // is rejected. With 10 tags selected and 5 custom names, the sum 15 blocks the
                // add. Once the length passes, the field is cleared whether or not the name was
                // added.
                String trim = mEtName.getText().toString().trim();
                if (TextUtils.isEmpty(trim)) {
                    ToastUtil.show(this, "请填写自定义服务名称");
                } else if (trim.length() > 7) {
                    ToastUtil.show(this, "服务名称不得大于7个字");
                } else {
                    if ((mSelectKeyWordList.size() + customServiceNames.size()) >= 15) {
                        ToastUtil.show(this, "您最多可创建15个服务！");
                    } else {
                        customServiceNames.add(trim);
                        adapter.setItems(customServiceNames);
                        adapter.notifyDataSetChanged();
                        // Resizes the list after the new row is in the adapter.
                        adjustListHeight(listView);
                    }
                    mEtName.setText("");
                }
                break;
            case R.id.btn_register_liumen://保存
                // If the field still holds text, a dialog asks whether to include it. "不保存"
                // ignores it, and "保存" adds it after the length check. An empty field goes
                // straight to the merge. Every path requires at least one name or tag before it
                // submits.
                String trim1 = mEtName.getText().toString().trim();
                if (!TextUtils.isEmpty(trim1)) {
                    final TwoButtonDialog dialog = new TwoButtonDialog(this);
                    dialog.setMessage("是否保存输入框内的服务名称？");
                    dialog.setLeftButton("不保存", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (customServiceNames.size() == 0 && mSelectKeyWordList.size() == 0) {
                                ToastUtil.show(RegisterLiuMenActivity.this, "请选择服务标签或添加服务");
                            } else {
                                // Merges the preset selections into customServiceNames so that one
                                // list is sent.
                                for (int i = 0; i < mSelectKeyWordList.size(); i++) {
                                    customServiceNames.add(mSelectKeyWordList.get(i));
                                }
                                LoadingDialog.getInstance().show(RegisterLiuMenActivity.this);
                                submitBinding();
                            }
                        }
                    });
                    dialog.setRightButton("保存", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Re-reads the field at the moment the button is tapped rather than
                            // using trim1.
                            if (mEtName.getText().toString().trim().length() > 7) {
                                ToastUtil.show(RegisterLiuMenActivity.this, "服务名称不得大于7个字");
                            } else {
                                customServiceNames.add(mEtName.getText().toString().trim());
                                if (customServiceNames.size() == 0 && mSelectKeyWordList.size() == 0) {
                                    ToastUtil.show(RegisterLiuMenActivity.this, "请选择服务标签或添加服务");
                                } else {
                                    for (int i = 0; i < mSelectKeyWordList.size(); i++) {
                                        customServiceNames.add(mSelectKeyWordList.get(i));
                                    }
                                    LoadingDialog.getInstance().show(RegisterLiuMenActivity.this);
                                    submitBinding();
                                }
                            }
                        }
                    });
                } else {
                    if (customServiceNames.size() == 0 && mSelectKeyWordList.size() == 0) {
                        ToastUtil.show(RegisterLiuMenActivity.this, "请选择服务标签或添加服务");
                    } else {
                        for (int i = 0; i < mSelectKeyWordList.size(); i++) {
                            customServiceNames.add(mSelectKeyWordList.get(i));
                        }
                        LoadingDialog.getInstance().show(this);
                        submitBinding();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_liumen);
        // Fills the @ViewInject fields from the layout. The listener setup below dereferences
        // them, so this call must come first.
        ViewUtils.inject(this);
        final LayoutInflater inflater = LayoutInflater.from(this);
        iv_back.setOnClickListener(this);
        mTvAdd.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
        Intent intent = getIntent();
        userId = intent.getStringExtra("user_id");
        driver_type = intent.getStringExtra("driver_type");
        phoneStr = intent.getStringExtra("phoneStr");
        // The preset names come from the public label data cached in SessionCache. Their order
        // fixes the positions used by the flow layout callbacks.
        List<PublicLabelServiceBean> serviceBeanList = SessionCache.getInstance().getPublicLabel().data.service;
        for (int i = 0; i < serviceBeanList.size(); i++) {
            serviceNames.add(serviceBeanList.get(i).service_name);
        }
        //流标签布局
        flowLayout.setAdapter(new TagAdapter<String>(serviceNames) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) inflater.inflate(R.layout.textview, flowLayout, false);
                tv.setText(s);
                return tv;
            }

            @Override
            public void onSelected(int position, View view) {
                super.onSelected(position, view);
                // At the cap only the toast is shown, and the tag's name is not recorded in
                // mSelectKeyWordList.
                if ((mSelectKeyWordList.size() + customServiceNames.size()) >= 15) {
                    ToastUtil.show(RegisterLiuMenActivity.this, "您最多可创建15个服务！");
                } else {
                    mSelectKeyWordList.add(serviceNames.get(position));
                }
            }

            @Override
            public void unSelected(int position, View view) {
                super.unSelected(position, view);
                // Removes only the first entry equal to the deselected tag's name.
                for (int i = 0; i < mSelectKeyWordList.size(); i++) {
                    if (mSelectKeyWordList.get(i).equals(serviceNames.get(position))) {
                        mSelectKeyWordList.remove(i);
                        break;
                    }
                }
            }
        });
        mEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against the 7-character limit, e.g. "3/7". It counts
                // the untrimmed text, while the add check trims.
                mTvNum.setText(s.length() + "/7");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Connects the row delete icon back to this activity's list.
        ItemDeleteListener itemDeleteListener = new ItemDeleteListener();
        adapter = new RegisterLiumenAdapter(RegisterLiuMenActivity.this, itemDeleteListener);
        listView.setAdapter(adapter);
    }

    /**
     * Handles a click on a row's delete icon by removing that position from customServiceNames and
     * refreshing the adapter. The ListView height is not recalculated here.
     */
    class ItemDeleteListener implements OnItemEventListener {
        @Override
        public void onItemEvent(View view, View childView, Object clickData, int position) {
            switch (view.getId()) {
                case R.id.iv_item_register_liumen_detele://删除项目
                    // remove(int) removes by index, so position must match the adapter's row
                    // order, which mirrors customServiceNames.
                    customServiceNames.remove(position);
                    adapter.setItems(customServiceNames);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * For the back key, super.onKeyDown is not called, so the activity's default back handling is
     * skipped. The on-screen back icon is the way out, and it sets result 10001.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽返回键
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
