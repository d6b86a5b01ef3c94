/*
 * Settings screen with two panels in one layout: upLayout holds the main rows and downLayout the
 * security centre rows. The back button closes the screen only while upLayout is showing;
 * otherwise it restores the main panel's title styling. Other rows open web pages, the phone
 * change screen (request 803, after which the number is re-read), the password screen, or log out.
 */
package com.velverix.zhuji.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.hakulamatata.common.App;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velverix.zhuji.R;
import com.velverix.zhuji.base.BaseActivity;
import com.velverix.zhuji.event.TokenHolder;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.PrefsUtil;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	// 返回按钮
	@ViewInject(R.id.iv_back) 		private ImageView 		backView;						
	@ViewInject(R.id.rl_title) 		private RelativeLayout 	titleLayout;						// 顶部标题栏
	@ViewInject(R.id.rl_setting_safe) 		private RelativeLayout 	safeLayout;				// 安全中心
	@ViewInject(R.id.ll_setting_up) 		private LinearLayout 	upLayout;
	@ViewInject(R.id.tv_title) 		private TextView 		titleView;						// 顶部文本
	@ViewInject(R.id.ll_setting_down) 		private LinearLayout 	downLayout;
	@ViewInject(R.id.tv_setting_exit) 		private TextView 		exitView;				  	// 安全退出
	@ViewInject(R.id.rl_setting_changePhone)private RelativeLayout 	changePhoneLayout;			// 修改手机号
	@ViewInject(R.id.tv_setting_mobile)		private TextView 		mobileView;						// 手机号
	@ViewInject(R.id.rl_setting_changePassword) private RelativeLayout changePasswordLayout;	// 修改密码
	@ViewInject(R.id.rl_setting_falv) 		private RelativeLayout 	lawLayout;					// 法律条款
	@ViewInject(R.id.rl_setting_about) 	private RelativeLayout 	aboutLayout;				// 关于

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 从修改手机号页面返回后刷新手机号
		if (requestCode == 803) {
			mobileView.setText(SessionCache.getInstance().getUser().getPhone_num());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Back from the security panel restores the white title, background image and white
			// back icon instead of closing.
			if (upLayout.getVisibility() == View.VISIBLE) {
				finish();
			} else {
				titleView.setText("");
				titleView.setTextColor(Color.WHITE);
				titleLayout.setBackgroundResource(R.drawable.img_advertisement_bg);
				upLayout.setVisibility(View.VISIBLE);
				downLayout.setVisibility(View.GONE);
				backView.setImageResource(R.drawable.img_back_white);
			}
			break;
		// 安全中心
		case R.id.rl_setting_safe:
			// Switching to the security panel reverses the styling restored by the back branch.
			titleView.setText("");
			titleView.setTextColor(Color.BLACK);
			titleLayout.setBackgroundColor(Color.WHITE);
			upLayout.setVisibility(View.GONE);
			downLayout.setVisibility(View.VISIBLE);
			backView.setImageResource(R.drawable.img_back);
			break;
		// 法律条款
		case R.id.rl_setting_falv:
			Intent lawIntent = new Intent(this, PublicWebViewActivity.class);
			lawIntent.putExtra("url", "https://hybrid.service.example/#/http");
			lawIntent.putExtra("title", "");
			startActivity(lawIntent);
			break;
		// 关于
		case R.id.rl_setting_about:
			// The app's versionName is appended to the about page URL as a query parameter.
			PackageInfo info = App.getPackageInfo();
			String versionName = info.versionName;

			Intent aboutIntent = new Intent(this, PublicWebViewActivity.class);
			aboutIntent.putExtra("url", "https://hybrid.service.example/#/eighteenth?versionCode="+versionName);
			aboutIntent.putExtra("title", "");
			startActivity(aboutIntent);
			break;
		// 安全退出
		case R.id.tv_setting_exit:
			// Logout order: mark logged out in appPrefs, persist that status, blank the stored
			// user info, post a TokenHolder with loginOutKey on EventBus, stop JPush if it is
			// running, then open LoginActivity and close this screen.
			appPrefs.setLoginStatus(SessionCache.STATUS_LOGGED_OUT);
			PrefsUtil.putInt(getApplicationContext(), appPrefs.loginStatusKey, appPrefs.getLoginStatus());
			PrefsUtil.putString(getApplicationContext(), appPrefs.userInfoKey, "");
			EventBus.getDefault().post(new TokenHolder(appPrefs.loginOutKey));

			if (!JPushInterface.isPushStopped(SettingActivity.this)) {
				JPushInterface.stopPush(SettingActivity.this);
			}

			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		// 修改绑定手机号
		case R.id.rl_setting_changePhone:
			// 803 ties this launch to the phone number refresh in onActivityResult.
			startActivityForResult(new Intent(this, ChangePhoneNumberActivity.class), 803);
			break;
		// 修改密码
		case R.id.rl_setting_changePassword:
			Intent intent = new Intent(this, ForgetPasswordActivity.class);
			intent.putExtra("title", "");
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// 注册到xUtils
		ViewUtils.inject(this);

		backView.setOnClickListener(this);
		safeLayout.setOnClickListener(this);
		exitView.setOnClickListener(this);
		changePhoneLayout.setOnClickListener(this);
		changePasswordLayout.setOnClickListener(this);
		lawLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		// The phone number shown at creation comes from SessionCache's current user.
		mobileView.setText(SessionCache.getInstance().getUser().getPhone_num());
	}

}
