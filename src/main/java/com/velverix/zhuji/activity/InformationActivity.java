/*
 * Shows and edits the signed-in user's profile. On create it fetches the profile with a POST
 * request, fills in the nickname, intro, sex, verification badge and avatar, and keeps the loaded
 * values in fields. Edits come back from other screens through onActivityResult, or from the sex
 * dialog. Each edit turns on the save button and sets isNeedResult, so that leaving the screen
 * asks for confirmation first. Saving takes one of two paths: if a new avatar bitmap was picked,
 * it is written to a PNG file and uploaded as multipart data with the text fields; otherwise only
 * the text fields are posted. A successful save greys out the save button and clears isNeedResult.
 */
package com.velverix.zhuji.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Call;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.example.hakulamatata.util.App;
import com.example.hakulamatata.util.BitmapUtil;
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
import com.velverix.zhuji.bean.homepage.PublicDataBean;
import com.velverix.zhuji.bean.me.InformationBean;
import com.velverix.zhuji.event.TokenHolder;
import com.velverix.zhuji.manager.LoadingDialog;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.DeviceUtil;
import com.velverix.zhuji.util.FileNameUtil;
import com.velverix.zhuji.util.FileSizeUtil;
import com.velverix.zhuji.util.ToastUtil;
import com.velverix.zhuji.view.dialog.SelectSexDialog;
import com.velverix.zhuji.view.dialog.TwoButtonDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * This class handles every click itself. onCreate registers it as the listener for the seven
 * clickable views once injection has filled them in.
 */
