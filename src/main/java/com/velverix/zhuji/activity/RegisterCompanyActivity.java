/*
 * Collects a company's registration details (up to five photos, name, industry, area, street
 * address and a description of at most 500 characters) and submits them as one multipart form.
 * Photos picked in the image grid are decoded and shrunk on background threads. addCapturedBitmap
 * gathers them into a photo dialog whose current photo becomes the head picture. On submit, the
 * head picture and the other photos are written to PNG files one by one, and when the number saved
 * reaches uploadCount, submitCompanyInfo posts them with the text fields while a 60-second timer
 * guards the request. Success either forwards to another registration screen or stores the
 * returned user as logged in. Every failure puts the placeholder back and shows the register
 * button again.
 */
package com.velverix.zhuji.activity;

import android.Manifest;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.example.hakulamatata.util.App;
import com.example.hakulamatata.util.BitmapUtil;
import com.view.imagepicker.ImagePicker;
import com.view.imagepicker.bean.ImageItem;
import com.view.imagepicker.loader.GlideImageLoader;
import com.view.imagepicker.ui.ImageGridActivity;
import com.view.imagepicker.view.CropImageView;
import com.velverix.zhuji.R;
import com.velverix.zhuji.listener.OnAddressSelectListener;
import com.velverix.zhuji.base.BaseActivity;
import com.velverix.zhuji.bean.LoginUserBean;
import com.velverix.zhuji.bean.UserBean;
import com.velverix.zhuji.event.TokenHolder;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.FileNameUtil;
import com.velverix.zhuji.util.FileSizeUtil;
import com.velverix.zhuji.util.PrefsUtil;
import com.velverix.zhuji.util.ToastUtil;
import com.velverix.zhuji.view.dialog.AddressSelectDialog;
import com.velverix.zhuji.view.dialog.IndustrySelectDialog;
import com.velverix.zhuji.view.dialog.SelectPhotoDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Set;
import java.util.UUID;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the click listener for the back icon, picture area, register button, city
 * row and industry row, all routed through onClick by view id.
 */
