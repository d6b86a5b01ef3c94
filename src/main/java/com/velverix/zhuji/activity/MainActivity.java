/*
 * Main screen that keeps two tab fragments in one container and swaps them by hiding and showing,
 * so each keeps its views and state, while the radar tab opens a separate activity instead.
 * onCreate adds the home fragment and records it as current before calling switchFragment, which
 * needs a current fragment to hide. The tab colors always follow currentFragment. Two main-thread
 * EventBus handlers close this screen: one when a token event carries the logout key, and one on
 * the first expiry notice, which also opens the login page.
 */
package com.velverix.zhuji.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velverix.zhuji.R;
import com.velverix.zhuji.base.BaseActivity;
import com.velverix.zhuji.event.TextHolder;
import com.velverix.zhuji.event.TokenHolder;
import com.velverix.zhuji.fragment.homepage.HomePageFragment;
import com.velverix.zhuji.fragment.me.MyFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面: 首页、雷达、我的
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_main_homepage)
    private TextView homePageTab;//首页
    @ViewInject(R.id.tv_main_radar)
    private TextView radarView;//雷达
    @ViewInject(R.id.tv_main_my)
    private TextView myTab;//我的

    private HomePageFragment homePageFragment;
    private MyFragment myFragment;
    private Fragment currentFragment;
    private boolean loginOpened = false;//登录失效时每个页面都会发出通知, 只打开一次登录页

    /**
     * On its first use a target is added to the container and on later uses it is only shown, so
     * each fragment is created once and is never removed.
     */
    private void switchFragment(Fragment targetFragment) {
        if (currentFragment != targetFragment) {
            if (!targetFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction()
                        .hide(currentFragment)
                        .add(R.id.fl_main_content, targetFragment)
                        .commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .hide(currentFragment)
                        .show(targetFragment).commitAllowingStateLoss();
            }
            currentFragment = targetFragment;
        }
        // The colors are set on every call, even when the target is already current; this lets
        // onCreate's call set the initial colors.
        homePageTab.setTextColor(Color.parseColor(currentFragment == homePageFragment ? "#44dcc3" : "#939393"));
        myTab.setTextColor(Color.parseColor(currentFragment == myFragment ? "#44dcc3" : "#939393"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_main_homepage:
                switchFragment(homePageFragment);
                break;
            case R.id.tv_main_radar:
                // Radar never becomes currentFragment, so the tab colors stay as they were.
                startActivity(new Intent(this, RadarActivity.class));
                break;
            case R.id.tv_main_my:
                switchFragment(myFragment);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);

        homePageTab.setOnClickListener(this);
        radarView.setOnClickListener(this);
        myTab.setOnClickListener(this);

        homePageFragment = new HomePageFragment();
        myFragment = new MyFragment();
        getSupportFragmentManager().beginTransaction().add(R.id.fl_main_content, homePageFragment).commitAllowingStateLoss();
        // Because currentFragment is set first, the switchFragment call below finds the target
        // already current, skips the transaction and only colors the tabs.
        currentFragment = homePageFragment;
        switchFragment(homePageFragment);
    }

    //退出登录: 设置页已打开登录页, 这里关闭主界面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(TokenHolder tokenHolder) {
        // appPrefs is inherited from the base activity; token events whose value differs from the
        // logout key are ignored.
        if (appPrefs.loginOutKey.equals(tokenHolder.getValue())) {
            finish();
        }
    }

    //登录失效: 回到登录页
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExpiredEvent(TextHolder textHolder) {
        // Values other than "yes" are ignored. The flag is set before startActivity, so a second
        // event delivered before finish takes effect does not open another login page.
        if ("yes".equals(textHolder.getValue()) && !loginOpened) {
            loginOpened = true;
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }
}