public class InformationActivity extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.iv_back)
	private ImageView back;

	@ViewInject(R.id.rl_information_authentication)
	private RelativeLayout rl_information_authentication;

	@ViewInject(R.id.iv_information_headpic)
	private ImageView iv_information_headpic;

	@ViewInject(R.id.tv_information_sex)
	private TextView tv_information_sex;

	@ViewInject(R.id.tv_information_nickname)
	private TextView tv_information_nickname;

	@ViewInject(R.id.tv_information_intro)
	private TextView tv_information_intro;

	@ViewInject(R.id.tv_information_ok)
	private TextView tv_information_ok;

	@ViewInject(R.id.rl_infomation_sex)
	private RelativeLayout rl_infomation_sex;

	@ViewInject(R.id.rl_infomation_nickname)
	private RelativeLayout rl_infomation_nickname;

	@ViewInject(R.id.rl_infomation_intro)
	private RelativeLayout rl_infomation_intro;

	@ViewInject(R.id.tv_information_authentication_status)
	private TextView tv_information_authentication_status;

	/**
	 * Holds the last profile response. showUserInfo and the resultCode 3 branch of
	 * onActivityResult both read its data, so they depend on loadUserInfo having succeeded.
	 */
	private InformationBean informationBean;
	private PublicDataBean publicDataBean;
	private ImagePicker imagePicker;
	/**
	 * saveHeadBitmap writes the PNG here and uploadUserInfoWithAvatar reads it, so the write must
	 * come before the upload.
	 */
	private File file;
	/**
	 * Becomes non-null once an avatar has been picked and decoded. The save click then takes the
	 * avatar upload path instead of the text-only one.
	 */
	private Bitmap bitmap;

	/**
	 * Starts empty so the equals calls in the sex dialog work even before the profile loads. "1"
	 * and "2" are the two values that showUserInfo maps to labels.
	 */
	private String sex = "";
	/**
	 * Stays null until the profile loads, so the authentication row ignores taps until then.
	 */
	private String is_Authentication;
	/**
	 * True while there are edits that have not been saved. The back button checks it to decide
	 * whether to show the confirmation dialog.
	 */
	private boolean isNeedResult = false;


	/**
	 * mkdir creates only the last path segment, so the parent must already exist. Here the parent
	 * is the external storage root.
	 */
	public static void createDirectory(String directoryName){
		File file=new File(directoryName);
		if(!file.exists()){
			file.mkdir();
		}
	}


	/**
	 *
	 * 把头像Bitmap保存为文件，再连同个人信息一起上传
	 */
	private void saveHeadBitmap(Bitmap photo) {

		Log.i("login","执行保存图片");
		ByteArrayOutputStream baos = null;
		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		try {
			createDirectory(Environment.getExternalStorageDirectory().getPath() + "/zhuji");
			// The file name is generated from "temp.png" by FileNameUtil, and it goes into the
			// zhuji directory that was just ensured.
			String fileName = FileNameUtil.generateFileName("temp.png");
			file = new File(Environment.getExternalStorageDirectory().getPath() + "/zhuji", fileName);
			fos = new FileOutputStream(file);
			// PNG is lossless, so Android ignores the quality value of 100 for this format.
			photo.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();

			// The stream is closed before the upload so the file is complete on disk when the
			// request reads it. After that, the close in finally has no further effect.
			fos.close();


			// The upload takes the trimmed text currently shown in the views, so nickname and
			// intro edits made on other screens are included.
			uploadUserInfoWithAvatar(tv_information_nickname.getText().toString().trim(),sex,tv_information_intro.getText().toString().trim());

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				if (baos != null) {
					baos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}




	/**
	 * Returns the bytes of pixel memory. For example, a 1000x1000 ARGB_8888 bitmap uses 4 bytes
	 * per pixel, which gives 4,000,000. The older fallback multiplies bytes per row by the row
	 * count.
	 */
	public int getBitmapSize(Bitmap bitmap){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			return bitmap.getByteCount();
		}
		// Pre HC-MR1
		return bitmap.getRowBytes() * bitmap.getHeight();

	}



	/**
	 * 获取个人信息接口
	 */
	public void loadUserInfo(){

		// onCreate shows LoadingDialog before this call, and both callbacks dismiss it. A code of
		// 200 fills in the views; any other code, including 400, just shows the server message.
		new DeviceUtil().buildPostRequest("https://api.app.example/user/userinfo", this).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Log.i("InformationActivity","获取个人信息失败-->"+e.toString());
				LoadingDialog.getInstance().dismiss();
				ToastUtil.show(InformationActivity.this,"网络异常!");
			}

			@Override
			public void onResponse(String response) {
				Log.i("InformationActivity","获取个人信息成功-->"+response);
				informationBean = new Gson().fromJson(response,InformationBean.class);
				if (informationBean.code == 200){
					showUserInfo();
				}else if (informationBean.code == 400){
					ToastUtil.show(InformationActivity.this,informationBean.msg);
				}else {
					ToastUtil.show(InformationActivity.this,informationBean.msg);
				}
				LoadingDialog.getInstance().dismiss();
			}
		});
	}




	/**
	 * 保存个人信息（含头像）
	 */
	public void uploadUserInfoWithAvatar(final String nickname,
										 String sex,
										 String intro){

		// Same endpoint as saveUserInfo, with the avatar added as a file part. The field file must
		// already hold the PNG written by saveHeadBitmap.
		new DeviceUtil().buildPostRequest("https://api.app.example/user/updateuser", this)
				.addParams("nickname",nickname)
				.addParams("intro",intro)
				.addParams("user_sex",sex)
				.addFile("avatar_head",file.getName(),file)
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Log.i("InformationActivity","保存个人信息失败-->"+e.toString());
			}

			@Override
			public void onResponse(String response) {
				Log.i("InformationActivity","保存个人信息成功-->"+response);
				publicDataBean = new Gson().fromJson(response,PublicDataBean.class);
				if (publicDataBean.code ==200){
					tv_information_ok.setTextColor(Color.parseColor("#939393"));
					tv_information_ok.setEnabled(false);
					isNeedResult = false;
					ToastUtil.show(InformationActivity.this,publicDataBean.msg);
					// This path also updates the nickname of the cached session user; the
					// text-only save does not.
					SessionCache.getInstance().getUser().setNickname(nickname);
				}else if (publicDataBean.code == 400){
					ToastUtil.show(InformationActivity.this,publicDataBean.msg);
				}else if (publicDataBean.code ==401){
					// A 401 code posts a TokenHolder event carrying the session's token-out key,
					// for subscribers elsewhere to handle.
					EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
				}else {
					ToastUtil.show(InformationActivity.this,publicDataBean.msg);
				}
				LoadingDialog.getInstance().dismiss();
			}
		});
	}



	/**
	 * 显示个人信息
	 */
	public void showUserInfo(){

		// sex is copied from the response so the sex dialog compares against the loaded value.
		sex = informationBean.data.user_sex;
		is_Authentication = informationBean.data.is_Authentication;

		if (informationBean.data.user_sex.equals("1")){
			tv_information_sex.setText("男");
		}else if (informationBean.data.user_sex.equals("2")){
			tv_information_sex.setText("女");
		}else{
			tv_information_sex.setText("不详");
		}

		// Only "1" makes the verified label visible; other values leave its layout visibility as
		// it is.
		if (informationBean.data.is_Authentication.equals("1")){
			tv_information_authentication_status.setVisibility(View.VISIBLE);
		}

		tv_information_nickname.setText(informationBean.data.nickname);
		tv_information_intro.setText(informationBean.data.intro);

		// Glide loads the avatar URL from the response with corners rounded at a radius of 10
		// pixels.
		RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(10));
		Glide.with(InformationActivity.this)
				.load(informationBean.data.avatar_head)  // Uri of the picture
				.apply(options)
				.into(iv_information_headpic);

	}



	/**
	 *
	 * @param bitmap  直接显示bitmap頭像
	 */
	public void showHeadBitmap(final Bitmap bitmap){

		try {
			// This is called from the background decode task, so the view changes are posted to
			// the UI thread.
			App.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Storing the bitmap makes the next save click take the avatar upload path.
					InformationActivity.this.bitmap = bitmap;
					iv_information_headpic.setImageBitmap(bitmap);

					tv_information_ok.setTextColor(Color.parseColor("#FFFFFF"));
					tv_information_ok.setEnabled(true);
					isNeedResult = true;
				}
			});
		}catch (Exception e){
			e.printStackTrace();
		}

	}




	/**
	 * 保存个人信息（无头像）
	 */
	public void saveUserInfo(final String nickname,
							 String sex,
							 String intro){

		new DeviceUtil().buildPostRequest("https://api.app.example/user/updateuser", this)
				.addParams("nickname",nickname)
				.addParams("intro",intro)
				.addParams("user_sex",sex)
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				Log.i("InformationActivity","保存个人信息失败-->"+e.toString());
			}

			@Override
			public void onResponse(String response) {
				Log.i("InformationActivity","保存个人信息成功-->"+response);
				publicDataBean = new Gson().fromJson(response,PublicDataBean.class);
				if (publicDataBean.code ==200){
					tv_information_ok.setTextColor(Color.parseColor("#939393"));
					tv_information_ok.setEnabled(false);
					isNeedResult = false;
					ToastUtil.show(InformationActivity.this,publicDataBean.msg);
				}else if (publicDataBean.code == 400){
					ToastUtil.show(InformationActivity.this,publicDataBean.msg);
				}else if (publicDataBean.code ==401){
					EventBus.getDefault().post(new TokenHolder(SessionCache.getInstance().tokenOutKey));
				}else {
					ToastUtil.show(InformationActivity.this,publicDataBean.msg);
				}
				LoadingDialog.getInstance().dismiss();
			}
		});
	}

	/**
	 * 初始化图片选择器
	 */
	public void initImagePicker(){

		// Configures the shared picker singleton for one image with a camera entry, cropped as a
		// rectangle to 1000x1000 output. Because of the camera entry, onClick asks for camera
		// permission before opening the grid.
		imagePicker = ImagePicker.getInstance();
		imagePicker.setImageLoader(new GlideImageLoader());
		imagePicker.setSelectLimit(1);
		imagePicker.setMultiMode(false);
		imagePicker.setCrop(true);
		imagePicker.setOutPutX(1000);
		imagePicker.setOutPutY(1000);
		imagePicker.setStyle(CropImageView.Style.RECTANGLE);
		imagePicker.setShowCamera(true);

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 1004：图片选择器返回的结果
		if (resultCode == 1004){
			if (data != null && requestCode == 100){
				ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
				// The select limit is 1, so usually one item comes back. Each item is decoded in
				// its own background task.
				for (int i = 0; i < images.size(); i++) {
					final String filePath = images.get(i).path;
					try {
						// 在后台线程解码所选图片
						App.runInBackground(new Runnable() {

							private FileInputStream fis;

							@Override
							public void run() {
								try {
									fis = new FileInputStream(filePath);
									fis.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								Bitmap decodedBitmap = null;

								// When the FileSizeUtil value is at least 0.8, inSampleSize 2
								// halves each dimension. For example, a 4000x3000 image decodes as
								// 2000x1500, a quarter of the pixels.
								if (Double.valueOf(FileSizeUtil.getFileSize(filePath, 3)) >= 0.8){
									BitmapFactory.Options options = new BitmapFactory.Options();
									options.inSampleSize = 2;
									decodedBitmap = BitmapFactory.decodeFile(filePath, options);
								}else {
									BitmapFactory.Options options = new BitmapFactory.Options();
									decodedBitmap = BitmapFactory.decodeFile(filePath, options);
								}

								// decodeFile returns null for an unreadable or non-image file. In
								// that case no avatar is shown and bitmap is left unchanged.
								if (decodedBitmap == null){
									return;
								}
								// Bitmaps of 150 KB or more of pixel memory are compressed first.
								// For example, 2000x1500 ARGB_8888 is 12,000,000 bytes, or 11718
								// KB. A 100x100 bitmap is 39 KB and is used as decoded.
								if (getBitmapSize(decodedBitmap)/1024 >= 150){
									Bitmap bitmapThumbnail = BitmapUtil.compress(decodedBitmap);
									try {
										ExifInterface exif = new ExifInterface(filePath);

										// Only ORIENTATION_ROTATE_90 is acted on. The default of
										// -1, returned when the tag is missing, never matches.
										int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
										if(orientation==ExifInterface.ORIENTATION_ROTATE_90){
											bitmapThumbnail = BitmapUtil.rotate(bitmapThumbnail, 90);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

									showHeadBitmap(bitmapThumbnail);
								}else {
									try {
										ExifInterface exif = new ExifInterface(filePath);

										int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
										if(orientation==ExifInterface.ORIENTATION_ROTATE_90){
											decodedBitmap = BitmapUtil.rotate(decodedBitmap, 90);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									showHeadBitmap(decodedBitmap);
								}

								try {
									if (decodedBitmap != null){
										if (decodedBitmap.isRecycled() != true){
											decodedBitmap = null;
										}
									}
								}catch (Exception e){

								}

							}

						});

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}else {
				Toast.makeText(this,"没有数据",Toast.LENGTH_SHORT).show();
			}
		}else if (requestCode == 804){
			// Result codes 1 and 2 match the "resultCode" extras sent to PublicEditTextActivity
			// for nickname and intro. Code 3 comes from the authentication screen and resets the
			// status to "0", both in the bean and in the field that is passed on the next open.
			if (resultCode == 1){
				tv_information_ok.setTextColor(Color.parseColor("#FFFFFF"));
				tv_information_ok.setEnabled(true);
				tv_information_nickname.setText(data.getStringExtra("text"));
				isNeedResult = true;
			}else if (resultCode == 2){
				tv_information_ok.setTextColor(Color.parseColor("#FFFFFF"));
				tv_information_ok.setEnabled(true);
				tv_information_intro.setText(data.getStringExtra("text"));
				isNeedResult = true;
			}else if (resultCode == 3){
				informationBean.data.is_Authentication = "0";
				is_Authentication = "0";
			}
		}

		Log.i("hahahahah","requestCode -->"+requestCode);
		Log.i("hahahahah","resultCode -->"+resultCode);
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.iv_back:
				// If there are unsaved edits, a two-button dialog asks before leaving. Either way
				// of leaving sets result 1 before finishing.
				if (isNeedResult){
					final TwoButtonDialog dialog =new TwoButtonDialog(InformationActivity.this);
					dialog.setMessage("您修改的信息还未保存，是否放弃保存？");
					dialog.setLeftButton("马上离开", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							setResult(1);
							finish();
						}
					});
					dialog.setRightButton("我在想想", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

				}else {
					setResult(1);
					finish();
				}

				break;
			case R.id.tv_information_ok:
				if (bitmap != null) {
					saveHeadBitmap(bitmap);
				} else {
					// The length is checked in bytes of the default charset, which is UTF-8 on
					// Android. That allows 21 ASCII letters or 7 CJK characters (21 bytes); 8 CJK
					// characters make 24 bytes and are rejected. An empty nickname skips the
					// check.
					if (!TextUtils.isEmpty(tv_information_nickname.getText().toString().trim()) && tv_information_nickname.getText().toString().trim().getBytes().length > 21) {
						ToastUtil.show(InformationActivity.this, "昵称文字过长，请重新填写！");
					} else {
						saveUserInfo(tv_information_nickname.getText().toString().trim(), sex, tv_information_intro.getText().toString().trim());

					}
				}
				break;
			case R.id.iv_information_headpic:

				// The picker offers the camera, so camera permission is requested first. Request
				// code 1 is answered in onRequestPermissionsResult, which opens the same grid once
				// permission is granted.
				if (ContextCompat.checkSelfPermission(InformationActivity.this,
						Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

					ActivityCompat.requestPermissions(InformationActivity.this,
							new String[]{Manifest.permission.CAMERA}, 1);

				} else {
					Intent intent = new Intent(InformationActivity.this, ImageGridActivity.class);
					startActivityForResult(intent, 100);

				}
				break;
			case R.id.rl_information_authentication:
				// Taps are ignored until the profile has loaded, since the status value is passed
				// on to the next screen.
				if (is_Authentication == null) break;
				Intent intent1 = new Intent(InformationActivity.this,AuthenticationActivity.class);
				intent1.putExtra("is_Authentication",is_Authentication);
				startActivityForResult(intent1,804);
				break;
			case R.id.rl_infomation_sex:
				// Both listeners skip the update when the chosen value is already set, so choosing
				// it again does not mark the form unsaved.
				final SelectSexDialog sexDialog = new SelectSexDialog(InformationActivity.this);
				sexDialog.setManListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (sex.equals("1")){

						}else {
							sex = "1";
							tv_information_sex.setText("男");

							isNeedResult = true;
							tv_information_ok.setTextColor(Color.parseColor("#FFFFFF"));
							tv_information_ok.setEnabled(true);
						}
						sexDialog.dismiss();
					}
				});
				sexDialog.setWomanListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (sex.equals("2")){

						}else {
							sex ="2";
							tv_information_sex.setText("女");
							isNeedResult = true;
							tv_information_ok.setTextColor(Color.parseColor("#FFFFFF"));
							tv_information_ok.setEnabled(true);
						}
						sexDialog.dismiss();
					}
				});
				break;
			case R.id.rl_infomation_nickname:
				// The "resultCode" extra tells the edit screen which result code to return, and
				// onActivityResult matches on it. requestCode 804 is shared with the
				// authentication screen.
				Intent intent2 = new Intent(InformationActivity.this,PublicEditTextActivity.class);
				intent2.putExtra("title","昵称");
				intent2.putExtra("resultCode","1");
				intent2.putExtra("maxNum","0");
				intent2.putExtra("textIsNull","0");
				intent2.putExtra("hint","请输入昵称");
				intent2.putExtra("content",tv_information_nickname.getText().toString());
				startActivityForResult(intent2,804);
				break;
			case R.id.rl_infomation_intro:
				Intent intent3 = new Intent(InformationActivity.this,PublicEditTextActivity.class);
				intent3.putExtra("title","自我介绍");
				intent3.putExtra("resultCode","2");
				intent3.putExtra("maxNum","500");
				intent3.putExtra("textIsNull","0");
				intent3.putExtra("hint","请输入自我介绍");
				intent3.putExtra("content",tv_information_intro.getText().toString());
				startActivityForResult(intent3,804);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);

		// Injection has to happen before the listeners are set; until then the annotated view
		// fields are still null.
		ViewUtils.inject(this);

		back.setOnClickListener(this);
		rl_information_authentication.setOnClickListener(this);
		iv_information_headpic.setOnClickListener(this);
		tv_information_ok.setOnClickListener(this);
		rl_infomation_sex.setOnClickListener(this);
		rl_infomation_nickname.setOnClickListener(this);
		rl_infomation_intro.setOnClickListener(this);

		initImagePicker();

		// The dialog is shown before the request starts and is dismissed in both loadUserInfo
		// callbacks.
		LoadingDialog.getInstance().show(InformationActivity.this);
		loadUserInfo();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// grantResults is empty when the request is interrupted, and then nothing happens. A
		// denial shows a toast pointing the user to the app settings.
		if (requestCode == 1 && grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(InformationActivity.this, ImageGridActivity.class);
				startActivityForResult(intent, 100);
			} else {
				ToastUtil.show(InformationActivity.this, "请在应用管理中打开“相机”访问权限！");
			}
		}
	}
}
