/*
 * Startup screen that gets storage permissions, checks the app version with the backend, refreshes
 * the cached label data, and then routes the user to the main or login screen. The chain is
 * onCreate, then onRequestPermissionsResult, then checkVersion; the version reply may open update
 * dialogs or call downloadApk, and most paths then reach fetchSystemConfig. fetchSystemConfig
 * merges the reply into the label cache held in appPrefs and in preferences, then calls
 * scheduleMainActivity or scheduleLoginActivity, each of which leaves after 3 seconds. For
 * logged-in users, aliasCallback and handler form a loop that registers the push alias and retries
 * it after timeouts.
 */
package com.velverix.zhuji.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import okhttp3.Call;
import com.example.hakulamatata.util.AppUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.velverix.zhuji.R;
import com.velverix.zhuji.base.BaseActivity;
import com.velverix.zhuji.bean.PublicLabelBean;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.PrefsUtil;
import com.velverix.zhuji.util.ToastUtil;
import com.velverix.zhuji.view.dialog.TwoButtonDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.Arrays;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GuideActivity extends BaseActivity {

    /**
     * 上次操作的结果
     */
    private PublicLabelBean labelBean;

    /**
     * 下面是有关极光推送的代码
     */
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {

        // Called by JPush with the result of setAliasAndTags; code 0 only logs, code 6002
        // schedules a retry, and any other code is just logged.
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    // Handle success here.
                    Log.i("guide", "Set tag and alias success");
                    break;

                case 6002: // Error code for timeout to reset alias.
                    Log.i("guide", "Failed to set alias and tags due to timeout. Try again after 60s.");

                    // Requeues message 1001 with the same alias after 60,000 ms; the handler then
                    // calls setAliasAndTags again with this same callback, so repeated timeouts
                    // keep retrying once a minute.
                    handler.sendMessageDelayed(handler.obtainMessage(1001, alias), 1000 * 60);
                    break;

                default:
                    Log.e("guide", "Failed with errorCode = " + code);
                    break;
            }

        }
    };

    /**
     * Created as the activity is constructed, so it is bound to that thread's looper. Message 1001
     * expects the alias String in obj and passes null tags.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001:
                    Log.d("guide", "Set alias in handler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, aliasCallback);
                    break;
                default:
                    Log.i("guide", "Unhandled msg - " + msg.what);
                    break;
            }
        }
    };

    /**
     * The first alias attempt uses the same handler path as the retries, with the SessionCache
     * user id as the alias.
     */
    private void sendAliasMessage() {
        handler.sendMessage(handler.obtainMessage(1001, SessionCache.getInstance().getUserId()));
    }

    /**
     * After 3000 ms opens MainActivity and finishes this screen, so Back does not return to it.
     */
    public void scheduleMainActivity() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                GuideActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_in);
                GuideActivity.this.startActivity(intent);
                finish();
            }
        };

        Timer timer = new Timer();
        timer.schedule(task, 3000);
    }

    /**
     * Deletes any earlier file at the fixed download path first, so the download starts from an
     * empty target.
     */
    public void downloadApk(String url) {
        final HttpUtils httpUtils = new HttpUtils();

        final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/download",
                "myKaiHouMen.apk");

        if (file.exists()) {
            file.delete();
        }

        httpUtils.download(url, file.getAbsolutePath(), true, false, new RequestCallBack<File>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // Percent uses long arithmetic with truncation: for example, 512 of 2048 bytes
                // gives 51200 / 2048 = 25. A toast is shown on every progress callback.
                System.out.println(current * 100 / total + "%");
                ToastUtil.show(GuideActivity.this, "正在下载,进度:" + current * 100 / total + "%");
                super.onLoading(total, current, isUploading);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                System.err.println(error);
                ToastUtil.show(GuideActivity.this, "下载文件错误,安装失败");
                fetchSystemConfig();
            }

            // The file is installed only when it exists, passes isSignedLikeThisApp and the API
            // level is below 24. In every other case startup continues through fetchSystemConfig,
            // and so does a failed download; after installApk it does not.
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                File responseFile = responseInfo.result;
                if (responseFile != null && responseFile.exists() && isSignedLikeThisApp(responseFile)) {
                    if (Build.VERSION.SDK_INT >= 24) {
                        fetchSystemConfig();
                    } else {
                        AppUtils.installApk(GuideActivity.this, responseFile);
                    }
                } else {
                    ToastUtil.show(GuideActivity.this, "下载文件错误,安装失败");
                    fetchSystemConfig();
                }
            }

        });

    }

    /**
     * Reads the archive's package info without installing it. Returns true only when the archive
     * declares this app's package name and its signature array equals the installed app's, element
     * by element in order. Missing or empty archive signatures, or a lookup failure, give false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return getPackageName().equals(archive.packageName)
                    && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Same as scheduleMainActivity, but targets LoginActivity.
     */
    public void scheduleLoginActivity() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
                GuideActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_in);
                GuideActivity.this.startActivity(intent);
                finish();
            }
        };

        Timer timer = new Timer();
        timer.schedule(task, 3000);
    }

    /**
     * Sends the installed versionCode and driver_type "11". Codes 200 and 401 go straight to
     * fetchSystemConfig, 402 builds the optional-update dialog, and 403 builds the forced-update
     * dialog. Any other code shows the message and goes no further, as does malformed JSON.
     */
    public void checkVersion() {
        PackageInfo info = AppUtils.getPackageInfo();

        OkHttpUtils.post().url("https://api.backend.example/auth/version")
                .addParams("version", String.valueOf(info.versionCode)).addParams("driver_type", "11").build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("GuideActivity", "获取版本错误-->" + e.toString());
                        ToastUtil.show(GuideActivity.this, "网络异常!");
                    }

                    @Override
                    public void onResponse(String response) {
                        handleSuccess(response);
                    }

                    private void handleSuccess(String response) {
                        Log.i("GuideActivity", "获取版本成功-->" + response);
                        try {
                            final JSONObject json = new JSONObject(response);
                            int code = json.getInt("code");
                            if (code == 200) {
                                fetchSystemConfig();
                            } else if (code == 401) {
                                // token失效
                                fetchSystemConfig();
                            } else if (code == 402) {
                                // 可选升级
                                final TwoButtonDialog dialog = new TwoButtonDialog(GuideActivity.this);
                                dialog.setMessage(json.getString("msg"));
                                // Not cancelable, so the user has to press one of the two buttons
                                // for startup to continue.
                                dialog.setCancelable(false);
                                dialog.setLeftButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        fetchSystemConfig();
                                    }
                                });

                                dialog.setRightButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        try {
                                            // From API 24 on, no download is started; the user is
                                            // told to update from an app store and startup
                                            // continues. Below 24, the APK URL is read from
                                            // "data".
                                            if (Build.VERSION.SDK_INT >= 24) {//判断手机系统版本号
                                                ToastUtil.show(GuideActivity.this, "系统版本过高，请去应用商店更新！");
                                                fetchSystemConfig();
                                            } else {
                                                downloadApk(json.getString("data"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            } else if (code == 403) {
                                // 强制升级
                                final TwoButtonDialog dialog = new TwoButtonDialog(GuideActivity.this);
                                dialog.setMessage(json.getString("msg"));
                                dialog.setCancelable(false);
                                // Leaves a single button, so updating is the only choice.
                                dialog.hideLine();
                                dialog.setLeftButton("马上更新", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        try {
                                            // From API 24 on, a second dialog is built whose only
                                            // button finishes this screen, so the app does not
                                            // proceed without an update.
                                            if (Build.VERSION.SDK_INT >= 24) {//判断手机系统版本号
                                                final TwoButtonDialog dialog2 = new TwoButtonDialog(GuideActivity.this);
                                                dialog2.setMessage("系统版本过高，请去应用商店更新,否则将无法使用App");
                                                dialog2.setCancelable(false);
                                                dialog2.hideLine();
                                                dialog2.setLeftButton("我知道了", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        dialog2.dismiss();
                                                        finish();
                                                    }
                                                });
                                            } else {
                                                downloadApk(json.getString("data"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {
                                ToastUtil.show(GuideActivity.this, json.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Sends the user id ("0" when SessionCache has none) together with the three last-update
     * timestamps saved by the previous successful call; these are empty strings on the first run.
     */
    public void fetchSystemConfig() {
        String tagLastTime = PrefsUtil.getString(this, "tag_last_time", "");
        String cityLastTime = PrefsUtil.getString(this, "city_last_time", "");
        String industryLastTime = PrefsUtil.getString(this, "industry_last_time", "");

        OkHttpUtils.post().url("https://api.backend.example/system/app")
                .addParams("user_id", SessionCache.getInstance().getUserId() == null ? "0" : SessionCache.getInstance().getUserId()).addParams("driver_type", "11").addParams("tt", tagLastTime).addParams("ct", cityLastTime).addParams("it", industryLastTime).build().execute(new StringCallback() {

            @Override
            public void onError(Call call, Exception e) {
                Log.i("GuideActivity", "获取所以标签错误-->" + e.toString());
                ToastUtil.show(GuideActivity.this, "网络异常!");
            }

            @Override
            public void onResponse(String response) {
                handleSuccess(response);
            }

            private void handleSuccess(String response) {
                Log.i("GuideActivity", "获取所以标签成功-->" + response);
                labelBean = new Gson().fromJson(response, PublicLabelBean.class);
                // On 200 the new timestamps are saved first, so the next launch sends them. A 400
                // shows the message; any other code does nothing, and this screen stays open.
                if (labelBean.code == 200) {
                    PrefsUtil.putString(GuideActivity.this, "city_last_time", labelBean.data.city_last_time);// 缓存最新时间
                    PrefsUtil.putString(GuideActivity.this, "tag_last_time", labelBean.data.tag_last_time);
                    PrefsUtil.putString(GuideActivity.this, "industry_last_time", labelBean.data.industry_last_time);

                    String strLabel = PrefsUtil.getString(GuideActivity.this, appPrefs.labelStrKey, "");
                    // With no cached JSON the whole reply is stored. Otherwise each of city, tag,
                    // industry and service replaces the cached section only when the reply's
                    // section is non-null. For example, a reply with only tag set keeps the cached
                    // city, industry and service and swaps in the new tag. The result goes both to
                    // appPrefs memory and to preferences as JSON.
                    if (TextUtils.isEmpty(strLabel)) {
                        appPrefs.setPublicLabel(labelBean);    // 向纯内存中写入一次
                        PrefsUtil.putString(GuideActivity.this, appPrefs.labelStrKey, new Gson().toJson(labelBean));
                        Log.i("GuideActivity", "执行首次进入保存");
                    } else {
                        PublicLabelBean label = new Gson().fromJson(strLabel, PublicLabelBean.class);
                        // 城市
                        if (labelBean.data.city != null) {
                            Log.i("GuideActivity", "执行城市保存");
                            label.data.city = labelBean.data.city;
                        }
                        // 标签
                        if (labelBean.data.tag != null) {
                            Log.i("GuideActivity", "执行标签保存");
                            label.data.tag = labelBean.data.tag;
                        }
                        // 行业
                        if (labelBean.data.industry != null) {
                            Log.i("GuideActivity", "执行行业保存");
                            label.data.industry = labelBean.data.industry;
                        }
                        // 服务
                        if (labelBean.data.service != null) {
                            Log.i("GuideActivity", "执行服务保存");
                            label.data.service = labelBean.data.service;
                        }

                        appPrefs.setPublicLabel(label);    // 向纯内存中写入一次
                        PrefsUtil.putString(GuideActivity.this, appPrefs.labelStrKey, new Gson().toJson(label));
                    }

                    // 如果是进入已登录状态，需要继续任务
                    if (appPrefs.getLoginStatus() == SessionCache.STATUS_LOGGED_IN) {
                        // 在完成后进入主界面
                        JPushInterface.init(GuideActivity.this);
                        // JPush is initialised before the alias is sent, and both happen before
                        // the delayed switch to the main screen.
                        sendAliasMessage();
                        scheduleMainActivity();
                    } else {
                        scheduleLoginActivity();
                    }
                } else if (labelBean.code == 400) {
                    // 接口返回错误消息
                    ToastUtil.show(GuideActivity.this, labelBean.msg);
                }
            }
        });

    }

    /**
     * Only delegates to the superclass; no request code is handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        // READ is requested first with request code 2 and WRITE with code 3. checkVersion runs
        // only once both are granted, here or in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 还没有这个权限，进行请求
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 还没写入磁盘权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            } else {
                checkVersion();    // 有读取权限的话就检查版本依次
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults is ignored and nothing further happens. A denial shows a toast and
        // leaves startup on this screen.
        if (requestCode == 2 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 回调中检查写文件权限
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // 还没写入磁盘权限
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                } else {
                    checkVersion();    // 有读取权限的话就检查版本依次
                }
            } else {
                ToastUtil.show(GuideActivity.this, "请在应用管理中打开“读取”访问权限！");
            }
        } else if (requestCode == 3 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkVersion();    // 有读取权限的话就检查版本依次
            } else {
                ToastUtil.show(GuideActivity.this, "请在应用管理中打开“写入”访问权限！");
            }
        }

    }
}
