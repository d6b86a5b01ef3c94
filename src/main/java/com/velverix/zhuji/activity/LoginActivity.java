/*
 * Drives the login screen, which has a phone-plus-SMS-code mode, a phone-plus-password mode and a
 * third-party authorization path, all of which end in a POST to the login endpoint. onClick
 * switches mode through the shared loginType field and routes taps, while sendSmsCode starts a
 * 60-second SmsCountDownTimer whose finish message goes back through timerHandler to re-enable the
 * send button. onCreate must run first: it injects the views, builds the location client that
 * startLocation configures, and asks for location permission. onLocationChanged then saves
 * coordinates to preferences, where both login methods read them. On a full login the user is
 * stored, a TokenHolder event is posted, and sendAlias registers a push alias through aliasHandler
 * and aliasCallback, which retry on timeout.
 */
package com.velverix.zhuji.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import okhttp3.Call;
import com.example.hakulamatata.app.App;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velverix.zhuji.R;
import com.velverix.zhuji.base.BaseActivity;
import com.velverix.zhuji.bean.LoginUserBean;
import com.velverix.zhuji.bean.UserBean;
import com.velverix.zhuji.bean.WXLoginCallback;
import com.velverix.zhuji.event.TokenHolder;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.KeyboardUtils;
import com.velverix.zhuji.util.PrefsUtil;
import com.velverix.zhuji.util.ToastUtil;
import com.velverix.zhuji.view.dialog.TwoButtonDialog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as both the click listener for each view wired in onCreate and the location listener that
 * startLocation registers, so onClick and onLocationChanged are the entry points for taps and
 * location fixes.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		AMapLocationListener {

	@ViewInject(R.id.tv_login_mobile)
	private TextView mobileTab;
	@ViewInject(R.id.tv_login_pwd)
	private TextView pwdTab;
	@ViewInject(R.id.view_logion_mobile_line)
	private View mobileLine;
	@ViewInject(R.id.view_logion_pwd_line)
	private View pwdLine;
	@ViewInject(R.id.et_login_monbile)
	private EditText mobileEdit;
	/**
	 * Holds either the SMS code or the password, depending on the selected tab; onClick sends its
	 * text as sms_code in mode "20" and as userpass in mode "10".
	 */
	@ViewInject(R.id.et_login_pwd)
	private EditText pwdEdit;
	/**
	 * Tapping this runs sendSmsCode; its clickable flag is cleared while the countdown runs and
	 * restored by timerHandler, by a 400 response or by an unparsable response.
	 */
	@ViewInject(R.id.tv_login_send_code)
	private TextView sendCodeText;
	@ViewInject(R.id.btn_login)
	private Button loginButton;
	@ViewInject(R.id.iv_login_pwd_display)
	private ImageView pwdDisplayIcon;
	@ViewInject(R.id.view_login_send_code_line)
	private View sendCodeLine;
	@ViewInject(R.id.iv_login_agree)
	private ImageView agreeIcon;
	@ViewInject(R.id.iv_login_icon)
	private ImageView loginIcon;
	@ViewInject(R.id.tv_login_phoneleft)
	private TextView phoneLeftText;
	@ViewInject(R.id.iv_login_wx)
	private ImageView wxIcon;
	@ViewInject(R.id.tv_login_tishi1)
	private TextView tipText1;
	@ViewInject(R.id.tv_login_tishi2)
	private TextView tipText2;
	@ViewInject(R.id.tv_login_tishi3)
	private TextView tipText3;

	/**
	 * Replaced on each successful send-code response; timerHandler cancels it once it finishes.
	 */
	private SmsCountDownTimer codeTimer;

	// 声明AMapLocationClient类对象
	private AMapLocationClient mLocationClient;
	// 声明mLocationOption对象
	private AMapLocationClientOption mLocationOption = null;

	/**
	 * Last phone number read and trimmed from mobileEdit by the send-code and login taps.
	 */
	private String phone;
	private String password;

	/**
	 * loginUser and userBean are filled only on a complete login response; userBean copies six
	 * fields out of the parsed LoginUserBean before it is stored.
	 */
	private LoginUserBean loginUser;
	private UserBean userBean;

	/**
	 * True while the password field shows plain text; setPasswordHidden keeps it in step with the
	 * transformation it applies.
	 */
	private boolean pwdVisible = false;

	/**
	 * Selects the login mode: "20" sends the field text as an SMS code and "10" as a password.
	 * "30" is set by the third-party icon, and in that mode the login button sends nothing. Starts
	 * at "20".
	 */
	private String loginType = "20";

	/**
	 * Created and registered in onCreate; onClick uses it to send the authorization request.
	 */
	private IWXAPI wxApi;

	/**
	 * Starts true; the agree icon toggles it, and the login button calls a login method only while
	 * it is true.
	 */
	private boolean agreed = true;

	/**
	 * Builds a device identifier that is the same on every call on one device. The short string is
	 * "35" followed by thirteen digits, each the length of a build property modulo 10, so a BRAND
	 * of "google" (6 characters) adds the digit 6 and a 12-character MODEL adds 2. The string's
	 * hashCode fills the UUID's high 64 bits and the serial's hashCode the low 64 bits; each int
	 * is sign-extended, so a negative hash sets the upper 32 bits to ones.
	 */
	public static String getDeviceUuid() {
		// 由各项设备信息的长度拼成的短 ID
		String szDevIDShort = "35" + (Build.BOARD.length() % 10)
				+ (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10)
				+ (Build.DEVICE.length() % 10)
				+ (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10)
				+ (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10)
				+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10)
				+ (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10)
				+ (Build.USER.length() % 10);

		String serial = null;

		// Reads SERIAL reflectively; any exception, including the one toString throws when the
		// field value is null, falls to the catch, which keeps the same short string.
		try {
			serial = android.os.Build.class.getField("SERIAL").get(null)
					.toString();
			return new UUID(szDevIDShort.hashCode(), serial.hashCode())
					.toString();
		} catch (Exception exception) {
			// 取不到序列号时使用固定值
			serial = "serial";
			return new UUID(szDevIDShort.hashCode(), serial.hashCode())
					.toString();
		}

	}

	/**
	 * Posts message 1001 carrying SessionCache's current user id to aliasHandler, which makes the
	 * actual alias call; the login methods call this only after the user has been stored.
	 */
	private void sendAlias() {
		Message msg = aliasHandler.obtainMessage(
				1001, SessionCache.getInstance()
						.getUserId());
		aliasHandler.sendMessage(msg);
	}

	/**
	 * Result handler for the alias call: 0 is success, 6002 re-queues the same alias on
	 * aliasHandler after 60,000 ms, and any other code is only logged, so retries continue only
	 * while the result is 6002. It refers to aliasHandler, declared below, which works because the
	 * body runs only after both fields are initialized.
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
				// 60 秒后重试设置别名
				aliasHandler.sendMessageDelayed(
						aliasHandler.obtainMessage(1001, alias),
						1000 * 60);
				break;

			default:
				Log.e("guide", "Failed with errorCode = " + code);
			}

		}
	};

	/**
	 * Handles only what=1001, passing msg.obj as the alias with null tags and aliasCallback as the
	 * result listener; other messages are only logged.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler aliasHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1001:
				Log.d("guide", "Set alias in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(),
						(String) msg.obj, null, aliasCallback);
				break;

			default:
				Log.i("guide", "Unhandled msg - " + msg.what);
			}
		}
	};

	/****************************************************
	 * 定时改变按钮文字.
	 ****************************************************/
	class SmsCountDownTimer extends CountDownTimer {
		/**
		 * The view whose text the timer rewrites on each tick and resets at the end.
		 */
		private TextView codeText = null;

		/**
		 * Counts down millisInFuture in steps of countDownInterval; sendSmsCode uses 60,000 and
		 * 1,000.
		 */
		public SmsCountDownTimer(long millisInFuture, long countDownInterval,
								 TextView codeText) {
			super(millisInFuture, countDownInterval);
			this.codeText = codeText;
		}

		/**
		 * Restores the label, then sends what=2 to timerHandler, which cancels the timer and makes
		 * the send button clickable again.
		 */
		@Override
		public void onFinish() {
			codeText.setText("获取验证码");
			Message msg = timerHandler.obtainMessage();
			msg.what = 2;
			try {
				timerHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Integer division shows whole seconds left, so 59,999 ms appears as 59 and 1,999 ms as 1.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			codeText.setText("倒计时(" + millisUntilFinished / 1000 + ")");
		}

	}

	/**
	 * Reacts only to what=2 from SmsCountDownTimer.onFinish; any other message is ignored.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

				case 2:
					if (codeTimer != null) {
						codeTimer.cancel();
					}
					sendCodeText.setClickable(true);
					break;

			}

		}

	};

	/**
	 * Requests a single battery-saving fix with address data and routes it to onLocationChanged.
	 * It needs mLocationClient and mLocationOption, which onCreate creates before the permission
	 * check that calls this.
	 */
	public void startLocation() {
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		mLocationClient.setLocationListener(this);
		mLocationOption.setOnceLocation(true);
		mLocationOption.setNeedAddress(true);
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation();
	}

	/**
	 * true masks the text and shows img_login_display, and false shows plain text with
	 * img_login_hide; pwdVisible is set to the opposite of hidden. The Boolean argument is
	 * unboxed, so null would throw.
	 */
	public void setPasswordHidden(Boolean hidden) {

		if (hidden) {

			pwdDisplayIcon.setImageResource(R.drawable.img_login_display);

			pwdEdit.setTransformationMethod(PasswordTransformationMethod
					.getInstance());

			// Puts the cursor back at the end of the existing text after the transformation is
			// swapped.
			pwdEdit.setSelection(pwdEdit.getText().length());

			pwdVisible = false;

		} else {

			pwdDisplayIcon.setImageResource(R.drawable.img_login_hide);

			pwdEdit.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());

			pwdEdit.setSelection(pwdEdit.getText().length());

			pwdVisible = true;

		}

	}

	/**
	 * Posts the number as phone_num and branches on the JSON code. 200 shows the message, starts a
	 * new 60-second countdown on sendCodeText and blocks further taps; 400 shows the message and
	 * re-enables the button; other codes only show the message. A network error is only logged.
	 */
	public void sendSmsCode(String phoneStr) {

		OkHttpUtils.post().url("https://api.service.example/auth/send").addParams("phone_num", phoneStr)
				.build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {
				Log.i("LoginActivity", "发送验证码出错-->" + e.toString());
			}

			@Override
			public void onResponse(String response) {
				Log.i("LoginActivity", "发送验证码-->" + response);
				try {
					JSONObject json = new JSONObject(response);

					int code = json.getInt("code");

					if (code == 200) {

						ToastUtil.show(LoginActivity.this, json.getString("msg"));

						codeTimer = new SmsCountDownTimer(60 * 1000, 1000, sendCodeText);

						// 开启定时器
						codeTimer.start();
						sendCodeText.setClickable(false);

					} else if (code == 400) {

						sendCodeText.setEnabled(true);
						sendCodeText.setClickable(true);
						ToastUtil.show(LoginActivity.this, json.getString("msg"));

					} else {
						ToastUtil.show(LoginActivity.this, json.getString("msg"));
					}

				} catch (JSONException e) {
					// Reached when the body is not JSON or lacks code or msg; the button is made
					// usable again.
					sendCodeText.setEnabled(true);
					sendCodeText.setClickable(true);
				}

			}
		});

	}

	/**
	 * Posts the credentials with fixed driver_type "11" and user_id "0", plus the saved
	 * coordinates, device UUID, brand plus model, OS release and login_type, then routes on the
	 * response code. For mode "20" the caller passes the SMS code in sms_code with an empty pwd,
	 * and for "10" it does the reverse. 201 hands third-party profile fields to
	 * LoginBindPhoneActivity; 200 either opens a registration screen or completes the login; 400
	 * records a logged-out state.
	 */
	public void loginWithPhone(final String phoneStr, String pwd, String sms_code, String code, final String login_type) {

		Log.i("login", "执行登录");

		// onLocationChanged writes these keys; before any fix arrives both are empty and the
		// request sends "0.000".
		String gps_lat = PrefsUtil.getString(LoginActivity.this, "gps_lat", "");
		String gps_lng = PrefsUtil.getString(LoginActivity.this, "gps_lng", "");

		OkHttpUtils.post().url("https://api.service.example/auth/login").addParams("driver_type", "11")
				.addParams("user_id", "0")
				.addParams("gps_lng", TextUtils.isEmpty(gps_lng) ? "0.000" : gps_lng)
				.addParams("gps_lat", TextUtils.isEmpty(gps_lat) ? "0.000" : gps_lat)
				.addParams("driver_uuid", getDeviceUuid())
				.addParams("driver_brand", Build.BRAND + Build.MODEL)
				.addParams("driver_os", android.os.Build.VERSION.RELEASE)
				.addParams("login_type", login_type)
				.addParams("phone_num", phoneStr).addParams("userpass", pwd)
				.addParams("sms_number", sms_code).addParams("code", code)
				.build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e) {

				loginButton.setClickable(true);
				loginButton.setEnabled(true);

				Log.i("login", "登录出错-->" + e.toString());

			}

			@Override
			public void onResponse(String response) {
				Log.i("login", "登录-->" + response.length());
				try {
					JSONObject json = new JSONObject(response);

					int code = json.getInt("code");

					if (code == 201) {

						loginButton.setClickable(true);
						loginButton.setEnabled(true);

						JSONObject data = json.getJSONObject("data");

						Intent intent = new Intent(LoginActivity.this,
								LoginBindPhoneActivity.class);

						// getString throws JSONException if wx_unioncode, user_sex, nickname or
						// avatar_head is absent, which lands in the catch below; wx_openid is the
						// only optional key, hence its has check.
						intent.putExtra("wx_unioncode",
								data.getString("wx_unioncode"));

						if (data.has("wx_openid")) {
							intent.putExtra("openid", data.getString("wx_openid"));
						}

						intent.putExtra("user_sex", data.getString("user_sex"));

						intent.putExtra("nickname", data.getString("nickname"));

						intent.putExtra("avatar_head",data.getString("avatar_head"));

						startActivity(intent);

						finish();

					} else if (code == 200) {

						loginButton.setClickable(true);
						loginButton.setEnabled(true);

						JSONObject data = json.getJSONObject("data");

						// A skip value routes to a registration step: "u" opens
						// RegisterInformationActivity with an empty openid, while "c" and "s" open
						// RegisterCompanyActivity and RegisterLiuMenActivity with the server's
						// user_id. The "s" branch does not call finish, so this screen stays
						// underneath; any other skip value does nothing.
						if (data.has("skip")) {

							String skip = data.getString("skip");

							if (skip.equals("u")) {

								Intent intent = new Intent(LoginActivity.this, RegisterInformationActivity.class);

								intent.putExtra("driver_type", login_type);

								intent.putExtra("phoneStr", phoneStr);

								intent.putExtra("openid", "");

								startActivity(intent);

								finish();

							} else if (skip.equals("c")) {

								Intent intent = new Intent(LoginActivity.this, RegisterCompanyActivity.class);

								intent.putExtra("user_id", data.getString("user_id"));

								intent.putExtra("driver_type", login_type);

								intent.putExtra("phoneStr", phoneStr);

								startActivity(intent);

								finish();

							} else if (skip.equals("s")) {

								Intent intent = new Intent(LoginActivity.this, RegisterLiuMenActivity.class);

								intent.putExtra("user_id", data.getString("user_id"));

								intent.putExtra("driver_type", login_type);

								intent.putExtra("phoneStr", phoneStr);

								startActivity(intent);

							}

						} else {

							// Completes the login: a new UserBean gets six fields, the status is
							// set to logged in, the user is stored, and both the status int and
							// the user as Gson JSON are persisted under appPrefs's keys. Only
							// after that are the login event posted and the alias sent.
							JSONObject userData = data.getJSONObject("user");

							loginUser = new Gson().fromJson(userData.toString(),
									LoginUserBean.class);

							userBean = new UserBean();

							userBean.setUser_id(loginUser.user_id);

							userBean.setPhone_num(loginUser.phone_num);

							userBean.setAvatar_head(loginUser.avatar_head);

							userBean.setNickname(loginUser.nickname);

							userBean.setStore_id(loginUser.store_id);

							userBean.setImtoken(loginUser.imtoken);

							appPrefs.setLoginStatus(SessionCache.STATUS_LOGGED_IN);

							appPrefs.setUser(userBean);

							PrefsUtil.putInt(LoginActivity.this, appPrefs.loginStatusKey, appPrefs.getLoginStatus());

							PrefsUtil.putString(LoginActivity.this, appPrefs.userInfoKey,
									new Gson().toJson(userBean));

							EventBus.getDefault().post(new TokenHolder(appPrefs.loginInKey));

							sendAlias();

							Intent intent = new Intent(LoginActivity.this, MainActivity.class);

							startActivity(intent);

							// Result 600 is set before finish so that it reaches the calling
							// activity if this one was started for a result.
							setResult(600);

							finish();
						}

					} else if (code == 400) {

						// Stores the logged-out status and an empty user-info string in
						// preferences before showing the server's message.
						appPrefs.setLoginStatus(SessionCache.STATUS_LOGGED_OUT);
						PrefsUtil.putInt(LoginActivity.this,appPrefs.loginStatusKey,appPrefs.getLoginStatus());
						PrefsUtil.putString(getApplicationContext(),
								appPrefs.userInfoKey, "");

						loginButton.setClickable(true);
						loginButton.setEnabled(true);

						ToastUtil.show(LoginActivity.this, json.getString("msg"));

					} else {
						ToastUtil.show(LoginActivity.this, json.getString("msg"));
					}

				} catch (JSONException e) {

					// Any missing key or malformed body ends here, and the button is re-enabled.
					loginButton.setClickable(true);
					loginButton.setEnabled(true);

				}
			}
		});

	}

	/**
	 * Uses the same request and response handling as loginWithPhone, with three differences: code
	 * travels in the URL query instead of the form body, no user_id is sent, and a 400 also posts
	 * a TokenHolder carrying loginOutKey. loginWXEventThread calls it with empty phone, password
	 * and SMS code and login_type "30".
	 */
	public void loginWithCode(final String phoneStr, String pwd, String sms_code, String code, final String login_type) {
		Log.i("login", "执行登录");
		String gps_lat = PrefsUtil.getString(LoginActivity.this, "gps_lat", "");
		String gps_lng = PrefsUtil.getString(LoginActivity.this, "gps_lng", "");
		OkHttpUtils.post().url("https://api.service.example/auth/login?code=" + code)
				.addParams("driver_type", "11")
				.addParams("gps_lng", TextUtils.isEmpty(gps_lng) ? "0.000" : gps_lng)
				.addParams("gps_lat", TextUtils.isEmpty(gps_lat) ? "0.000" : gps_lat)
				.addParams("driver_uuid", getDeviceUuid())
				.addParams("driver_brand", Build.BRAND + Build.MODEL)
				.addParams("driver_os", android.os.Build.VERSION.RELEASE)
				.addParams("login_type", login_type)
				.addParams("phone_num", phoneStr).addParams("userpass", pwd)
				.addParams("sms_number", sms_code)
				.build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e) {
				loginButton.setClickable(true);
				loginButton.setEnabled(true);
				Log.i("login", "登录出错-->" + e.toString());
			}

			@Override
			public void onResponse(String response) {
				Log.i("login", "登录-->" + response.length());
				try {
					JSONObject json = new JSONObject(response);
					int code = json.getInt("code");
					if (code == 201) {
						loginButton.setClickable(true);
						loginButton.setEnabled(true);
						JSONObject data = json.getJSONObject("data");
						Intent intent = new Intent(LoginActivity.this,
								LoginBindPhoneActivity.class);
						intent.putExtra("wx_unioncode",data.getString("wx_unioncode"));
						if (data.has("wx_openid")) {
							intent.putExtra("openid", data.getString("wx_openid"));
						}
						intent.putExtra("user_sex", data.getString("user_sex"));
						intent.putExtra("nickname", data.getString("nickname"));
						intent.putExtra("avatar_head",data.getString("avatar_head"));
						startActivity(intent);
						finish();
					} else if (code == 200) {
						loginButton.setClickable(true);
						loginButton.setEnabled(true);
						JSONObject data = json.getJSONObject("data");
						if (data.has("skip")) {
							String skip = data.getString("skip");
							if (skip.equals("u")) {
								Intent intent = new Intent(LoginActivity.this, RegisterInformationActivity.class);
								intent.putExtra("driver_type", login_type);
								intent.putExtra("phoneStr", phoneStr);
								intent.putExtra("openid", "");
								startActivity(intent);
								finish();
							} else if (skip.equals("c")) {
								Intent intent = new Intent(LoginActivity.this, RegisterCompanyActivity.class);
								intent.putExtra("user_id", data.getString("user_id"));
								intent.putExtra("driver_type", login_type);
								intent.putExtra("phoneStr", phoneStr);
								startActivity(intent);
								finish();
							} else if (skip.equals("s")) {
								Intent intent = new Intent(LoginActivity.this,RegisterLiuMenActivity.class);
								intent.putExtra("user_id", data.getString("user_id"));
								intent.putExtra("driver_type", login_type);
								intent.putExtra("phoneStr", phoneStr);
								startActivity(intent);
							}
						} else {
							JSONObject userData = data.getJSONObject("user");
							loginUser = new Gson().fromJson(userData.toString(),LoginUserBean.class);
							userBean = new UserBean();
							userBean.setUser_id(loginUser.user_id);
							userBean.setPhone_num(loginUser.phone_num);
							userBean.setAvatar_head(loginUser.avatar_head);
							userBean.setNickname(loginUser.nickname);
							userBean.setStore_id(loginUser.store_id);
							userBean.setImtoken(loginUser.imtoken);
							appPrefs.setLoginStatus(SessionCache.STATUS_LOGGED_IN);
							appPrefs.setUser(userBean);
							PrefsUtil.putInt(LoginActivity.this,appPrefs.loginStatusKey,appPrefs.getLoginStatus());
							PrefsUtil.putString(LoginActivity.this,appPrefs.userInfoKey,
									new Gson().toJson(userBean));
							EventBus.getDefault().post(new TokenHolder(appPrefs.loginInKey));
							sendAlias();
							Intent intent = new Intent(LoginActivity.this,MainActivity.class);
							startActivity(intent);
							setResult(600);
							finish();
						}

					} else if (code == 400) {
						appPrefs.setLoginStatus(SessionCache.STATUS_LOGGED_OUT);
						PrefsUtil.putInt(LoginActivity.this,appPrefs.loginStatusKey,appPrefs.getLoginStatus());
						PrefsUtil.putString(getApplicationContext(),appPrefs.userInfoKey, "");
						EventBus.getDefault().post(new TokenHolder(appPrefs.loginOutKey));
						loginButton.setClickable(true);
						loginButton.setEnabled(true);
						ToastUtil.show(LoginActivity.this, json.getString("msg"));
					} else {
						ToastUtil.show(LoginActivity.this, json.getString("msg"));
					}
				} catch (JSONException e) {
					loginButton.setClickable(true);
					loginButton.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Runs on an EventBus background thread for each WXLoginCallback. The response object is
	 * round-tripped through Gson so that its errCode and code fields can be read by name; only
	 * errCode 0 leads to loginWithCode, and a missing field is silently ignored.
	 */
	@Subscribe(threadMode = ThreadMode.ASYNC)
	public void loginWXEventThread(WXLoginCallback event) {

		//把信息转化为json
		String json = new Gson().toJson(event.getBaseResp());

		try {
			JSONObject data = new JSONObject(json);

			if (data.getInt("errCode") == 0) {
				loginWithCode("", "", "", data.getString("code"), "30");
			}

		} catch (JSONException e) { }


	}

	/**
	 * The back key returns false without reaching the superclass handler; every other key gets the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stores each fix as decimal strings under gps_lat and gps_lng, which the login requests read,
	 * and also updates the cached user when one exists.
	 */
	@Override
	public void onLocationChanged(AMapLocation loc) {
		double lng = loc.getLongitude();
		double lat = loc.getLatitude();
		Log.i("hahahahah", "经度--->" + lng);
		Log.i("hahahahah", "纬度--->" + lat);
		if (SessionCache.getInstance().getUser() != null) {
			SessionCache.getInstance().getUser().setGps_lat(String.valueOf(lat));
			SessionCache.getInstance().getUser().setGps_lng(String.valueOf(lng));
		}
		PrefsUtil.putString(LoginActivity.this, "gps_lat", String.valueOf(lat));
		PrefsUtil.putString(LoginActivity.this, "gps_lng", String.valueOf(lng));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// SMS-code tab: sets mode "20", highlights its tab and underline, shows the phone prefix
		// and send-code button, hides the visibility toggle and clears the field;
		// setPasswordHidden(false) keeps the code readable.
		case R.id.tv_login_mobile:
			loginType = "20";
			mobileLine.setBackgroundColor(Color.parseColor("#44dcc3"));
			pwdLine.setBackgroundColor(Color.parseColor("#00000000"));
			mobileTab.setTextColor(Color.parseColor("#44dcc3"));
			pwdTab.setTextColor(Color.parseColor("#636363"));

			phoneLeftText.setVisibility(View.VISIBLE);
			loginIcon.setVisibility(View.GONE);
			sendCodeText.setVisibility(View.VISIBLE);
			sendCodeLine.setVisibility(View.VISIBLE);
			pwdDisplayIcon.setVisibility(View.GONE);

			loginIcon.setImageResource(R.drawable.img_login_icon2);
			pwdEdit.setHint("请输入验证码");
			pwdEdit.setText("");
			setPasswordHidden(false);

			break;

		case R.id.tv_login_pwd:
			// Password tab: sets mode "10" and mirrors the SMS-code tab, hiding the send-code
			// controls, showing the toggle and masking the field.
			loginType = "10";
			mobileLine.setBackgroundColor(Color.parseColor("#00000000"));
			pwdLine.setBackgroundColor(Color.parseColor("#44dcc3"));
			mobileTab.setTextColor(Color.parseColor("#636363"));
			pwdTab.setTextColor(Color.parseColor("#44dcc3"));

			phoneLeftText.setVisibility(View.GONE);
			loginIcon.setVisibility(View.VISIBLE);
			sendCodeText.setVisibility(View.GONE);
			sendCodeLine.setVisibility(View.GONE);
			pwdDisplayIcon.setVisibility(View.VISIBLE);

			loginIcon.setImageResource(R.drawable.img_login_icon3);
			pwdEdit.setHint("请输入密码");
			pwdEdit.setText("");
			setPasswordHidden(true);

			break;

		case R.id.tv_login_send_code:
			phone = mobileEdit.getText().toString().trim();
			// Only the length is checked here, because the TextWatcher in onCreate already clears
			// any number that does not start with "1" and cuts input to 11 characters.
			if (phone.length() != 11) {
				ToastUtil.show(LoginActivity.this, "请填写正确的手机号码！");
			} else {
				sendSmsCode(phone);
			}

			break;

		case R.id.iv_login_pwd_display:
			if (pwdVisible) {
				setPasswordHidden(true);
			} else {
				setPasswordHidden(false);
			}
			break;

		case R.id.btn_login:
			KeyboardUtils.hideSoftInput(LoginActivity.this, pwdEdit);
			if (agreed) {
				Log.i("login", "执行登录1");
				phone = mobileEdit.getText().toString().trim();
				password = pwdEdit.getText().toString().trim();
				// If loginType is "30" after the third-party icon was tapped, neither branch runs.
				if (loginType.equals("20")) {
					Log.i("login", "执行登录2");
					// 短信验证码密码
					loginWithPhone(phone, "", password, "", "20");
				} else if (loginType.equals("10")) {
					// 手机号密码
					loginWithPhone(phone, password, "", "","10");
				}
			} else {
                final TwoButtonDialog agreementDialog = new TwoButtonDialog(LoginActivity.this);
                agreementDialog.setMessage("请先阅读我们完整的《示例服务协议》、《隐私政策》了解我们的承诺");
                agreementDialog.hideLine();
                agreementDialog.setLeftButton("我知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        agreementDialog.dismiss();
                    }
                });
			}

			break;

		case R.id.iv_login_agree:
			// Flips the agreement flag and swaps the icon to match.
			if (agreed) {
				agreed = false;
				agreeIcon.setImageResource(R.drawable.img_login_disagree);
			} else {
				agreed = true;
				agreeIcon.setImageResource(R.drawable.img_login_agree);
			}
			break;
		// All three notice texts open the same agreement page in PublicWebViewActivity.
		case R.id.tv_login_tishi1://服务协议
		case R.id.tv_login_tishi2:
		case R.id.tv_login_tishi3:
			//协议页面
			Intent intent = new Intent(LoginActivity.this, PublicWebViewActivity.class);
			intent.putExtra("title", "协议");
			intent.putExtra("url", "https://hybrid.service.example/#/http");
			startActivity(intent);
			break;

		case R.id.iv_login_wx:

			// Sets mode "30" before sending the request. The reply is not handled here;
			// loginWXEventThread consumes WXLoginCallback events.
			loginType = "30";
			//微信登陆的请求
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			wxApi.sendReq(req);

			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		ViewUtils.inject(this);

		mLocationClient = new AMapLocationClient(App.getContext());
		mLocationOption = new AMapLocationClientOption();

		wxApi = WXAPIFactory.createWXAPI(LoginActivity.this, "YOUR_WECHAT_APP_ID", true);// 替换成你自己的 微信开放平台上面注册的appid
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		// The permission prompt appears only while isFirstDingwei is true, its default. A refusal
		// in onRequestPermissionsResult sets it to false, so later launches without the permission
		// neither ask nor start location.
		if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			// 请求权限

			if (PrefsUtil.getBoolean(LoginActivity.this,
					"isFirstDingwei", true)) {

				ActivityCompat.requestPermissions(
						LoginActivity.this,new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
			}
		} else {
			// 已有定位权限，开始定位

			startLocation();

		}

		mobileTab.setOnClickListener(this);
		pwdTab.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		pwdDisplayIcon.setOnClickListener(this);
		sendCodeText.setOnClickListener(this);
		agreeIcon.setOnClickListener(this);
		wxIcon.setOnClickListener(this);
		tipText1.setOnClickListener(this);
		tipText2.setOnClickListener(this);
		tipText3.setOnClickListener(this);

		mobileEdit.setHintTextColor(Color.parseColor("#bdbdbd"));
		pwdEdit.setHintTextColor(Color.parseColor("#bdbdbd"));

		mobileEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// A first character other than "1" clears the field, and anything over 11
				// characters is cut to the first 11; pasting 12 digits, for example, keeps the
				// first 11 with the cursor at the end. Each setText re-enters this watcher, which
				// then finds a valid or empty value and stops. Any change, corrections included,
				// clears the code or password field.
				if (s.length() > 0) {

					if (!s.toString().substring(0, 1).equals("1")) {
						mobileEdit.setText("");
						return;
					} else {

						if (s.length() > 11) {
							mobileEdit.setText(s.toString().subSequence(0, 11));
							mobileEdit.setSelection(s.toString().subSequence(0, 11).length());
						}

					}

				}

				pwdEdit.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Handles only request 1. startLocation runs only when both requested permissions, coarse
	 * location at index 0 and storage at index 1, were granted; otherwise the flag stops future
	 * prompts and a toast points to app settings.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != 1)
			return;
		if (grantResults.length <= 0)
			return;
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
			startLocation();
		} else {
		    PrefsUtil.putBoolean(LoginActivity.this, "isFirstDingwei", false);
			ToastUtil.show(
					LoginActivity.this,
					"您可以在应用管理中打开“定位”访问权限！");
		}
	}

}
