/*
 * Lets the user submit a name, an ID-card number and two photos for verification, or shows a
 * submission already on record. onCreate reads the status extra and, unless it is "3", calls
 * fetchAuthInfo, whose response drives showAuthStatus. Tapping either image sets pickSide and
 * opens ImageGridActivity. onActivityResult decodes the chosen file on a background Runnable,
 * shrinks and rotates it, and showPickedBitmap stores it as leftBitmap or rightBitmap. The next
 * button validates the input and then starts a fixed chain: saveLeftPhoto writes the left file and
 * calls saveRightPhoto, which writes the right file and calls submitAuth to upload both; the files
 * are deleted once the request ends.
 */
package com.velverix.zhuji.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import okhttp3.Call;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.view.imagepicker.ImagePicker;
import com.view.imagepicker.bean.ImageItem;
import com.view.imagepicker.loader.GlideImageLoader;
import com.view.imagepicker.ui.ImageGridActivity;
import com.view.imagepicker.view.CropImageView;
import com.example.hakulamatata.util.App;
import com.example.hakulamatata.util.BitmapUtil;
import com.velverix.zhuji.R;
import com.velverix.zhuji.base.BaseActivity;
import com.velverix.zhuji.bean.homepage.PublicDataBean;
import com.velverix.zhuji.bean.me.AuthenticationBean;
import com.velverix.zhuji.event.TokenHolder;
import com.velverix.zhuji.manager.LoadingDialog;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.DeviceUtil;
import com.velverix.zhuji.util.FileNameUtil;
import com.velverix.zhuji.util.IdCardUtil;
import com.velverix.zhuji.util.FileSizeUtil;
import com.velverix.zhuji.util.ToastUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class AuthenticationActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_back)
    private ImageView backButton;
    @ViewInject(R.id.et_auth_name)
    private EditText nameEdit;
    @ViewInject(R.id.et_auth_idNum)
    private EditText idNumEdit;
    @ViewInject(R.id.iv_auth_left)
    private ImageView leftImageView;
    @ViewInject(R.id.iv_auth_right)
    private ImageView rightImageView;
    @ViewInject(R.id.btn_auth_next)
    private Button nextButton;

    /**
     * Parsed response of fetchAuthInfo; showAuthStatus reads its data.
     */
    private AuthenticationBean authBean;
    /**
     * Value of the "is_Authentication" extra. "0", "1" and "2" select a layout in showAuthStatus,
     * and "3" skips the fetch.
     */
    private String authStatus;
    private ImagePicker imagePicker;
    /**
     * Temporary PNG files written by the save methods, uploaded by submitAuth and removed by
     * deleteAuthPhotos.
     */
    private File leftFile;
    private File rightFile;
    /**
     * Set by showPickedBitmap; both must be non-null before the next button starts saving.
     */
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    /**
     * "1" for the left image and "2" for the right. It is set in onClick before the picker opens
     * and read when the picked bitmap is shown, so it records which view the next result fills.
     */
    private String pickSide;
    private PublicDataBean publicData;

    /**
     * Copied from the inputs in onClick so that saveRightPhoto can pass them to submitAuth at the
     * end of the chain.
     */
    private String name = "";
    private String idNumber = "";

    /**
     * 判断文件所在的路径是否存在，不存在则新建文件夹.
     */
    public static void ensureDirectory(String dirPath) {
        // File.mkdir creates only the last directory level, so the parent path must already exist.
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdir();
        }
    }


    /**
     * 保存左侧图片
     */
    private void saveLeftPhoto(Bitmap bitmap) {
        Log.i("login", "执行保存图片");
        ByteArrayOutputStream baos = null;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;

        try {
            // Both photos go into the same zhuji folder under the app cache directory.
            String filePath = getCacheDir().getPath() + "/zhuji";
            ensureDirectory(filePath);

            // The name comes from FileNameUtil.generateFileName with "temp.png" as input.
            String fileName = FileNameUtil.generateFileName("temp.png");
            leftFile = new File(filePath, fileName);

            /* 创建文件输出流对象 */
            FileOutputStream stream = new FileOutputStream(leftFile);
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

            /* 写入数据 */
            stream.flush();

            /* 关闭文件输出流对象 */
            stream.close();

            // The right photo is saved only after the left file is written. An exception before
            // this line skips both it and the upload, and the error is only printed.
            saveRightPhoto(rightBitmap);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != baos) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (null != bos) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (null != fos) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 保存右侧图片
     */
    private void saveRightPhoto(Bitmap bitmap) {
        Log.i("login", "执行保存图片");
        ByteArrayOutputStream baos = null;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;

        try {
            String filePath = getCacheDir().getPath() + "/zhuji";
            ensureDirectory(filePath);

            String fileName = FileNameUtil.generateFileName("temp.png");
            rightFile = new File(filePath, fileName);

            /* 创建文件输出流对象 */
            FileOutputStream stream = new FileOutputStream(rightFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

            /* 写入数据 */
            stream.flush();

            /* 关闭文件输出流对象 */
            stream.close();

            // The upload starts from here, so submitAuth sees leftFile and rightFile as set in
            // this run.
            submitAuth(name, idNumber);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != baos) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (null != bos) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (null != fos) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 获取Bitmap对象所占字节数
     */
    public int getBitmapSize(Bitmap bitmap) {
        // getByteCount exists from API 12; earlier versions compute row bytes times height, the
        // same product. For a 1000 by 800 ARGB_8888 bitmap at 4 bytes per pixel, both give
        // 3,200,000.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            //API 12
            return bitmap.getByteCount();
        }
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * 删除已上传的临时照片
     */
    private void deleteAuthPhotos() {
        // Called after the upload gets a response or fails; the exists checks skip files that were
        // never written or are already gone.
        if (leftFile != null && leftFile.exists()) {
            leftFile.delete();
        }
        if (rightFile != null && rightFile.exists()) {
            rightFile.delete();
        }
    }


    /**
     * 获取认证信息
     */
    public void fetchAuthInfo() {

        // POSTs with nothing beyond what DeviceUtil.buildPostRequest adds; the string body is
        // handed to handleAuthInfo.
        new DeviceUtil().buildPostRequest("https://api.service.example/user/selectidcart", AuthenticationActivity.this).build().execute(new StringCallback() {

            /**
             * 请求成功后根据验证状态填充信息
             */
            public void handleAuthInfo(String response) {
                Log.i("AuthenticationActivity", "获取认证信息成功-->" + response);
                Gson gson = new Gson();
                authBean = gson.fromJson(response, AuthenticationBean.class);

                // Code 200 fills the screen. Code 401 posts a TokenHolder carrying SessionCache's
                // tokenOutKey on the default EventBus. Code 400 and any other code show the server
                // message.
                if (authBean.code == 200) {
                    showAuthStatus();
                } else if (authBean.code == 400) {
                    ToastUtil.show(AuthenticationActivity.this, authBean.msg);
                } else if (authBean.code == 401) {
                    EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                } else {
                    ToastUtil.show(AuthenticationActivity.this, authBean.msg);
                }

                // The loading dialog opened in onCreate is closed on both the parsed-response path
                // and the error path.
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.i("AuthenticationActivity", "获取认证信息失败-->" + e.toString());
                LoadingDialog.getInstance().dismiss();
                ToastUtil.show(AuthenticationActivity.this, "网络异常!");
            }

            @Override
            public void onResponse(String response) {
                handleAuthInfo(response);
            }
        });
    }


    /**
     * 提交信息
     *
     * @param username  用户输入的姓名
     * @param id_number 用户输入的身份证号码
     */
    public void submitAuth(String username, String id_number) {

        // Sends the two text fields plus the files as pic[0] (left) and pic[1] (right) in one
        // request. leftFile and rightFile must already have been written by the save chain.
        new DeviceUtil().buildPostRequest("https://api.service.example/user/useridcart", AuthenticationActivity.this).
                addParams("username", username).
                addParams("id_number", id_number).
                addFile("pic[0]", leftFile.getName(), leftFile).
                addFile("pic[1]", rightFile.getName(), rightFile).
                build().
                execute(new StringCallback() {

                    /**
                     * 处理提交结果
                     */
                    public void handleSubmitResult(String response) {
                        Log.i("AuthenticationActivity", "提交验证成功-->" + response);
                        // The temporary files are deleted as soon as any response arrives, before
                        // its code is checked, and also in onError.
                        deleteAuthPhotos();
                        Gson gson = new Gson();
                        publicData = gson.fromJson(response, PublicDataBean.class);

                        if (publicData.code == 200) {
                            ToastUtil.show(AuthenticationActivity.this, publicData.msg);
                            // Result code 3 goes back to the caller when the server accepts the
                            // submission, just before this screen closes.
                            setResult(3);
                            finish();
                        } else if (publicData.code == 400) {
                            ToastUtil.show(AuthenticationActivity.this, publicData.msg);
                        } else if (publicData.code == 401) {
                            EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                        } else {
                            ToastUtil.show(AuthenticationActivity.this, publicData.msg);
                        }

                        LoadingDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("AuthenticationActivity", "提交验证失败-->" + e.toString());
                        deleteAuthPhotos();
                    }

                    @Override
                    public void onResponse(String response) {
                        handleSubmitResult(response);
                    }
                });
    }


    /**
     * 根据认证状态展示信息
     */
    public void showAuthStatus() {
        // Status "1" leaves the button as it is. A status not listed changes no enabled states but
        // still fills the fields below.
        if (authStatus.equals("0")) {
            nextButton.setText("审核中");
            nextButton.setEnabled(false);
            idNumEdit.setEnabled(false);
            nameEdit.setEnabled(false);
            leftImageView.setEnabled(false);
            rightImageView.setEnabled(false);
        } else if (authStatus.equals("1")) {
            idNumEdit.setEnabled(false);
            nameEdit.setEnabled(false);
            leftImageView.setEnabled(false);
            rightImageView.setEnabled(false);
        } else if (authStatus.equals("2")) {
            nextButton.setText("审核失败");
            nextButton.setEnabled(true);
            idNumEdit.setEnabled(false);
            nameEdit.setEnabled(false);
            leftImageView.setEnabled(false);
            rightImageView.setEnabled(false);
        }

        // These lines expect data to carry a username, an ID number and at least two user_img
        // entries: index 0 goes to the left view and index 1 to the right.
        nameEdit.setText(authBean.data.username);
        nameEdit.setSelection(authBean.data.username.length());    //光标显示到最右边
        idNumEdit.setText(authBean.data.id_number);
        idNumEdit.setSelection(authBean.data.id_number.length());  //光标显示到最右边
        Glide.with(this)
                .load(authBean.data.user_img.get(0))
                .into(leftImageView);
        Glide.with(this)
                .load(authBean.data.user_img.get(1))
                .into(rightImageView);


    }

    public void showPickedBitmap(final Bitmap bitmap) {
        //显示图片的代码
        try {
            // The Runnable is handed to App.runOnMainThread and reads pickSide when it runs, not
            // when the bitmap was decoded.
            App.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Any other pickSide value drops the bitmap.
                    if (pickSide.equals("1")) {
                        leftBitmap = bitmap;
                        leftImageView.setImageBitmap(bitmap);
                    } else if (pickSide.equals("2")) {
                        rightBitmap = bitmap;
                        rightImageView.setImageBitmap(bitmap);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 以下代码为ImagePicker的初始化设置
     */
    public void initImagePicker() {
        // The settings go to the instance from ImagePicker.getInstance before onClick opens
        // ImageGridActivity; with setSelectLimit(1), one image is expected back.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setSelectLimit(1);                         //选中数量限制
        imagePicker.setShowCamera(false);                         //显示拍照按钮
        imagePicker.setCrop(false);                         //允许裁剪（单选才有效）
        imagePicker.setFocusWidth(1000);                         //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(1000);                         //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框形状--矩形
        imagePicker.setSaveRectangle(true);                          //是否按矩形区域保存

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1004 is handled. With 1004 but missing data or a different request
        // code, a "no data" toast shows, and super is called in every case.
        if (resultCode == 1004) {
            if (data != null && requestCode == 100) {
                // The chosen images come back under the "extra_result_items" extra, and each is
                // processed by its own background Runnable.
                final ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                for (int i = 0; i < images.size(); i++) {
                    final String path = images.get(i).path;
                    try {
                        App.runInBackground(new Runnable() {
                            FileInputStream inputStream;
                            private Bitmap picture;

                            @Override
                            public void run() {
                                try {
                                    inputStream = new FileInputStream(path);
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                /**
                                 * 压缩图片
                                 */
                                double fileSize = Double.valueOf(FileSizeUtil.getFileSize(path, 3));
                                // The unit of getFileSize(path, 3) is set by FileSizeUtil. At 0.8
                                // or more, the file is decoded with inSampleSize 2, which halves
                                // width and height, so a 4000 by 3000 photo decodes to 2000 by
                                // 1500.
                                if (fileSize >= 0.8) {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inSampleSize = 2;
                                    picture = BitmapFactory.decodeFile(path, options);
                                } else {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    picture = BitmapFactory.decodeFile(path, options);
                                }
                                // decodeFile returns null for a file it cannot decode, and the
                                // Runnable then ends without updating either side.
                                if (picture == null) {
                                    return;
                                }
                                // The threshold is 150 KiB of pixel memory, or 153,600 bytes. A
                                // 200 by 200 ARGB_8888 bitmap is 160,000 bytes, 156 after integer
                                // division, so it goes through BitmapUtil.compress. A 190 by 190
                                // one is 144,400 bytes, 141, so it is kept as decoded.
                                if (getBitmapSize(picture) / 1024 >= 150) {
                                    Bitmap finalPic = BitmapUtil.compress(picture);

                                    /**
                                     * 进行照片的旋转处理
                                     */
                                    ExifInterface exif = null;
                                    try {
                                        exif = new ExifInterface(path);
                                        // -1 is returned when the tag is missing. Only
                                        // ORIENTATION_ROTATE_90 triggers a rotation; every other
                                        // orientation is shown as decoded.
                                        int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                                        if (ori == ExifInterface.ORIENTATION_ROTATE_90) {
                                            finalPic = BitmapUtil.rotate(finalPic, 90);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    showPickedBitmap(finalPic);
                                } else {

                                    /**
                                     * 进行照片的旋转处理
                                     */
                                    ExifInterface exif = null;
                                    try {
                                        exif = new ExifInterface(path);
                                        int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                                        // Same orientation handling as the compressed branch,
                                        // applied here to the uncompressed bitmap.
                                        if (ori == ExifInterface.ORIENTATION_ROTATE_90) {
                                            picture = BitmapUtil.rotate(picture, 90);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    showPickedBitmap(picture);
                                }

                                try {
                                    if (null != picture && !picture.isRecycled()) {
                                        picture = null;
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
                Toast.makeText(AuthenticationActivity.this, "没有数据", Toast.LENGTH_SHORT).show();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_auth_left:
                // The picker result carries no side, so pickSide must be set before the picker
                // starts for onActivityResult to fill the right view.
                pickSide = "1";
                Intent intent1 = new Intent(AuthenticationActivity.this, ImageGridActivity.class);
                startActivityForResult(intent1, 100);
                break;
            case R.id.iv_auth_right:
                pickSide = "2";
                Intent intent2 = new Intent(AuthenticationActivity.this, ImageGridActivity.class);
                startActivityForResult(intent2, 100);
                break;
            case R.id.btn_auth_next:
                name = nameEdit.getText().toString().trim();
                // Upper-case X becomes lower-case before validation and upload, so "…123X" is
                // checked and sent as "…123x".
                idNumber = idNumEdit.getText().toString().trim().replace("X", "x");    //将X转换为小写

                if (TextUtils.isEmpty(name)) {
                    ToastUtil.show(AuthenticationActivity.this, "请填写姓名！");
                } else if (TextUtils.isEmpty(idNumber)) {
                    ToastUtil.show(AuthenticationActivity.this, "请填写身份证号码！");
                } else {
                    try {
                        //对身份证号码做校验，返回非空字符串表示错误信息
                        String idCardError = IdCardUtil.validate(idNumber);

                        if (!idCardError.equals("")) {
                            Toast.makeText(this, idCardError, Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } catch (ParseException e) {
                        // A ParseException from IdCardUtil.validate is reported as an invalid
                        // birth date and stops the submit.
                        e.printStackTrace();
                        Toast.makeText(this, "身份证生日无效。", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Both bitmaps are required. The save chain then runs on the calling thread,
                    // writing both files before the upload starts.
                    if (leftBitmap != null && rightBitmap != null) {
                        saveLeftPhoto(leftBitmap);    //先保存左侧照片，然后再保存右侧照片，随后请求接口提交保存信息
                    } else {
                        ToastUtil.show(AuthenticationActivity.this, "请上传照片！");
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);

        // Fields marked with ViewInject are set by this call, so the listeners below must come
        // after it.
        ViewUtils.inject(this);

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        leftImageView.setOnClickListener(this);
        rightImageView.setOnClickListener(this);

        /**
         * 请求获取用户认证信息
         */
        Intent intent = getIntent();
        authStatus = intent.getStringExtra("is_Authentication");
        // Status "3" shows the next button and skips the fetch. Any other value opens the loading
        // dialog that the fetch callbacks close.
        if (!authStatus.equals("3")) {
            LoadingDialog.getInstance().show(AuthenticationActivity.this);
            fetchAuthInfo();
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }

        /**
         * 以下代码为ImagePicker的初始化设置
         */
        initImagePicker();
    }



}
