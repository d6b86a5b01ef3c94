/*
 * Shows a form for editing a company record that is fetched from the server when the screen opens,
 * and sends the edited fields back. onCreate binds the views, configures the shared image picker
 * and requests the record. The response is kept in exchangeBean, and later requests read store_id
 * from it. Photos go from the picker through a background decode, downscale and rotation step, are
 * saved as a PNG file and uploaded. The server's reply then replaces imageList and refreshes the
 * photo dialog. Upload, delete and set-default callbacks write to photosDialog, which exists only
 * after the header image has been tapped.
 */
package com.velverix.zhuji.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.velverix.zhuji.R;
import com.velverix.zhuji.base.BaseActivity;
import com.velverix.zhuji.bean.ExchangeCompanyAddpicBean;
import com.velverix.zhuji.bean.homepage.PublicDataBean;
import com.velverix.zhuji.bean.me.CompanyExchangeBean;
import com.velverix.zhuji.bean.me.CompanyExchangeDataListBean;
import com.example.hakulamatata.util.App;
import com.example.hakulamatata.util.BitmapUtil;
import com.velverix.zhuji.listener.OnAddressSelectListener;
import com.velverix.zhuji.event.TokenHolder;
import com.velverix.zhuji.manager.LoadingDialog;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.DeviceUtil;
import com.velverix.zhuji.util.FileNameUtil;
import com.velverix.zhuji.util.FileSizeUtil;
import com.velverix.zhuji.util.ToastUtil;
import com.velverix.zhuji.view.dialog.AddressSelectDialog;
import com.velverix.zhuji.view.dialog.ExchangePhotoDialog;
import com.velverix.zhuji.view.dialog.IndustrySelectDialog;
import com.velverix.zhuji.view.dialog.SeePhotoDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 修改公司信息
 */

