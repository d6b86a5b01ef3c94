/*
 * Collects an advertisement's name, slogan, prize, customer tags and up to five images, then posts
 * them to the server as a multipart form. Images picked in ImageGridActivity are decoded off the
 * main thread in onActivityResult and gathered by onBitmapReady into a preview list that keeps the
 * add-image placeholder last. A SelectPhotoDialog then confirms the main image and the extra
 * images. The submit click checks the form and writes the main image and each extra image to PNG
 * files through saveBitmap; the save that reaches uploadTotal calls submitAdvertisement. Failed
 * submissions append the placeholder back to pendingBitmaps and re-enable the confirm button, so a
 * retry can strip it again.
 */
package com.velverix.zhuji.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Call;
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
import com.velverix.zhuji.base.BaseActivity;
import com.velverix.zhuji.event.TokenHolder;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.FileNameUtil;
import com.velverix.zhuji.util.FileSizeUtil;
import com.velverix.zhuji.util.ToastUtil;
import com.velverix.zhuji.view.dialog.SelectLabelDialog;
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
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布广告页面
 */
public class ReleaseAdvertisementActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_back)
    private ImageView backButton;              //返回按钮

    @ViewInject(R.id.tv_release_adv_types)
    private TextView typesText;                //广告类型

    @ViewInject(R.id.et_release_adv_detail)
    private EditText detailEdit;               //广告语输入框

    @ViewInject(R.id.tv_release_adv_detail_num)
    private TextView detailNumText;            //广告语字数

    @ViewInject(R.id.rl_release_adv_add_pic)
    private RelativeLayout addPicLayout;       //添加图片

    @ViewInject(R.id.iv_release_adv_headpic)
    private ImageView headPicView;             //主图

    @ViewInject(R.id.iv_release_adv_add_headpic)
    private ImageView addHeadPicView;          //添加主图

    @ViewInject(R.id.et_release_adv_username)
    private EditText usernameEdit;             //广告名称

    @ViewInject(R.id.tv_release_adv_goto)
    private TextView gotoText;                 //确认

    @ViewInject(R.id.rl_release_adv_prize)
    private RelativeLayout prizeLayout;        //奖品

    @ViewInject(R.id.tv_release_adv_prize_name)
    private TextView prizeNameText;            //奖品名字

    @ViewInject(R.id.tv_release_adv_prize_num)
    private TextView prizeNumText;             //奖品数量

    @ViewInject(R.id.rl_release_adv_label)
    private RelativeLayout labelLayout;        //客户标签

    @ViewInject(R.id.tv_release_adv_label)
    private TextView labelText;             //已选择多少个客户标签

    /**
     * Read from the intent extra "json" and sent unchanged as the order_adv_id form field.
     */
    private String jsonData;
    private String selectAdvNum;
    /**
     * The image shown as current in the photo dialog; taken from the first decoded image when it
     * is still null.
     */
    private Bitmap currentBitmap;
    /**
     * Placeholder decoded from R.drawable.img_add. It is appended as the last element of the
     * preview and pending lists, so removeLast strips it before saving.
     */
    private Bitmap addImageBitmap;
    /**
     * Main image confirmed in the dialog. Null blocks submission, and it makes the add-picture
     * click open the picker instead of the dialog.
     */
    private Bitmap headBitmap;

    /**
     * Built when the first batch of images finishes decoding, then reused with show() for later
     * batches.
     */
    private SelectPhotoDialog previewView;

    /**
     * Extra images confirmed in the dialog, with the placeholder last. On submit the placeholder
     * is removed and each remaining image is saved after headBitmap.
     */
    LinkedList<Bitmap> pendingBitmaps = new LinkedList<>();
    /**
     * PNG files written for the current submission, in save order: main image first. Each one is
     * sent as a "pic" part.
     */
    LinkedList<File> uploadFiles = new LinkedList<>();
    /**
     * Working list shown in the dialog. onBitmapReady adds new images in front of the trailing
     * placeholder.
     */
    LinkedList<Bitmap> previewBitmaps = new LinkedList<>();

    /**
     * loadedCount counts decode callbacks against totalCount, which is the number of images picked
     * in the latest batch.
     */
    private int loadedCount = 0;
    private int totalCount = 0;
    /**
     * uploadTotal is the number of saves expected for one submission; uploadedCount counts the
     * saves attempted, including failed ones.
     */
    private int uploadTotal = 0;
    private int uploadedCount = 0;

    private ImagePicker imagePicker;

    /**
     * Form values sent by submitAdvertisement. The names and tags are set on the submit click, and
     * the prize fields come from the prize result.
     */
    private String resName = "";
    private String resDetails = "";
    private String tagIds = "";
    private String prizeNum = "";
    private String prizeId = "";

    /**
     * Tag ids returned by SelectLabelDialog; at least one is required before submitting.
     */
    private List<String> selectedTags = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_advertisement);
        ViewUtils.inject(this);

        prizeLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        addPicLayout.setOnClickListener(this);
        gotoText.setOnClickListener(this);
        labelLayout.setOnClickListener(this);

        String types = getIntent().getStringExtra("types");
        jsonData = getIntent().getStringExtra("json");
        selectAdvNum = getIntent().getStringExtra("selectAdvNum");

        typesText.setText(types);
        addImageBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_add);



        // Keeps the counter text current and caps the slogan at 500 characters.
        detailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                detailNumText.setText(charSequence.length() + "/500");
                // Truncating calls setText, which fires onTextChanged again with 500 characters.
                // For example, pasting to 510 characters leaves the counter at "500/500" and the
                // cursor at the end.
                if (charSequence.length() > 500) {
                    detailEdit.setText(charSequence.toString().subSequence(0, 500));
                    detailEdit.setSelection(charSequence.toString().subSequence(0, 500).length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        initImagePicker();
    }



    /**
     * mkdir creates only the last path element and its result is ignored. A missing folder shows
     * up later as the FileOutputStream exception in saveBitmap.
     */
    public static void ensureDirectory(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * Writes one bitmap to a PNG under external storage /zhuji and queues the file. The call that
     * brings uploadedCount up to uploadTotal starts the upload. The counter is raised before the
     * try, so a failed save still counts toward that total.
     */
    private void saveBitmap(Bitmap bm) {

        Log.i("RegisterCompanyActivity", "保存图片");

        uploadedCount++;

        FileOutputStream out = null;
        BufferedOutputStream bos = null;
        ByteArrayOutputStream baos = null;
        try {

            // The folder is checked on every save because each image is written as its own file.
            ensureDirectory(Environment.getExternalStorageDirectory().getPath() + "/zhuji");
            String fileName = FileNameUtil.generateFileName("temp.png");
            File f = new File(Environment.getExternalStorageDirectory().getPath() + "/zhuji", fileName);
            FileOutputStream stream = new FileOutputStream(f);
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.flush();
            stream.close();
            // Files are queued in the order saveBitmap is called, so the main image is the first
            // "pic" part.
            uploadFiles.addLast(f);

            // Example: with pendingBitmaps = [a, b, placeholder], uploadTotal is 3. Saving the
            // main image, a and b brings uploadedCount to 3, and that third save submits.
            if (uploadTotal == uploadedCount) {
                Log.i("RegisterCompanyActivity", "执行上传");
                submitAdvertisement();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.i("RegisterCompanyActivity", "执行上传出错--" + e.toString());
            // The button is disabled while a submission is under way. Only the first failed save
            // finds it disabled, so the toast, the placeholder restore and the re-enable happen
            // once per attempt.
            if (!gotoText.isEnabled()) {//只在第一张保存失败时恢复
                ToastUtil.show(ReleaseAdvertisementActivity.this, "请开启读写权限！");
                pendingBitmaps.addLast(addImageBitmap);
                gotoText.setEnabled(true);
                gotoText.setClickable(true);
            }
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

            if (out != null) {

                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Byte size of the pixel data. getByteCount is used from API 12; older versions compute
     * rowBytes × height. onActivityResult compares the result against 150 KB.
     */
    public int getBitmapSize(Bitmap bitmap) {
        //API 12
        if (Build.VERSION.SDK_INT >= 12) {
            return bitmap.getByteCount();
        }
        //earlier version
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * Sets up the shared picker singleton: up to 5 images, camera on, no cropping. The select
     * limit is set again before each launch, because PhotoSelectListener lowers it to the number
     * of slots left.
     */
    public void initImagePicker() {

        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());

        imagePicker.setSelectLimit(5);                         //选中数量限制
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(false);                     //允许裁剪（单选才有效）
        imagePicker.setFocusWidth(1000);             //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(1000);                         //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);          //裁剪框的形状
        imagePicker.setSaveRectangle(true);
    }

    /**
     * 打广告
     */
    public void submitAdvertisement() {

        // Sends the form fields and every queued file as one multipart POST. The response is read
        // as JSON; code 200 returns result 1 and closes the screen. Every other outcome re-enables
        // the confirm button and appends the placeholder that the submit click removed.
        PostFormBuilder postFormBuilder = OkHttpUtils.post();

        postFormBuilder.url("https://api.app.example/resources/addres")
                .addParams("order_adv_id", jsonData)
                .addParams("user_id", SessionCache.getInstance().getUserId())
                .addParams("res_name", resName)
                .addParams("tag_id", tagIds)
                .addParams("res_details", resDetails)
                .addParams("prize_num", prizeNum)
                .addParams("prize_id", prizeId);

        // All files go under the same field name "pic", in queue order.
        for (int i = 0; i < uploadFiles.size(); i++) {
            postFormBuilder.addFile("pic", uploadFiles.get(i).getName(), uploadFiles.get(i));
        }

        postFormBuilder.build().execute(new StringCallback() {
            @SuppressLint("LongLogTag")
            @Override
            public void onResponse(String response) {

                Log.i("ReleaseAdvertisementActivity", "发布广告成功-->" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // Success: shows the server message and reports result 1 to the caller.
                    if (code == 200) {

                        ToastUtil.show(ReleaseAdvertisementActivity.this, jsonObject.getString("msg"));
                        setResult(1);
                        finish();

                    } else if (code == 400) {

                        // Only this branch clears uploadFiles. The other branches rely on the
                        // clear done by the next submit click.
                        ToastUtil.show(ReleaseAdvertisementActivity.this, jsonObject.getString("msg"));
                        uploadFiles.clear();
                        pendingBitmaps.addLast(addImageBitmap);
                        gotoText.setEnabled(true);
                        gotoText.setClickable(true);

                    } else if (code == 401) {

                        // An unauthorized response is broadcast on EventBus as a TokenHolder
                        // carrying the session's tokenOutKey; no message is shown here.
                        EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                        pendingBitmaps.addLast(addImageBitmap);
                        gotoText.setEnabled(true);
                        gotoText.setClickable(true);

                    } else {
                        ToastUtil.show(ReleaseAdvertisementActivity.this, jsonObject.getString("msg"));
                        pendingBitmaps.addLast(addImageBitmap);
                        gotoText.setEnabled(true);
                        gotoText.setClickable(true);
                    }
                } catch (JSONException e) {
                    // A response that is not JSON, or lacks "code" or "msg", restores the form the
                    // same way as a failure.
                    pendingBitmaps.addLast(addImageBitmap);
                    gotoText.setEnabled(true);
                    gotoText.setClickable(true);
                }
            }

            @SuppressLint("LongLogTag")
            @Override
            public void onError(Call call, Exception e) {
                // Network or HTTP failure: the form is restored so the user can submit again.
                Log.i("ReleaseAdvertisementActivity", "发布广告失败-->" + e.toString());
                pendingBitmaps.addLast(addImageBitmap);
                gotoText.setEnabled(true);
                gotoText.setClickable(true);
            }
        });
    }

    /**
     * Called from background decode threads once per picked image, including images that failed to
     * decode. Each non-null bitmap goes in front of the placeholder. Example: [] becomes [b1,
     * placeholder], then [b1, b2, placeholder].
     */
    public void onBitmapReady(Bitmap bitmap) {
        loadedCount++;
        if (bitmap != null) {
            // Drops the trailing placeholder before appending; an empty list has nothing to drop
            // on the first call.
            if (previewBitmaps.size() > 0) {
                previewBitmaps.removeLast();
            }
            previewBitmaps.add(bitmap);
            previewBitmaps.addLast(addImageBitmap);

            // The completion check sits inside the non-null branch, so the dialog opens only when
            // the image that brings the count to totalCount decoded. loadedCount is reset for the
            // next batch.
            if (totalCount == loadedCount) {
                loadedCount = 0;
                try {
                    App.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {

                            // On the first batch the first image becomes the current photo and
                            // leaves the list. For example, [b1, b2, placeholder] becomes current
                            // b1 and list [b2, placeholder].
                            if (currentBitmap == null) {
                                currentBitmap = previewBitmaps.get(0);
                                previewBitmaps.remove(0);
                            }

                            // On the first batch the dialog is only constructed; show() is called
                            // only for later batches.
                            if (previewView == null) {
                                previewView = new SelectPhotoDialog(ReleaseAdvertisementActivity.this, new PhotoSelectListener());
                            } else {
                                previewView.show();
                            }

                            previewView.setCurrentPhoto(currentBitmap);
                            previewView.setPhotos(previewBitmaps);
                            previewView.setOkListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Confirming copies the dialog state back: both lists take
                                    // getPhotos(), and headBitmap takes the current photo. The
                                    // main image is then displayed and the add icon hidden.
                                    pendingBitmaps = previewView.getPhotos();
                                    previewBitmaps = previewView.getPhotos();
                                    headBitmap = previewView.getCurrentPhoto();
                                    currentBitmap = previewView.getCurrentPhoto();
                                    previewView.dismiss();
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
     * Handles two results. Picker result 1004 for request 100 decodes each chosen image in the
     * background. Request 802 with any other result code fills in the prize.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The picker's result code is checked first. Any other result code on request 100 does
        // nothing, and a 1004 result on another request only shows the no-data toast.
        if (resultCode == 1004) {

            if (data != null && requestCode == 100) {

                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");

                // The batch size is set before any decode starts, so onBitmapReady can tell when
                // the last callback arrives.
                totalCount = images.size();
                loadedCount = 0;

                for (int i = 0; i < images.size(); i++) {

                    final String path = images.get(i).path;

                    try {
                        // Each image is decoded on its own background task, so callbacks can reach
                        // onBitmapReady in any order.
                        App.runInBackground(new Runnable() {

                            FileInputStream fis;

                            private Bitmap bitmap;

                            @Override
                            public void run() {
                                try {
                                    fis = new FileInputStream(path);
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                }

                                // When FileSizeUtil.getFileSize(path, 3) reports at least 0.8, the
                                // file is decoded with inSampleSize 2. That halves each side, so a
                                // 4000×3000 photo decodes as 2000×1500.
                                if (Double.valueOf(FileSizeUtil.getFileSize(path, 3)) >= 0.8) {
                                    BitmapFactory.Options opt = new BitmapFactory.Options();
                                    opt.inSampleSize = 2;
                                    bitmap = BitmapFactory.decodeFile(path, opt);
                                } else {
                                    BitmapFactory.Options opt = new BitmapFactory.Options();
                                    bitmap = BitmapFactory.decodeFile(path, opt);
                                }
                                // Bitmaps of 150 KB or more are passed through
                                // BitmapUtil.compressBitmap. Example: 1000×1000 ARGB_8888 is
                                // 4,000,000 bytes, or 3906 KB, so it is compressed. A null bitmap
                                // takes the else branch and is reported as null.
                                if (bitmap != null && (getBitmapSize(bitmap)) / 1024 >= 150) {
                                    Bitmap bmp = BitmapUtil.compressBitmap(bitmap);
                                    try {
                                        ExifInterface exif = new ExifInterface(path);
                                        // Only ORIENTATION_ROTATE_90 is corrected. Other EXIF
                                        // orientations, or a failure to read EXIF, keep the
                                        // decoded orientation.
                                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                                        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                                            bmp = BitmapUtil.rotateBitmap(bmp, 90);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    onBitmapReady(bmp);
                                } else {
                                    try {
                                        ExifInterface exif = new ExifInterface(path);
                                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                                        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                                            bitmap = BitmapUtil.rotateBitmap(bitmap, 90);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    onBitmapReady(bitmap);
                                }
                                // Drops the task's own reference once the bitmap has been handed
                                // to onBitmapReady; the bitmap is not recycled.
                                try {
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        bitmap = null;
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
        } else if (requestCode == 802) {

            try {
                // The name and id are set before prize_num is parsed. A missing or non-numeric
                // count leaves them updated while prizeNum and its label stay unchanged.
                prizeNameText.setText(data.getStringExtra("prize_name"));
                prizeId = data.getStringExtra("prize_id");
                // Parsing and reformatting turns a value such as "007" into "7".
                prizeNum = String.valueOf(Integer.parseInt(data.getStringExtra("prize_num")));

                prizeNumText.setText("共" + prizeNum + "个");
            } catch (Exception e) {

            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dispatches clicks for back, add picture, submit, tag selection and prize selection.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.iv_back:
                finish();
                break;

            case R.id.rl_release_adv_add_pic:

                // With no main image yet the picker opens with the full limit of 5. Otherwise the
                // existing dialog is shown so the user can edit the chosen images.
                if (headBitmap == null) {
                    imagePicker.setSelectLimit(5);
                    Intent intent1 = new Intent(this, ImageGridActivity.class);
                    startActivityForResult(intent1, 100);
                } else {
                    previewView.show();
                }

                break;

            case R.id.tv_release_adv_goto:

                // Checks run in a fixed order and stop at the first missing field: name, prize,
                // slogan, tags, then main image.
                resName = usernameEdit.getText().toString().trim();
                resDetails = detailEdit.getText().toString().trim();

                if (TextUtils.isEmpty(resName)) {
                    ToastUtil.show(this, "请填写广告名称！");
                    return;
                }
                if (TextUtils.isEmpty(prizeId)) {
                    ToastUtil.show(this, "请设置奖品！");
                    return;
                }
                if (TextUtils.isEmpty(resDetails)) {
                    ToastUtil.show(this, "请填写广告语！");
                    return;
                }
                if (selectedTags.size() == 0) {
                    ToastUtil.show(this, "请选择客源类型！");
                    return;
                }
                if (headBitmap == null) {
                    ToastUtil.show(this, "请上传广告图片！");
                    return;
                }

                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < selectedTags.size(); i++) {
                    stringBuffer.append("," + selectedTags.get(i));
                }
                // Joins the tags with a leading comma, then drops the first character. Example:
                // ["3", "7"] builds ",3,7" and becomes "3,7".
                tagIds = stringBuffer.toString().substring(1, stringBuffer.toString().length());

                // Disabling the button blocks a second submission until saveBitmap or the response
                // handler re-enables it.
                gotoText.setEnabled(false);
                gotoText.setClickable(false);
                uploadFiles.clear();
                uploadedCount = 0;
                // The total is read before the placeholder is removed, so it equals the main image
                // plus each extra image. That is the number of saveBitmap calls that follow.
                uploadTotal = pendingBitmaps.size();
                pendingBitmaps.removeLast();
                // The main image is saved first so it becomes the first uploaded file.
                saveBitmap(headBitmap);
                for (int i = 0; i < pendingBitmaps.size(); i++) {
                    saveBitmap(pendingBitmaps.get(i));
                }

                break;

            case R.id.rl_release_adv_label:

                // The dialog starts from the current selection. Confirming replaces selectedTags
                // and updates the count label.
                final SelectLabelDialog dialog = new SelectLabelDialog(this, selectedTags);
                dialog.setConfirmListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        selectedTags = dialog.getSelectedTagIds();
                        labelText.setText("已选择" + selectedTags.size() + "个客户标签");
                        dialog.dismiss();
                    }
                });

                break;

            case R.id.rl_release_adv_prize:

                // PrizeListActivity reports back to request 802, handled in onActivityResult.
                Intent intent = new Intent(this, PrizeListActivity.class);
                startActivityForResult(intent, 802);
                break;

        }

    }

    /**
     * Receives image-count changes from SelectPhotoDialog. A count of -1 clears every chosen
     * image; any other count opens the picker for the remaining slots.
     */
    private class PhotoSelectListener implements RegisterCompanyActivity.OnImageCountListener {

        @Override
        public void onCountChanged(int count) {

            // Clearing resets the main image and pending list, so the next add-picture click opens
            // the picker and submission is blocked until images are chosen again.
            if (count == -1) {
                headBitmap = null;
                pendingBitmaps.clear();
                addHeadPicView.setImageDrawable(null);
                addHeadPicView.setVisibility(View.VISIBLE);
            } else {

                previewBitmaps = previewView.getPhotos();
                currentBitmap = previewView.getCurrentPhoto();
                // The picker limit is the slots left out of 5; for example, count 3 allows 2 more
                // images.
                imagePicker.setSelectLimit((5 - count));
                Intent intent = new Intent(ReleaseAdvertisementActivity.this, ImageGridActivity.class);
                startActivityForResult(intent, 100);

            }
        }
    }

}
