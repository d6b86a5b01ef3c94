/*
 * Runs the profile step of registration: the user picks an avatar, enters a nickname and an intro,
 * and chooses a sex, with some fields pre-filled from intent extras and a downloaded avatar.
 * Tapping the avatar walks a chain of camera, read and write permission requests before the image
 * picker opens. The picked file is decoded off the main thread, downsampled, scaled or rotated as
 * needed, and shown. On submit the form is validated, a 60 s timeout timer and spinner start, the
 * bitmap is saved as a PNG, and a multipart POST is sent; the request variant depends on whether
 * an openid is present. A 200 reply whose data.skip is "c" opens RegisterCompanyActivity.
 */
package com.velverix.zhuji.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.hakulamatata.util.App;
import com.example.hakulamatata.util.BitmapUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import okhttp3.Call;
import com.view.imagepicker.ImagePicker;
import com.view.imagepicker.bean.ImageItem;
import com.view.imagepicker.loader.GlideImageLoader;
import com.view.imagepicker.ui.ImageGridActivity;
import com.view.imagepicker.view.CropImageView;
import com.velverix.zhuji.R;
import com.velverix.zhuji.base.BaseActivity;
import com.velverix.zhuji.util.DeviceUtil;
import com.velverix.zhuji.util.FileNameUtil;
import com.velverix.zhuji.util.FileSizeUtil;
import com.velverix.zhuji.util.ToastUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.BitmapCallback;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册个人信息
 */