public class ExchangeCompanyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The views below are bound from their annotation ids by ViewUtils.inject in onCreate. They
     * stay null until that call, so nothing may touch them earlier.
     */
    @ViewInject(R.id.et_register_company_companyname)
    private EditText companyNameEdit;
    @ViewInject(R.id.rl_register_company_industry)
    private RelativeLayout industryLayout;
    @ViewInject(R.id.tv_register_company_industry)
    private TextView industryText;
    @ViewInject(R.id.rl_register_company_city)
    private RelativeLayout cityLayout;
    @ViewInject(R.id.tv_register_company_cityName)
    private TextView cityNameText;
    @ViewInject(R.id.iv_back)
    private ImageView backImage;
    @ViewInject(R.id.et_register_company_address)
    private EditText addressEdit;
    @ViewInject(R.id.et_register_company_details)
    private EditText detailsEdit;
    @ViewInject(R.id.btn_next)
    private Button nextButton;
    @ViewInject(R.id.iv_register_headpic)
    private ImageView headPicImage;

    /**
     * The picker is the library's shared instance, configured once in initImagePicker and opened
     * through ImageGridActivity.
     */
    private ImagePicker imagePicker;
    /**
     * Holds the last parsed company response and stays null until loadCompanyInfo succeeds in
     * parsing. uploadImage and updateCompanyBasic dereference it for store_id.
     */
    private CompanyExchangeBean exchangeBean;
    /**
     * Starts as the same list object as exchangeBean.data.imgedit. It is replaced by upload
     * replies, shrunk by deletes and reordered by set-default. Index 0 is the picture shown in
     * headPicImage.
     */
    private List<CompanyExchangeDataListBean> imageList;
    /**
     * Created on each header tap; the network callbacks push the current imageList into whichever
     * instance was made last.
     */
    private ExchangePhotoDialog photosDialog;
    /**
     * Dialog position of the photo last opened. setDefaultImage reads imageList at selectedIndex +
     * 1.
     */
    private int selectedIndex;
    /**
     * List index to remove once a delete succeeds. DeleteItemListener sets it to the dialog
     * position plus one.
     */
    private int deleteIndex;

    /**
     * These ids start empty and are overwritten from the loaded record, so any field the user does
     * not change is sent back with its loaded value. An empty industryId blocks submission.
     */
    private String industryId = "";
    /**
     * Stays empty until the address dialog reports a choice. Whether it is empty decides which of
     * the two update requests onClick sends.
     */
    private String pickedAreaId = "";
    private String areaId = "";
    private String cityId = "";
    private String provinceId = "";
    /**
     * These three are refreshed from the edit boxes, trimmed, each time the submit button is
     * pressed.
     */
    private String storeName = "";
    private String addressText = "";
    private String detailsText = "";

    /**
     * mkdir creates only the last segment of the path, and its boolean result is not read. If it
     * fails, the FileOutputStream opened afterwards throws instead.
     */
    public static void ensureDirectory(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdir();
        }
    }


    /**
     * Writes the bitmap as a PNG into the zhuji folder of external storage, then starts the upload
     * of that file. Any exception is logged and skips the upload, leaving the loading dialog that
     * saveBitmapAsync showed still open.
     */
    private void saveBitmapToStorage(Bitmap bitmap) {
        Log.i("RegisterCompanyActivity", "保存图片");
        ByteArrayOutputStream baos = null;
        BufferedOutputStream bos = null;
        FileOutputStream out = null;
        String fileName = "";
        File mFile = null;
        try {
            ensureDirectory(Environment.getExternalStorageDirectory().getPath() + "/zhuji");
            fileName = FileNameUtil.generateFileName("temp.png"); // 图片名字
            mFile = new File(Environment.getExternalStorageDirectory().getPath() + "/zhuji", fileName);// 将要保存图片的路径

            out = new FileOutputStream(mFile);
            // PNG is lossless, so Bitmap.compress ignores the quality argument of 100 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

            // The upload starts only after the stream has been flushed and closed, so the
            // multipart body reads a complete file.
            uploadImage(mFile);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("RegisterCompanyActivity", "执行上传出错--" + e.toString());
        } finally {
            try {
                if (baos != null) baos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (bos != null) bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // out was already closed in the try block; closing a FileOutputStream a second time
            // has no effect.
            try {
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the pixel memory size in bytes, using getByteCount where the API level has it and
     * row bytes times height before that. For example, a 1000 x 800 ARGB_8888 bitmap gives 1000 *
     * 4 * 800 = 3,200,000 bytes.
     */
    public int getBitmapByteSize(Bitmap bitmap) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        // Pre HC-MR1
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    /**
     * 获取公司信息
     */
    public void loadCompanyInfo() {
        // POSTs the store query built through DeviceUtil. On code 200 the parsed response fills
        // the form through fillCompanyInfo.
        new DeviceUtil().buildPostRequest("https://api.service.example/auth/querystore", this)
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                Log.i("MyFragment", "获取公司成功-->" + response);
                exchangeBean = new Gson().fromJson(response, CompanyExchangeBean.class);
                // The reply code is dispatched the same way in every request here. 200 means
                // success, and 401 posts a TokenHolder carrying SessionCache's tokenOutKey on the
                // EventBus. 400 and any other code show the server's msg.
                if (exchangeBean.code == 200) {
                    fillCompanyInfo();
                } else if (exchangeBean.code == 400) {
                    ToastUtil.show(ExchangeCompanyActivity.this, exchangeBean.msg);
                } else if (exchangeBean.code == 401) {
                    EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                } else {
                    ToastUtil.show(ExchangeCompanyActivity.this, exchangeBean.msg);
                }
                // The loading dialog is dismissed after any parsed reply, whatever the code.
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.i("MyFragment", "获取公司错误-->" + e.toString());
                ToastUtil.show(ExchangeCompanyActivity.this, "网络异常!");
            }
        });
    }

    /**
     * Sends store_id with the file as the multipart field pic[0], so exchangeBean must already be
     * loaded. A 200 reply carries the full photo list, which becomes imageList.
     */
    public void uploadImage(File file) {
        new DeviceUtil()
                .buildPostRequest("https://api.service.example/auth/addedimage", this)
                .addParams("store_id", exchangeBean.data.userInfo.store_id)
                .addFile("pic[0]", file.getName(), file).build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("MyFragment", "上传修改图片成功-->" + response);
                        ExchangeCompanyAddpicBean bean = new Gson().fromJson(response, ExchangeCompanyAddpicBean.class);
                        if (bean.code == 200) {
                            // clear() empties the old list object before the field is repointed.
                            // On the first upload, that object is exchangeBean.data.imgedit
                            // itself.
                            imageList.clear();
                            imageList = bean.data;
                            // photosDialog is dereferenced here, so uploads are expected to start
                            // from the photo dialog.
                            photosDialog.setPhotos(imageList);
                        } else if (bean.code == 400) {
                            ToastUtil.show(ExchangeCompanyActivity.this, bean.msg);
                        } else if (bean.code == 401) {
                            EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                        } else {
                            ToastUtil.show(ExchangeCompanyActivity.this, bean.msg);
                        }
                        LoadingDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("MyFragment", "上传修改图片错误-->" + e.toString());
                        LoadingDialog.getInstance().dismiss();
                        ToastUtil.show(ExchangeCompanyActivity.this, "网络异常!");
                    }
                });
    }

    /**
     * Copies the loaded ids into the fields that submission sends, then fills the edit boxes.
     * imageList aliases imgedit rather than copying it.
     */
    public void fillCompanyInfo() {
        industryId = exchangeBean.data.userInfo.industry_id;
        areaId = exchangeBean.data.userInfo.area_id;
        cityId = exchangeBean.data.userInfo.city_id;
        provinceId = exchangeBean.data.userInfo.prov_id;
        imageList = exchangeBean.data.imgedit;

        companyNameEdit.setText(exchangeBean.data.userInfo.store_name);
        industryText.setText(exchangeBean.data.userInfo.industry_name);
        cityNameText.setText(exchangeBean.data.userInfo.city_top);
        addressEdit.setText(exchangeBean.data.userInfo.address);
        detailsEdit.setText(exchangeBean.data.userInfo.details);
        // Reads element 0 of imgedit, so the record is expected to contain at least one picture.
        // An empty list throws IndexOutOfBoundsException here.
        Glide.with(this).load(exchangeBean.data.imgedit.get(0).obj_url).into(headPicImage);
    }

    /**
     * Hands the bitmap to App.runOnUiThread together with showing the loading dialog, so the
     * dialog is shown before the save and upload in that runnable begin.
     */
    public void saveBitmapAsync(final Bitmap bitmap) {
        // A null bitmap is skipped silently, without a dialog or a toast.
        if (bitmap != null) {
            try {
                App.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.getInstance().show(ExchangeCompanyActivity.this);
                        saveBitmapToStorage(bitmap);
                    }
                });
            } catch (Exception e) {
                Log.i("hahaha", e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes one picture by its att_id. On 200, it removes deleteIndex from imageList and redraws
     * the dialog with the shorter list.
     */
    public void deleteImage(String attId) {
        new DeviceUtil()
                .buildPostRequest("https://api.service.example/auth/delimage", this)
                .addParams("att_id", attId).build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("MyFragment", "删除修改图片成功-->" + response);
                        PublicDataBean bean = new Gson().fromJson(response, PublicDataBean.class);
                        if (bean.code == 200) {
                            // deleteIndex is read when the reply arrives, not when the request is
                            // sent.
                            imageList.remove(deleteIndex);
                            photosDialog.setPhotos(imageList);
                        } else if (bean.code == 400) {
                            ToastUtil.show(ExchangeCompanyActivity.this, bean.msg);
                        } else if (bean.code == 401) {
                            EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                        } else {
                            ToastUtil.show(ExchangeCompanyActivity.this, bean.msg);
                        }
                        LoadingDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("MyFragment", "删除修改图片错误-->" + e.toString());
                    }
                });
    }

    /**
     * Configures the shared picker for one selection with the camera button shown and cropping
     * off. onActivityResult still loops over every returned item.
     */
    public void initImagePicker() {
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //图片加载器
        imagePicker.setSelectLimit(1);                         //选中数量
        imagePicker.setShowCamera(true);
        //显示拍照按钮
        imagePicker.setCrop(false);           //不允许裁剪
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);               //保存文件的宽高。单位像素
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  // 裁剪框的形状
        imagePicker.setMultiMode(true);
    }

    /**
     * Used when no area was picked in this session. It resends the area, city and province ids
     * exactly as loaded and carries no store_id. Success returns result 1 and closes the screen.
     */
    public void updateCompany() {
        new DeviceUtil()
                .buildPostRequest("https://api.service.example/auth/editstore", this)
                .addParams("store_name", storeName)
                .addParams("industry_id", industryId)
                .addParams("area_id", areaId)
                .addParams("city_id", cityId)
                .addParams("prov_id", provinceId)
                .addParams("address", addressText)
                .addParams("details", detailsText).build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("ExchangeCompanyActivity", "修改公司成功-->" + response);
                        PublicDataBean bean = new Gson().fromJson(response, PublicDataBean.class);
                        if (bean.code == 200) {
                            setResult(1);
                            finish();
                        } else if (bean.code == 400) {
                            ToastUtil.show(ExchangeCompanyActivity.this, bean.msg);
                        } else if (bean.code == 401) {
                            EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                        } else {
                            ToastUtil.show(ExchangeCompanyActivity.this, bean.msg);
                        }
                        LoadingDialog.getInstance().dismiss();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.i("ExchangeCompanyActivity", "修改公司错误-->" + e.toString());
                    }
                });
    }

    /**
     * Used when an area was picked. The new pickedAreaId goes as area_id, city_id and prov_id are
     * not sent, and store_id comes from exchangeBean. onClick calls this only when exchangeBean is
     * non-null.
     */
    public void updateCompanyBasic() {
        new DeviceUtil()
                .buildPostRequest("https://api.service.example/auth/editstore", this)
                .addParams("store_name", storeName)
                .addParams("industry_id", industryId)
                .addParams("area_id", pickedAreaId)
                .addParams("address", addressText)
                .addParams("details", detailsText)
                .addParams("store_id", exchangeBean.data.userInfo.store_id)
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                Log.i("ExchangeCompanyActivity", "修改公司成功-->" + response);
                PublicDataBean bean = new Gson().fromJson(response, PublicDataBean.class);
                if (bean.code == 200) {
                    setResult(1);
                    finish();
                } else if (bean.code == 400) {
                    ToastUtil.show(ExchangeCompanyActivity.this, bean.msg);
                } else if (bean.code == 401) {
                    EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                } else {
                    ToastUtil.show(ExchangeCompanyActivity.this, bean.msg);
                }
                LoadingDialog.getInstance().dismiss();
            }

            @Override
            public void onError(Call call, Exception e) {
                Log.i("ExchangeCompanyActivity", "修改公司错误-->" + e.toString());
            }
        });
    }

    /**
     * 设置默认图片
     */
    public void setDefaultImage() {
        // Asks the server to make the photo at imageList[selectedIndex + 1] the default one,
        // identified by its att_id.
        new DeviceUtil()
                .buildPostRequest("https://api.service.example/auth/defaultimage", this)
                .addParams("att_id", imageList.get(selectedIndex + 1).att_id)
                .build().execute(new StringCallback() {
            @Override
            public void onResponse(String response) {
                Log.i("ExchangeCompanyActivity", "设置为首图成功-->" + response);
                PublicDataBean bean = new Gson().fromJson(response, PublicDataBean.class);
                if (bean.code == 200) {
                    // On success the local list mirrors the change by swapping two entries and
                    // their is_default flags. For example, with selectedIndex 1, entry 2 gets "1"
                    // and moves to index 0, while the old entry 0 gets "0" and moves to index 2.
                    // The header image is then reloaded from the new index 0.
                    CompanyExchangeDataListBean firstImage = imageList.get(0);
                    firstImage.is_default = "0";
                    CompanyExchangeDataListBean chosenImage = imageList.get(selectedIndex + 1);
                    chosenImage.is_default = "1";
                    imageList.set(selectedIndex + 1, firstImage);
                    imageList.set(0, chosenImage);
                    photosDialog.setPhotos(imageList);
                    ToastUtil.show(ExchangeCompanyActivity.this, "设置成功！");
                    Glide.with(ExchangeCompanyActivity.this).load(imageList.get(0).obj_url).into(headPicImage);
                } else if (bean.code == 400) {
                    ToastUtil.show(ExchangeCompanyActivity.this, bean.msg);
                } else if (bean.code == 401) {
                    EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
                } else {
                    ToastUtil.show(ExchangeCompanyActivity.this, bean.msg);
                }
                LoadingDialog.getInstance().dismiss();

            }

            @Override
            public void onError(Call call, Exception e) {
                Log.i("ExchangeCompanyActivity", "设置为首图错误-->" + e.toString());
            }
        });
    }

    /**
     * Handles results only when resultCode is 1004. Under that code, a non-null intent with
     * request code 100 (the picker launch) is processed, and anything else shows a no-data toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1004) {
            if (data != null && requestCode == 100) {
                // The picked items arrive as a serializable ArrayList under the key
                // extra_result_items.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                for (int i = 0; i < images.size(); ++i) {
                    final String imagePath = images.get(i).path;
                    try {
                        // Each picked image is decoded in its own runnable passed to
                        // App.runInBackground, and each one ends in a separate save and upload.
                        App.runInBackground(new Runnable() {
                            private Bitmap decodedBitmap;
                            FileInputStream inputStream;

                            public void run() {
                                try {
                                    // The stream is opened only to be closed. An IOException such
                                    // as a missing file is logged, and decoding still goes ahead;
                                    // decodeFile then returns null, which is handled below.
                                    inputStream = new FileInputStream(imagePath);
                                    inputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // A size value of 0.8 or more, as returned by FileSizeUtil in unit
                                // 3, decodes with inSampleSize 2. That halves both sides, so a
                                // 4000 x 3000 photo becomes 2000 x 1500 with a quarter of the
                                // pixels.
                                if (Double.valueOf(FileSizeUtil.getFileSize(imagePath, 3)) >= 0.8) {
                                    BitmapFactory.Options option = new BitmapFactory.Options();
                                    option.inSampleSize = 2;
                                    decodedBitmap = BitmapFactory.decodeFile(imagePath, option);
                                } else {
                                    BitmapFactory.Options option = new BitmapFactory.Options();
                                    decodedBitmap = BitmapFactory.decodeFile(imagePath,
                                            option);
                                }
                                // If decoding fails, the image is dropped with no toast and no
                                // loading dialog.
                                if (decodedBitmap == null) {
                                    return;
                                }
                                // The threshold is 150 KiB of pixel memory, using integer division
                                // by 1024. A 2000 x 1500 ARGB_8888 bitmap is 12,000,000 bytes, or
                                // 11718 KiB, so it goes through BitmapUtil.compressBitmap. A 200 x
                                // 150 bitmap is 120,000 bytes, or 117 KiB, so it is kept as
                                // decoded.
                                if (getBitmapByteSize(decodedBitmap) / 1024 >= 150) {
                                    Bitmap resizedBitmap = BitmapUtil.compressBitmap(decodedBitmap);
                                    ExifInterface exifInterface = null;
                                    try {
                                        exifInterface = new ExifInterface(imagePath);
                                        // 获取图片的旋转角度
                                        int degree = exifInterface
                                                .getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                                        // Only ORIENTATION_ROTATE_90 triggers a 90 degree turn. A
                                        // missing tag reads as -1, and that and every other
                                        // orientation value leave the bitmap as it is.
                                        if (degree == ExifInterface.ORIENTATION_ROTATE_90) {
                                            // 把图片旋转为正的方向
                                            resizedBitmap = BitmapUtil.rotateBitmap(resizedBitmap,
                                                    90);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The compressed copy is what gets saved and uploaded;
                                    // decodedBitmap itself is not sent on this branch.
                                    saveBitmapAsync(resizedBitmap);
                                } else {
                                    ExifInterface exifInterface = null;
                                    try {
                                        exifInterface = new ExifInterface(imagePath);
                                        // 获取图片的旋转角度
                                        int degree = exifInterface
                                                .getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                                        // The same orientation rule applies to the uncompressed
                                        // branch, where the rotated result replaces decodedBitmap
                                        // before it is handed on.
                                        if (degree == ExifInterface.ORIENTATION_ROTATE_90) {
                                            // 把图片旋转为正的方向
                                            decodedBitmap = BitmapUtil
                                                    .rotateBitmap(decodedBitmap, 90);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    saveBitmapAsync(decodedBitmap);
                                }
                                try {
                                    // Only the field reference is cleared; the bitmap is not
                                    // recycled here.
                                    if (decodedBitmap != null && !decodedBitmap.isRecycled()) {
                                        decodedBitmap = null;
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
        // The superclass result handling runs after this one for every result code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * setContentView must run before ViewUtils.inject so the annotated ids resolve. The listeners
     * need the injected views, and the picker is configured before the company request is sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_company);
        ViewUtils.inject(this);

        nextButton.setOnClickListener(this);
        industryLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        headPicImage.setOnClickListener(this);
        backImage.setOnClickListener(this);

        initImagePicker();
        loadCompanyInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                setResult(1);
                ExchangeCompanyActivity.this.finish();
                break;
            case R.id.btn_next:
                // The text fields are captured and trimmed, then checked in order: name, industry,
                // address and details. The first empty one shows a toast and stops the submission.
                // The city is not checked.
                storeName = companyNameEdit.getText().toString().trim();
                addressText = addressEdit.getText().toString().trim();
                detailsText = detailsEdit.getText().toString().trim();
                if (TextUtils.isEmpty(storeName)) {
                    ToastUtil.show(ExchangeCompanyActivity.this, "请填写公司名称！");
                    break;
                }
                if (TextUtils.isEmpty(industryId)) {
                    ToastUtil.show(ExchangeCompanyActivity.this, "请选择所属行业！");
                    break;
                }
                if (TextUtils.isEmpty(addressText)) {
                    ToastUtil.show(ExchangeCompanyActivity.this, "请填写详细地址！");
                    break;
                }
                if (TextUtils.isEmpty(detailsText)) {
                    ToastUtil.show(ExchangeCompanyActivity.this, "请填写服务简介！");
                    break;
                }
                // An empty pickedAreaId selects updateCompany. Otherwise updateCompanyBasic is
                // used, but only once the company record has loaded; before that, the press sends
                // nothing and shows nothing.
                if (TextUtils.isEmpty(pickedAreaId)) {
                    updateCompany();
                } else if (exchangeBean != null) {
                    updateCompanyBasic();
                }
                break;
            case R.id.rl_register_company_industry:
                // The industry dialog is preselected with the current industryId. Its right button
                // copies the chosen id and name into the form and dismisses it.
                final IndustrySelectDialog industryDialog = new IndustrySelectDialog(ExchangeCompanyActivity.this);
                industryDialog.setSelectedId(industryId);
                industryDialog.setOnRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        industryId = industryDialog.getSelectedId();
                        industryText.setText(industryDialog.getSelectedName());
                        industryDialog.dismiss();
                    }
                });
                break;
            case R.id.rl_register_company_city:
                // The address dialog reports its choice through CitySelectListener, which updates
                // pickedAreaId and the city label.
                new AddressSelectDialog(ExchangeCompanyActivity.this, new CitySelectListener());
                break;
            case R.id.iv_register_headpic:
                // Taps are ignored until the company record has loaded and imageList is set.
                if (imageList == null) break;
                photosDialog = new ExchangePhotoDialog(ExchangeCompanyActivity.this,
                        new DeleteItemListener());
                photosDialog.setPhotos(imageList);
                photosDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Position imageList.size() - 1 is treated as the add action, and every
                        // other position i opens list index i + 1. With 3 images, positions 0 and
                        // 1 open indices 1 and 2, and position 2 opens the picker. At 5 images the
                        // picker is refused.
                        if (i == imageList.size() - 1) {
                            if (imageList.size() == 5) {
                                ToastUtil.show(ExchangeCompanyActivity.this, "最多可选择5张图片");
                            } else {
                                Intent intent = new Intent(ExchangeCompanyActivity.this, ImageGridActivity.class);
                                // Request code 100 is the value onActivityResult checks before
                                // reading the picked images.
                                startActivityForResult(intent, 100);
                            }
                        } else {
                            // Stored so that a later title click in SeePhotoDialog can make this
                            // photo the default.
                            selectedIndex = i;
                            SeePhotoDialog photoDialog = new SeePhotoDialog(ExchangeCompanyActivity.this);
                            photoDialog.setPhoto(imageList.get(i + 1));
                            photoDialog.setOnTitleClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    setDefaultImage();
                                }
                            });
                        }
                    }
                });
                break;
        }
    }

    /**
     * Records only the picked area id and shows the returned city name. The loaded city and
     * province ids stay unchanged.
     */
    class CitySelectListener implements OnAddressSelectListener {
        @Override
        public void accept(String area_id, String cityName) {
            Log.i("lalalalla", "area_id-->" + area_id);
            Log.i("lalalalla", "cityName-->" + cityName);
            pickedAreaId = area_id;
            cityNameText.setText(cityName);
        }
    }

    /**
     * Adds one to the dialog position, the same offset used for viewing and set-default, and asks
     * the server to delete that entry's att_id.
     */
    class DeleteItemListener implements OnItemDeleteListener {

        @Override
        public void onItemDelete(CompanyExchangeDataListBean dataBean, int position) {
            deleteIndex = position + 1;
            deleteImage(dataBean.att_id);
        }
    }

    /**
     * Callback through which ExchangePhotoDialog reports the entry and position of a photo the
     * user deletes.
     */
    public interface OnItemDeleteListener {
        void onItemDelete(CompanyExchangeDataListBean dataBean, int position);
    }

}