public class RegisterCompanyActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.iv_back)
    private ImageView backButton;
    @ViewInject(R.id.rl_register_pic)
    private RelativeLayout picLayout;
    @ViewInject(R.id.iv_register_headpic)
    private ImageView headPicView;
    @ViewInject(R.id.iv_register_add_headpic)
    private ImageView addHeadPicView;
    @ViewInject(R.id.btn_register_company)
    private Button registerButton;
    @ViewInject(R.id.et_register_company_details)
    private EditText detailsEdit;
    @ViewInject(R.id.et_register_company_companyname)
    private EditText companyNameEdit;
    @ViewInject(R.id.et_register_company_address)
    private EditText addressEdit;
    @ViewInject(R.id.tv_register_company_details_num)
    private TextView detailsCountText;
    @ViewInject(R.id.rl_register_company_city)
    private RelativeLayout cityLayout;
    @ViewInject(R.id.tv_register_company_cityName)
    private TextView cityNameText;
    @ViewInject(R.id.rl_register_company_industry)
    private RelativeLayout industryLayout;
    @ViewInject(R.id.tv_register_company_industry)
    private TextView industryText;

    /**
     * ImagePicker.getInstance() hands back a shared instance, so its select limit is set again
     * before each launch of the image grid.
     */
    private ImagePicker imagePicker; //图片选择器

    private SelectPhotoDialog pickerDialog;
    /**
     * Confirmed head photo; while it is null, tapping the picture area starts the permission chain
     * and the image grid instead of reopening the photo dialog.
     */
    private Bitmap headBitmap;
    /**
     * Photo the dialog currently shows as the head; when null after loading, the first loaded
     * bitmap is taken for this role.
     */
    private Bitmap currentBitmap;
    /**
     * Confirmed non-head photos from the dialog, ending with the add placeholder; submitting
     * removes that last element, and each failure path appends it again.
     */
    LinkedList<Bitmap> imageList = new LinkedList<>();
    /**
     * PNG files written for the current submit, head picture first, then uploaded as pic[0],
     * pic[1] and so on.
     */
    LinkedList<File> fileList = new LinkedList<>();
    /**
     * Working list handed to the photo dialog, kept with the placeholder as its last element while
     * new photos are appended.
     */
    LinkedList<Bitmap> bitmapList = new LinkedList<>();

    private Bitmap addPlaceholderBitmap; //图片占位符的bitmap
    /**
     * Incremented once per finished background decode, including failed ones, and reset to 0 when
     * it reaches totalCount.
     */
    private int loadedCount = 0; //已加载的图片数目
    private int totalCount = 0; //总图片数目

    private String companyName = ""; //公司名称
    private String loginType = "";
    private String details = "";
    private String phoneNum = "";
    private String address = "";
    /**
     * Filled by CityPickerListener; together with industryId it must be non-empty before the
     * register button proceeds.
     */
    private String areaId = "";
    private String userId = "";
    private String industryId="";

    @ViewInject(R.id.progressbar)
    private ProgressBar progressBar;


    /**
     * Callback from the photo dialog: -1 means all photos were removed, any other value is the
     * number already held and leads to picking more.
     */
    public interface OnImageCountListener {
        void onCountChanged(int count);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_company);
        ViewUtils.inject(this);
        backButton.setOnClickListener(this);
        picLayout.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        industryLayout.setOnClickListener(this);

        // Phone number, login type and user id come from the starting intent and are passed on
        // unchanged in the form and to the next registration screen.
        phoneNum = getIntent().getStringExtra("phoneStr");
        loginType = getIntent().getStringExtra("driver_type");
        userId = getIntent().getStringExtra("user_id");

        // Placeholder bitmap kept at the tail of the photo lists so the dialog can show an add
        // slot after the real photos.
        addPlaceholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_add); //占位符图片

        detailsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counter shows the raw length, so a 520-character paste briefly shows 520/500
                // before the cut below.
                detailsCountText.setText(s.length() + "/500");
                // Cutting to 500 characters calls setText, which fires this method again with
                // length 500; that call fails the check, so the recursion stops after one level
                // and the cursor is placed at the end.
                if (s.length() > 500) {
                    detailsEdit.setText(s.toString().subSequence(0, 500));
                    detailsEdit.setSelection(s.toString().subSequence(0, 500).length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Configures the shared picker once the views are ready, so the first tap on the picture
        // area already uses these settings.
        initImagePicker();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                Intent intent = new Intent(RegisterCompanyActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.rl_register_pic:
                // With no confirmed head photo, the camera, read-storage and write-storage
                // permissions are requested one at a time, using request codes 1, 2 and 3, and
                // onRequestPermissionsResult continues the chain.
                if (headBitmap == null) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                    } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                    } else {
                        // A fresh selection allows five photos; request code 100 is matched in
                        // onActivityResult.
                        imagePicker.setSelectLimit(5);
                        Intent intent1 = new Intent(this, ImageGridActivity.class);
                        startActivityForResult(intent1, 100);
                    }
                } else {
                    // After photos are confirmed, the dialog is reused so the user can change the
                    // head photo, add photos or clear them.
                    pickerDialog.show();
                }
                break;
            case R.id.rl_register_company_industry:
                try {
                    // Both dialogs are built inside try blocks because any failure while building
                    // them is reported as a data error rather than crashing the activity.
                    final IndustrySelectDialog dialog = new IndustrySelectDialog(this);
                    dialog.setSelectedId(industryId);
                    dialog.setOnRightClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The selected id and name are copied only when the dialog's right
                            // button is pressed; closing it any other way keeps the previous
                            // choice.
                            industryId=dialog.getSelectedId();
                            industryText.setText(dialog.getSelectedName());
                            dialog.dismiss();
                        }
                    });
                } catch (Exception e) {
                    ToastUtil.show(RegisterCompanyActivity.this, "数据异常！请退出app重新进入！");
                }
                break;
            case R.id.rl_register_company_city:
                try {
                    // The dialog reports its choice through CityPickerListener.accept.
                    new AddressSelectDialog(RegisterCompanyActivity.this, new CityPickerListener());
                } catch (Exception e) {
                    ToastUtil.show(RegisterCompanyActivity.this, "数据异常！请退出app重新进入！");
                }
                break;
            case R.id.btn_register_company:
                companyName = companyNameEdit.getText().toString().trim();
                address = addressEdit.getText().toString().trim();
                details = detailsEdit.getText().toString().trim();
                // imageList stays empty until photos are confirmed in the dialog, and is emptied
                // again when the dialog reports -1.
                if (imageList.size() == 0) {
                    ToastUtil.show(RegisterCompanyActivity.this, "请上传公司图片！");
                    return;
                }
                if (TextUtils.isEmpty(companyName)) {
                    ToastUtil.show(RegisterCompanyActivity.this, "请填写公司名称！");
                    return;
                }
                if (TextUtils.isEmpty(industryId)) {
                    ToastUtil.show(RegisterCompanyActivity.this, "请选择所属行业！");
                    return;
                }
                if (TextUtils.isEmpty(areaId)) {
                    ToastUtil.show(RegisterCompanyActivity.this, "请选择所在地区！");
                    return;
                }
                if (TextUtils.isEmpty(address)) {
                    ToastUtil.show(RegisterCompanyActivity.this, "请填写详细地址！");
                    return;
                }
                if (TextUtils.isEmpty(details)) {
                    ToastUtil.show(RegisterCompanyActivity.this, "请填写服务简介！");
                    return;
                }

                // Example: with a head photo and two more confirmed, imageList holds 2 photos plus
                // the placeholder, so uploadCount is 3; removeLast drops the placeholder, and
                // saving the head plus 2 photos makes savedCount reach 3, which starts the upload.
                startCountDown();
                // Counters and files are reset before saving so that an earlier attempt cannot
                // make savedCount match uploadCount too early.
                savedCount = 0;
                fileList.clear();
                uploadCount = imageList.size();
                imageList.removeLast();
                saveBitmapToFile(headBitmap);
                for (int i = 0; i < imageList.size(); i++) {
                    saveBitmapToFile(imageList.get(i));
                }
                break;
        }
    }

    private TimeoutTimer countDownTimer;

    /**
     * Hides the register button while the request runs, which blocks a second submit; after 60
     * seconds TimeoutTimer posts message 2 to countDownHandler.
     */
    public void startCountDown() {
        countDownTimer = new TimeoutTimer(60000, 1000);
        countDownTimer.start();
        progressBar.setVisibility(View.VISIBLE);
        registerButton.setVisibility(View.GONE);
    }

    /**
     * Called on every failure path and on timeout; cancel errors are swallowed so the progress bar
     * and button are still restored.
     */
    public void stopCountDown() {
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        } catch (Exception e) {
        }
        progressBar.setVisibility(View.GONE);
        registerButton.setVisibility(View.VISIBLE);
    }

    /**
     * Runs on the thread that created the activity, so the timeout toast and view changes happen
     * on the UI thread.
     */
    private Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    ToastUtil.show(RegisterCompanyActivity.this, "请求超时，请检查网络！");
                    stopCountDown();
                    break;
            }
        }
    };

    /**
     * Only onFinish matters; the one-second ticks do nothing.
     */
    class TimeoutTimer extends CountDownTimer {

        public TimeoutTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Message 2 is the single case countDownHandler handles, and it ends the wait with a
            // timeout toast.
            Message message = countDownHandler.obtainMessage();
            message.what = 2;
            try {
                countDownHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The parameter hides the field of the same name, so the outer instance is named explicitly
     * when storing it.
     */
    class CityPickerListener implements OnAddressSelectListener {

        @Override
        public void accept(String areaId, String cityName) {
            Log.i("lalalalla","area_id-->"+areaId);
            Log.i("lalalalla","cityName-->"+cityName);
            RegisterCompanyActivity.this.areaId = areaId;
            cityNameText.setText(cityName);
        }
    }

    private class ImageCountCallback implements OnImageCountListener {

        @Override
        public void onCountChanged(int count) {
            // -1 drops the head photo and all other photos and shows the add icon again, so the
            // next tap on the picture area goes through the permission chain.
            if (count == -1) {
                headBitmap = null;
                imageList.clear();
                headPicView.setImageDrawable(null);
                addHeadPicView.setVisibility(View.VISIBLE);
            } else {
                // The dialog's current lists are copied back before picking more, so newly loaded
                // photos are appended to what the user already has.
                bitmapList = pickerDialog.getPhotos();
                currentBitmap = pickerDialog.getCurrentPhoto();
                // Example: with 3 photos already held, the grid allows 5 - 3 = 2 more.
                imagePicker.setSelectLimit(5 - count);
                Intent intent1 = new Intent(RegisterCompanyActivity.this, ImageGridActivity.class);
                startActivityForResult(intent1, 100);
            }
        }
    }

    /**
     * Called once per decoded image from background threads; each non-null bitmap is inserted
     * before the placeholder, and once loadedCount reaches totalCount the dialog is shown on the
     * main thread.
     */
    public void addCapturedBitmap(final Bitmap captured) {
        loadedCount++;
        if (captured != null) {
            // Removing the last element (the placeholder), adding the photo and appending the
            // placeholder again keeps the add slot at the end.
            if (bitmapList.size() > 0) {
                bitmapList.removeLast();
            }
            bitmapList.add(captured);
            bitmapList.addLast(addPlaceholderBitmap);
            // A null decode still counts toward loadedCount but returns before this check, so that
            // call cannot open the dialog.
            if (totalCount == loadedCount) {
                loadedCount = 0;
                try {
                    App.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // On the first selection no current photo exists, so the first loaded
                            // bitmap becomes the head candidate and is taken out of the list.
                            if (currentBitmap == null) {
                                currentBitmap = bitmapList.get(0);
                                bitmapList.remove(0); //删除Bitmap集合中的第一张图片，作为当前图片
                            }

                            // The dialog is created on the first load and only shown again later;
                            // its photos, current photo and OK listener are set again each time.
                            if (pickerDialog == null) {
                                pickerDialog = new SelectPhotoDialog(RegisterCompanyActivity.this, new ImageCountCallback());
                            } else {
                                pickerDialog.show();
                            }
                            pickerDialog.setCurrentPhoto(currentBitmap);
                            pickerDialog.setPhotos(bitmapList);
                            pickerDialog.setOkListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // OK commits the dialog's state: imageList and headBitmap
                                    // become what submit uploads, and the head picture view
                                    // replaces the add icon.
                                    imageList = pickerDialog.getPhotos();
                                    bitmapList = pickerDialog.getPhotos();
                                    headBitmap = pickerDialog.getCurrentPhoto();
                                    currentBitmap = pickerDialog.getCurrentPhoto();
                                    pickerDialog.dismiss();
                                    headPicView.setImageBitmap(headBitmap);
                                    addHeadPicView.setVisibility(View.GONE);
                                }
                            });
                        }
                    });

                } catch (Exception e) {
                    Log.i("hahaha", e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 如果未创建图片文件夹路径，则先创建图片文件夹路径
     */
    public static void ensureDirectory(String filePath) {
        // mkdir creates only the last directory of the path, which is enough here because the
        // parent is external storage's root.
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    private int uploadCount = 0; //要上传图片的总张数
    private int savedCount = 0; //已保存图片的张数

    /**
     * 保存图片到文件，全部保存完成后执行上传
     */
    private void saveBitmapToFile(Bitmap bitmap) {
        ByteArrayOutputStream baos = null;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        Log.i("RegisterCompanyActivity","保存图片");
        // Counted before the write, so a failed save still advances savedCount.
        savedCount++;
        try {
            ensureDirectory(Environment.getExternalStorageDirectory().getPath() + "/zhuji"); //若文件夹不存在，则在SD卡根目录下创建“zhuji”文件夹
            // Each save gets its own generated name, so files from several photos in one submit
            // are kept apart.
            String imgName = FileNameUtil.generateFileName("temp.png");
            File file = new File(Environment.getExternalStorageDirectory().getPath() + "/zhuji", imgName);
            FileOutputStream outputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            // Files are appended in save order, which puts the head picture first because it is
            // saved before the loop over imageList.
            fileList.addLast(file);
            // Only the save that brings savedCount up to uploadCount starts the upload, once per
            // submit.
            if (uploadCount == savedCount) {
                Log.i("RegisterCompanyActivity","执行上传");
                submitCompanyInfo();

            }

        } catch (Exception e) {
            e.printStackTrace();
            if (uploadCount != 0) { //本次首次保存出错：不再上传，放回占位图
                // Setting uploadCount to 0 means savedCount, which is at least 1 by now, can no
                // longer match it, so the remaining saves in this submit never upload; the check
                // also makes the placeholder come back only once.
                uploadCount = 0;
                imageList.addLast(addPlaceholderBitmap);
            }
            // Restores the register button so the user can retry after granting storage access.
            stopCountDown();
            ToastUtil.show(RegisterCompanyActivity.this, "请开启读写权限！");
            Log.i("RegisterCompanyActivity","执行上传出错--"+e.toString());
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
     * 生成设备uuid码
     */
    public static String generateDeviceUuid() {
        // Builds a device id that stays the same on one device: 13 digits taken from build
        // property lengths form the high half, and the serial's hash forms the low half.
        String sn = null;
        // Each property contributes the last digit of its length; for example a BRAND of length 7
        // adds "7" and a MODEL of length 12 adds "2".
        String str = "35" +
                Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 +
                Build.HOST.length() % 10 +
                Build.ID.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 +
                Build.TYPE.length() % 10 +
                Build.USER.length() % 10;
        try {
            // The serial is read by reflection; a missing field, a failed read or a null value
            // sends control to the catch, which uses the hash of the fixed word "serial" for the
            // low half.
            sn = Build.class.getField("SERIAL").get(null).toString();
            sn = new UUID(str.hashCode(), sn.hashCode()).toString();
        } catch (Exception e) {
            sn = new UUID(str.hashCode(), "serial".hashCode()).toString();
        }
        return sn;
    }

    private void setJpushAlias() {
        // Goes through aliasHandler so that both the first attempt and the delayed retries take
        // the same path.
        aliasHandler.sendMessage(aliasHandler.obtainMessage(MSG_SET_ALIAS, SessionCache.getInstance().getUserId()));
    }

    private final TagAliasCallback tagAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // 0 is success, and 6002 is the timeout result, which is retried; every other code is
            // only logged.
            switch (code) {
                case 0:
                    Log.i("guide", "Set tag and alias success");
                    break;

                case 6002:
                    Log.i("guide", "Failed to set alias and tags due to timeout. Try again after 60s.");
                    // 1000 * 60 = 60000 ms, so the same alias is sent again one minute later, and
                    // it keeps being retried for as long as the timeout result returns.
                    aliasHandler.sendMessageDelayed(aliasHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;

                default:
                    Log.e("guide", "Failed with errorCode = " + code);
            }

        }

    };

    private static final int MSG_SET_ALIAS = 1001;
    private final Handler aliasHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d("guide", "Set alias in handler.");
                    // msg.obj carries the alias string, which is the stored user id on the first
                    // call and the callback's alias on retries.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, tagAliasCallback);
                    break;

                default:
                    Log.i("guide", "Unhandled msg - " + msg.what);
            }
        }

    };

    public int getBitmapSizeBytes(Bitmap bm) {
        // A null bitmap counts as 0 bytes, so a failed decode never reaches the compress branch.
        if (bm == null) {
            return 0;
        } else {
            // Example: a 1000x1000 ARGB_8888 bitmap is 1000 * 1000 * 4 = 4,000,000 bytes, about
            // 3906 KB, well over the 150 KB limit used in onActivityResult.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 ? bm.getByteCount() : bm.getRowBytes() * bm.getHeight();
        }
    }

    /**
     * 提交公司信息
     */
    public void submitCompanyInfo() {
        // Requires that fileList already holds every saved file, since the loop below reads it
        // once when building the form.
        PostFormBuilder postFormBuilder = OkHttpUtils.post();
        postFormBuilder.url("https://api.company-portal.example/auth/binding");
        postFormBuilder.addParams("skip", "c");
        postFormBuilder.addParams("phone_num", phoneNum);
        postFormBuilder.addParams("store_name", companyName);
        postFormBuilder.addParams("sort_title", companyName);
        postFormBuilder.addParams("user_id", userId);
        postFormBuilder.addParams("industry_id", industryId);
        postFormBuilder.addParams("address", address);
        postFormBuilder.addParams("details", details);
        // Brand and model are joined without a separator.
        postFormBuilder.addParams("driver_brand", android.os.Build.BRAND + android.os.Build.MODEL);
        postFormBuilder.addParams("driver_os", Build.VERSION.RELEASE);
        postFormBuilder.addParams("driver_type", "11");
        // Regenerated on each submit but stable for a device, because it depends only on build
        // properties.
        postFormBuilder.addParams("driver_uuid", generateDeviceUuid());
        postFormBuilder.addParams("area_id", areaId);
        postFormBuilder.addParams("login_type", loginType);
        postFormBuilder.addParams("gps_lng", "0.000");
        postFormBuilder.addParams("gps_lat", "0.000");

        // Example: head plus two photos become the parts pic[0], pic[1] and pic[2], each keeping
        // its generated file name.
        for (int i = 0; i < fileList.size(); i++) {
            postFormBuilder.addFile("pic[" + i + "]", fileList.get(i).getName(),
                    fileList.get(i));
        }
        // Connect, read and write each allow 60 seconds, the same span as TimeoutTimer, so either
        // may end the wait first.
        postFormBuilder.build().connTimeOut(60000).readTimeOut(60000).writeTimeOut(60000).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Log.i("RegisterCompanyActivity","填写公司信息出错-->"+e.toString());
                // Each failure undoes the submit's changes: the placeholder returns to imageList,
                // the counters and files are cleared, and the button reappears so a retry
                // recomputes everything.
                imageList.addLast(addPlaceholderBitmap);
                savedCount = 0;
                fileList.clear();
                stopCountDown();
            }

            @Override
            public void onResponse(String response) {
                Log.i("RegisterCompanyActivity","填写公司信息-->"+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        try {
                            // When data.skip is "s", the user continues to the next registration
                            // screen with the same extras; a missing field is swallowed and falls
                            // through to the login path.
                            String skip = jsonObject.getJSONObject("data").getString("skip");
                            if (skip.equals("s")) {
                                Intent intent = new Intent(RegisterCompanyActivity.this, RegisterLiuMenActivity.class);
                                intent.putExtra("driver_type", loginType);
                                intent.putExtra("phoneStr", phoneNum);
                                intent.putExtra("user_id", userId);
                                startActivity(intent);
                                finish();
                                return;
                            }
                        } catch (Exception e) {

                        }
                        // Otherwise the response is treated as a login: the returned user is
                        // copied into a UserBean and saved both in appPrefs and in preferences
                        // through PrefsUtil.
                        JSONObject data = jsonObject.getJSONObject("data");
                        Gson gson = new Gson();
                        LoginUserBean userBean = gson.fromJson(data.toString(), LoginUserBean.class);

                        UserBean user = new UserBean();
                        user.setUser_id(userBean.user_id);
                        user.setPhone_num(userBean.phone_num);
                        user.setAvatar_head(userBean.avatar_head);
                        user.setNickname(userBean.nickname);
                        user.setStore_id(userBean.store_id);
                        user.setImtoken(userBean.imtoken);

                        appPrefs.setLoginStatus(SessionCache.STATUS_LOGGED_IN);
                        appPrefs.setUser(user);
                        PrefsUtil.putInt(RegisterCompanyActivity.this, appPrefs.loginStatusKey, appPrefs.getLoginStatus());
                        PrefsUtil.putString(RegisterCompanyActivity.this, appPrefs.userInfoKey, new Gson().toJson(user));
                        // Posts a TokenHolder event on the default EventBus before the push alias
                        // is set and the main screen starts.
                        EventBus.getDefault().post(new TokenHolder(appPrefs.loginInKey));

                        setJpushAlias();

                        Intent intent = new Intent(RegisterCompanyActivity.this, MainActivity.class);
                        startActivity(intent);
                        // Result code 600 is returned to whichever activity started this one for a
                        // result.
                        setResult(600);
                        finish();

                    } else if(code == 400){
                        // Both non-200 branches show the server's msg and reset the same way; a
                        // missing msg raises JSONException, which is handled below with the same
                        // reset.
                        ToastUtil.show(RegisterCompanyActivity.this, jsonObject.getString("msg"));
                        imageList.addLast(addPlaceholderBitmap);
                        savedCount = 0;
                        fileList.clear();
                        stopCountDown();
                    } else{
                        ToastUtil.show(RegisterCompanyActivity.this, jsonObject.getString("msg"));
                        imageList.addLast(addPlaceholderBitmap);
                        savedCount = 0;
                        fileList.clear();
                        stopCountDown();
                    }

                } catch (JSONException e) {
                    // An unparsable body resets state like the other failures but shows no toast.
                    imageList.addLast(addPlaceholderBitmap);
                    savedCount = 0;
                    fileList.clear();
                    stopCountDown();
                }
            }
        });
    }

    public void initImagePicker() {
        // Multi-select without cropping; the crop and output size settings stay configured even
        // though cropping is turned off.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setSelectLimit(5);    //选中数量限制
        imagePicker.setMultiMode(true);
        imagePicker.setCrop(false);        //不进行裁剪
        imagePicker.setOutPutX(1000);   //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);  //保存文件的高度。单位像素
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1004 is the result code the image grid returns with picked items; any other result code
        // leaves the activity unchanged.
        if (resultCode == 1004) {
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                // totalCount must be set before the background decodes start, because
                // addCapturedBitmap compares loadedCount against it.
                totalCount = images.size();
                //根据图片的正确路径压缩图片
                for (int x = 0; x < images.size(); x++) {
                    final String imagePath = images.get(x).path;
                    try {
                        // Each picked path is decoded on its own background task, so the bitmaps
                        // may arrive in any order.
                        App.runInBackground(new Runnable() {
                            private Bitmap captured;
                            FileInputStream fis;

                            @Override
                            public void run() {
                                try {
                                    fis = new FileInputStream(imagePath);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }


                                // Files reaching 0.8 in FileSizeUtil's size unit 3 are decoded
                                // with inSampleSize 2, which halves width and height; for example
                                // a 4000x3000 image decodes as 2000x1500, a quarter of the pixels.
                                if (Double.valueOf(FileSizeUtil.getFileSize(imagePath, 3)) >= 0.8) { //图片较大时按一半尺寸解码
                                    BitmapFactory.Options opts = new BitmapFactory.Options();
                                    opts.inSampleSize = 2;
                                    captured = BitmapFactory.decodeFile(imagePath, opts); //解码
                                } else {
                                    BitmapFactory.Options opts = new BitmapFactory.Options();
                                    captured = BitmapFactory.decodeFile(imagePath, opts); //解码
                                }
                                // Bitmaps of at least 150 KB in memory are compressed first; both
                                // branches then rotate by 90 degrees when the EXIF orientation is
                                // 6, and an unreadable tag is ignored.
                                if (getBitmapSizeBytes(captured) / 1024 >= 150) {
                                    captured = BitmapUtil.compressBitmap(captured); //压缩
                                    try {
                                        ExifInterface exifInterface = new ExifInterface(imagePath);
                                        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                                -1);
                                        if (orientation == 6) { //竖着
                                            captured = BitmapUtil.rotateBitmap(captured, 90);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {

                                    try {
                                        ExifInterface exifInterface = new ExifInterface(imagePath);
                                        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                                -1);
                                        if (orientation == 6) { //竖着
                                            captured = BitmapUtil.rotateBitmap(captured, 90);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                // Reached whether or not decoding succeeded; a null bitmap only
                                // advances loadedCount.
                                addCapturedBitmap(captured);
                                try {
                                    if (captured != null && !captured.isRecycled()) {
                                        captured = null;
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
                Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request code handles one step of the chain started in onClick: a grant moves on to
        // the next missing permission or opens the grid, and a denial shows a toast naming that
        // permission.
        if (grantResults.length > 0) {
            //申请相机权限回调
            if (requestCode == 1 && grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) { //拍照权限允许
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                    } else {
                        imagePicker.setSelectLimit(5);
                        Intent intent1 = new Intent(RegisterCompanyActivity.this, ImageGridActivity.class);
                        startActivityForResult(intent1, 100);
                    }
                } else {
                    ToastUtil.show(RegisterCompanyActivity.this, "请在应用管理中打开“相机”访问权限！");
                }
            } else if (requestCode == 2 && grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {  //读写权限允许
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                    } else {
                        Intent intent1 = new Intent(RegisterCompanyActivity.this, ImageGridActivity.class);
                        startActivityForResult(intent1, 100);
                    }
                } else {
                    ToastUtil.show(RegisterCompanyActivity.this, "请在应用管理中打开“读写”访问权限！");
                }
            } else if (requestCode == 3 && grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {  //读写权限允许
                    imagePicker.setSelectLimit(5);
                    Intent intent1 = new Intent(RegisterCompanyActivity.this, ImageGridActivity.class);
                    startActivityForResult(intent1, 100);
                } else {
                    ToastUtil.show(RegisterCompanyActivity.this, "请在应用管理中打开“读写”访问权限！");
                }
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns false without calling super, so its default handling is skipped;
        // the back icon, which returns to LoginActivity, is the way out of this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