public class RegisterInformationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared instance from ImagePicker.getInstance(), configured in initImagePicker during
     * onCreate before any picking can start.
     */
    private ImagePicker imagePicker;

    /**
     * These view fields are filled by ViewUtils.inject in onCreate and stay null until then, so no
     * listener or form code may run earlier.
     */
    @ViewInject(R.id.iv_back)
    private ImageView backButton;
    @ViewInject(R.id.iv_register_info_add_headpic)
    private ImageView headPicView;
    @ViewInject(R.id.et_register_info_username)
    private EditText usernameInput;
    @ViewInject(R.id.ll_register_info_sex_man)
    private LinearLayout sexManLayout;
    @ViewInject(R.id.iv_register_info_sex_man)
    private ImageView sexManImage;
    @ViewInject(R.id.ll_register_info_sex_woman)
    private LinearLayout sexWomanLayout;
    @ViewInject(R.id.iv_register_info_sex_woman)
    private ImageView sexWomanImage;
    @ViewInject(R.id.btn_register_info)
    private Button submitButton;
    @ViewInject(R.id.et_register_information_details)
    private EditText introInput;
    @ViewInject(R.id.tv_register_information_details_num)
    private TextView introCountText;
    @ViewInject(R.id.progressbar)
    private ProgressBar progressBar;

    /**
     * PNG written by saveBitmapToFile; both upload methods attach it as avatar_head, so they may
     * only be called after it has been set.
     */
    private File avatarFile;
    /**
     * Read from the "phoneStr" extra, sent as phone_num and passed on to the company screen.
     */
    private String phoneNumber;
    private String nickname;
    /**
     * "1" selects man and "2" selects woman, as in onClick; onCreate replaces this with the
     * user_sex extra and falls back to "1" when that is empty.
     */
    private String sex = "1";
    /**
     * Taken from introInput only when submit is tapped, so typing alone does not change this
     * value.
     */
    private String intro = "";
    /**
     * From the "driver_type" extra; sent as login_type and forwarded to RegisterCompanyActivity.
     */
    private String driverType;
    /**
     * From the "openid" extra, which may be null; empty or null selects the upload variant that
     * sends no wx_openid.
     */
    private String openId = "";
    /**
     * Set either by the avatar download in fillForm or by showHeadPic after picking; submit is
     * refused while it is null.
     */
    private Bitmap headBitmap;
    private String avatarUrl;

    /**
     * A new timer is made on each showLoading; hideLoading cancels only the one referenced here.
     */
    private TimeoutTimer countDownTimer;
    private static final int TIMEOUT_MSG = 0x02;

    /**
     * Built in a field initializer, which runs while the activity is constructed on the main
     * thread, so handleMessage can touch views directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMEOUT_MSG: // 超时
                    // Only the UI is reset here; the request stays in flight, and if it completes
                    // later its callback calls hideLoading again.
                    ToastUtil.show(RegisterInformationActivity.this, "请求超时，请检查网络！");
                    hideLoading();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * mkdir creates only the last path segment and its boolean result is ignored, so a failure
     * only surfaces when the file is later opened for writing.
     */
    public static void ensureDirectory(String filePath) {
        File path = new File(filePath);
        if (!path.exists()) {
            path.mkdir();
        }
    }

    /**
     * 保存bitmap到文件
     *
     * @param bm 图片内容
     */
    private void saveBitmapToFile(Bitmap bm) {
        // Writes bm to a new file under the external storage root, then starts the upload. Any
        // exception, including a storage permission denial, shows the permission toast and clears
        // the spinner so the user can submit again.
        Log.i("login", "执行保存图片");
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        ByteArrayOutputStream baos = null;
        try {
            ensureDirectory(Environment.getExternalStorageDirectory().getPath() + "/zhuji");
            // The name comes from FileNameUtil with "temp.png" as its base, so each submit creates
            // a new file rather than overwriting the old one.
            String str = FileNameUtil.generateFileName("temp.png");
            avatarFile = new File(Environment.getExternalStorageDirectory().getPath() + "/zhuji", str);
            FileOutputStream stream = new FileOutputStream(avatarFile);
            // The quality 100 has no effect because PNG is lossless in Android's compress.
            bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
            // TextUtils.isEmpty treats null and "" alike, so a missing openid extra also takes the
            // timeout variant.
            if (TextUtils.isEmpty(openId)) {
                uploadPersonalInfoWithTimeout();
            } else {
                uploadPersonalInfo();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(RegisterInformationActivity.this, "请开启读写权限！");
            hideLoading();
            Log.i("login", "保存图片出错-->" + e.toString());
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the bitmap's pixel memory in bytes, with 0 for null. For example, 1000 x 1000
     * ARGB_8888 gives 4,000,000 bytes. onActivityResult divides this by 1024 and compares the
     * result with 150.
     */
    public int getBitmapSize(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        //API 12
        if (Build.VERSION.SDK_INT >= 12) {
            return bitmap.getByteCount();
        }
        // 在低版本中用一行的字节x高度
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * 填写信息
     */
    public void fillForm() {
        // Shows only values that arrived as extras. A sex other than "1" or "2" leaves both
        // indicators as the layout draws them.
        if (!TextUtils.isEmpty(nickname)) {
            usernameInput.setText(nickname);
        }

        if (!TextUtils.isEmpty(sex)) {
            if (sex.equals("1")) {
                sexManImage.setImageResource(R.drawable.img_login_agree);
                sexWomanImage.setImageResource(R.drawable.img_login_disagree);
            } else if (sex.equals("2")) {
                sexWomanImage.setImageResource(R.drawable.img_login_agree);
                sexManImage.setImageResource(R.drawable.img_login_disagree);
            }
        }

        if (!TextUtils.isEmpty(avatarUrl)) {
            // Fetches the avatar asynchronously. Errors are ignored, so headBitmap stays null and
            // the user must pick an image before submit passes validation.
            OkHttpUtils
                    .get()
                    .url(avatarUrl)
                    .build()
                    .execute(new BitmapCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                        }

                        @Override
                        public void onResponse(Bitmap response) {
                            setAvatar(response);
                        }

                        public void setAvatar(Bitmap bitmap) {
                            headBitmap = bitmap;
                            headPicView.setImageBitmap(bitmap);
                        }
                    });
        }
    }

    /**
     * Starts a 60000 ms timer with 1000 ms ticks and swaps the submit button for the spinner, so
     * the button cannot be tapped again while a save and upload are running.
     */
    public void showLoading() {
        countDownTimer = new TimeoutTimer(60000, 1000);
        countDownTimer.start();
        progressBar.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.GONE);
    }

    /**
     * Called from the background decode in onActivityResult; posting to the main thread keeps the
     * view update and the headBitmap write on the UI thread.
     */
    public void showHeadPic(final Bitmap bp) {
        try {
            App.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    headBitmap = bp;
                    headPicView.setImageBitmap(bp);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the timeout handler and every upload outcome; calling it more than once only
     * re-hides the spinner. Exceptions from cancel are swallowed.
     */
    public void hideLoading() {
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        } catch (Exception e) {

        }
        progressBar.setVisibility(View.GONE);
        submitButton.setVisibility(View.VISIBLE);
    }

    /**
     * Single selection with the camera option and a fixed 1000 x 1000 px rectangular crop, so
     * picked images normally arrive already cropped to a square.
     */
    public void initImagePicker() {
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setSelectLimit(1);
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(true);//显示拍照按钮
        imagePicker.setFocusWidth(1000);//裁剪框的宽度 单位像素
        imagePicker.setFocusHeight(1000);//裁剪框的高度 单位像素
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);//裁剪框的形状//矩形
        imagePicker.setCrop(true);
    }

    /**
     * Multipart POST built by DeviceUtil with the avatar file and form fields, including
     * wx_openid. Unlike the other variant, it sets no per-request timeouts, so the 60 s
     * TimeoutTimer is the only UI-level limit.
     */
    public void uploadPersonalInfo() {
        Log.i("login", "执行个人信息");
        DeviceUtil deviceUtil = new DeviceUtil();
        deviceUtil.buildPostRequest("https://api.app.example/auth/binding", RegisterInformationActivity.this)
                .addFile("avatar_head", avatarFile.getName(), avatarFile)
                .addParams("skip", "u")
                .addParams("phone_num", phoneNumber)
                .addParams("intro", intro)
                .addParams("nickname", nickname)
                .addParams("login_type", driverType)
                .addParams("user_sex", sex)
                .addParams("wx_openid", openId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // No toast here; the user only sees the button return.
                        Log.i("login", "注册个人信息出错-->" + e.toString());
                        hideLoading();
                    }

                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    // On code 200 the screen moves on only when data.skip equals "c"; any other
                    // skip leaves the user on this screen with the button restored. Code 400
                    // resets silently, and other codes show the server's msg. A missing data or
                    // user_id throws JSONException, which is caught after hideLoading has already
                    // run.
                    public void handleResponse(String response) {
                        Log.i("login", "注册个人信息-->" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                hideLoading();
                                //登陆成功，跳转到公司注册页
                                JSONObject data = jsonObject.getJSONObject("data");
                                if (data.has("skip") && data.getString("skip").equals("c")) {
                                    Intent intent = new Intent(RegisterInformationActivity.this, RegisterCompanyActivity.class);
                                    intent.putExtra("driver_type", driverType);
                                    intent.putExtra("phoneStr", phoneNumber);
                                    intent.putExtra("user_id", data.getString("user_id"));
                                    startActivity(intent);
                                    finish();
                                }
                            } else if (code == 400) {
                                hideLoading();
                                return;
                            } else {
                                //从当前的response中得到错误信息
                                hideLoading();
                                ToastUtil.show(RegisterInformationActivity.this, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            //解析出错
                            hideLoading();
                        }
                    }
                });
    }


    /**
     * 没有微信openid时上传个人信息，带超时设置
     */
    public void uploadPersonalInfoWithTimeout() {
        Log.i("login", "执行个人信息");
        DeviceUtil deviceUtil = new DeviceUtil();
        deviceUtil.buildPostRequest("https://api.app.example/auth/binding", RegisterInformationActivity.this)
                .addFile("avatar_head", avatarFile.getName(), avatarFile)
                .addParams("skip", "u")
                .addParams("phone_num", phoneNumber)
                .addParams("intro", intro)
                .addParams("nickname", nickname)
                .addParams("login_type", driverType)
                .addParams("user_sex", sex)
                .build()
                .connTimeOut(60000)
                .readTimeOut(60000)
                .writeTimeOut(60000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("login", "注册个人信息出错-->" + e.toString());
                        hideLoading();
                    }

                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    public void handleResponse(String response) {
                        Log.i("login", "注册个人信息-->" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            if (code == 200) {
                                hideLoading();
                                //登陆成功，跳转到公司注册页
                                JSONObject data = jsonObject.getJSONObject("data");
                                if (data.has("skip") && data.getString("skip").equals("c")) {
                                    Intent intent = new Intent(RegisterInformationActivity.this, RegisterCompanyActivity.class);
                                    intent.putExtra("driver_type", driverType);
                                    intent.putExtra("phoneStr", phoneNumber);
                                    intent.putExtra("user_id", data.getString("user_id"));
                                    startActivity(intent);
                                    finish();
                                }
                            } else if (code == 400) {
                                hideLoading();
                                return;
                            } else {
                                //从当前的response中得到错误信息
                                hideLoading();
                                ToastUtil.show(RegisterInformationActivity.this, jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            //解析出错
                            hideLoading();
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1004) {
            if (data != null && requestCode == 100) {
                // A missing extra_result_items extra leaves images null and throws at size(),
                // outside the per-item try.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                for (int i = 0; i < images.size(); i++) {
                    ImageItem imagePath = images.get(i);
                    final String path = imagePath.path;
                    try {
                        App.runInBackground(new Runnable() {
                            private Bitmap parseBitmap;
                            FileInputStream fis;

                            @Override
                            public void run() {
                                try {
                                    fis = new FileInputStream(path);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }
                                // Files at or above 0.8 in unit type 3 of FileSizeUtil are decoded
                                // at half width and half height. For example, 4000 x 3000 becomes
                                // 2000 x 1500, a quarter of the pixels.
                                if (Double.valueOf(FileSizeUtil.getFileSize(path, 3)) >= 0.8) {
                                    BitmapFactory.Options opts = new BitmapFactory.Options();
                                    opts.inSampleSize = 2;
                                    parseBitmap = BitmapFactory.decodeFile(path, opts);
                                } else {
                                    BitmapFactory.Options opts = new BitmapFactory.Options();
                                    parseBitmap = BitmapFactory.decodeFile(path, opts);
                                }
                                // BitmapFactory decodes to ARGB_8888 by default, at 4 bytes per
                                // pixel. For 2000 x 1500 that is 12,000,000 / 1024 = 11718 KB, at
                                // least 150, so BitmapUtil.scale runs. For 160 x 160 it is 102400
                                // / 1024 = 100 KB, and the decoded bitmap is kept as is.
                                if (getBitmapSize(parseBitmap) / 1024 >= 150) {
                                    Bitmap rectBitmap = BitmapUtil.scale(parseBitmap);
                                    try {
                                        ExifInterface exif = new ExifInterface(path);
                                        int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                                        // EXIF orientation 6 marks a picture that must be turned
                                        // 90 degrees to display upright; -1 is returned when the
                                        // tag is absent. Other orientation values are not handled.
                                        if (6 == rotation)  //竖向
                                            rectBitmap = BitmapUtil.rotate(rectBitmap, 90);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    showHeadPic(rectBitmap);
                                } else {
                                    // Same orientation handling as the scaled branch, applied to
                                    // the unscaled bitmap.
                                    Bitmap scaleBitmap = parseBitmap;
                                    try {
                                        ExifInterface exif = new ExifInterface(path);
                                        int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                                        if (6 == rotation)  //竖向
                                            scaleBitmap = BitmapUtil.rotate(parseBitmap, 90);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    showHeadPic(scaleBitmap);
                                }
                                try {
                                    // Only the reference is dropped; the bitmap is not recycled
                                    // because the shown image may be this same object.
                                    if (parseBitmap != null && !parseBitmap.isRecycled()) {
                                        parseBitmap = null;
                                    }
                                    if (fis != null) {
                                        fis.close();
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Toast.makeText(RegisterInformationActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
            }
        }
        // Reached for every result code, including the 1004 case handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:   //返回
                Intent intent = new Intent();
                intent.setClass(RegisterInformationActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.iv_register_info_add_headpic:
                if (ContextCompat.checkSelfPermission(RegisterInformationActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(RegisterInformationActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    if (ContextCompat.checkSelfPermission(RegisterInformationActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(RegisterInformationActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    } else {
                        if (ContextCompat.checkSelfPermission(RegisterInformationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(RegisterInformationActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                        } else {
                            Intent intent2 = new Intent(RegisterInformationActivity.this, ImageGridActivity.class);
                            startActivityForResult(intent2, 100);
                        }
                    }
                }
                break;
            case R.id.ll_register_info_sex_man:  //男
                sex = "1";
                sexManImage.setImageResource(R.drawable.img_login_agree);
                sexWomanImage.setImageResource(R.drawable.img_login_disagree);
                break;
            case R.id.ll_register_info_sex_woman:  //女
                sex = "2";
                sexWomanImage.setImageResource(R.drawable.img_login_agree);
                sexManImage.setImageResource(R.drawable.img_login_disagree);
                break;
            case R.id.btn_register_info:  //提交
                // Validation order is avatar, nickname, nickname length, then intro; the first
                // failure shows its toast and returns before showLoading.
                nickname = usernameInput.getText().toString().trim();
                intro = introInput.getText().toString().trim();
                if (headBitmap == null) {
                    ToastUtil.show(RegisterInformationActivity.this, "请上传头像！");
                    return;
                } else if (TextUtils.isEmpty(nickname)) {
                    ToastUtil.show(RegisterInformationActivity.this, "请填写昵称！");
                    return;
                } else if (nickname.getBytes().length > 21) {
                    ToastUtil.show(RegisterInformationActivity.this, "昵称文字过长，请重新填写！");
                    return;
                } else if (TextUtils.isEmpty(intro)) {
                    ToastUtil.show(RegisterInformationActivity.this, "请填自我介绍！");
                    return;
                }
                // The spinner and timer start before the save, so a slow write also counts toward
                // the 60 s timeout.
                showLoading();
                saveBitmapToFile(headBitmap);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_information);
        ViewUtils.inject(this);
        backButton.setOnClickListener(this);
        headPicView.setOnClickListener(this);
        sexManLayout.setOnClickListener(this);
        sexWomanLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        driverType = getIntent().getStringExtra("driver_type");
        phoneNumber = getIntent().getStringExtra("phoneStr");
        openId = getIntent().getStringExtra("openid");
        sex = getIntent().getStringExtra("user_sex");
        if (TextUtils.isEmpty(sex)) {
            sex = "1";
        }
        nickname = getIntent().getStringExtra("nickname");
        avatarUrl = getIntent().getStringExtra("avatar_head");
        fillForm();
        introInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Pasting 510 characters first shows 510/500; setText then truncates to 500, which
                // fires this method again and shows 500/500 with the cursor at the end.
                introCountText.setText(s.length() + "/" + "500");
                if (s.length() > 500) {
                    introInput.setText(s.toString().subSequence(0, 500));
                    introInput.setSelection(s.toString().subSequence(0, 500).length());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Runs before the user can tap the avatar, so the shared picker is configured before
        // ImageGridActivity opens.
        initImagePicker();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) { //监控/拦截/屏蔽返回键
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(RegisterInformationActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(RegisterInformationActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                } else {
                    if (ContextCompat.checkSelfPermission(RegisterInformationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        //后面的3用作判断请求的是哪个权限
                        ActivityCompat.requestPermissions(RegisterInformationActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                    } else {
                        //代码写到这意味着所有要声明的权限都已经同意了，功能代码要写在这里了
                        Intent intent2 = new Intent(RegisterInformationActivity.this, ImageGridActivity.class);
                        startActivityForResult(intent2, 100);
                    }
                }
            } else {
                ToastUtil.show(RegisterInformationActivity.this, "请在应用管理中打开“相机”访问权限！");
            }
        } else if (requestCode == 2 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(RegisterInformationActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    //后面的3用作判断请求的是哪个权限
                    ActivityCompat.requestPermissions(RegisterInformationActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                } else {
                    //代码写到这意味着所有要声明的权限都已经同意了，功能代码要写在这里了
                    Intent intent2 = new Intent(RegisterInformationActivity.this, ImageGridActivity.class);
                    startActivityForResult(intent2, 100);
                }
            } else {
                ToastUtil.show(RegisterInformationActivity.this, "请在应用管理中打开“读写”访问权限！");
            }
        } else if (requestCode == 3 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent2 = new Intent(RegisterInformationActivity.this, ImageGridActivity.class);
                startActivityForResult(intent2, 100);
            } else {
                ToastUtil.show(RegisterInformationActivity.this, "请在应用管理中打开“读写”访问权限！");
            }
        }
    }

    /**
     * Ticks are ignored; only onFinish matters. It posts TIMEOUT_MSG to timeoutHandler so the
     * timeout UI runs through the main-thread handler, unless hideLoading cancels the timer first.
     */
    class TimeoutTimer extends CountDownTimer {
        public TimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Message msg = timeoutHandler.obtainMessage();
            msg.what = TIMEOUT_MSG;
            try {
                timeoutHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
