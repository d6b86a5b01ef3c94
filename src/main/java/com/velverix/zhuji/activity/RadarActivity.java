/*
 * Drives a radar screen: a rotating sweep image, falling bubble images at random x positions, and
 * tappable marker icons that pop into and drop out of a frame layout. onCreate starts the rotation
 * and asks AMap for a single low-power location fix; onLocationChanged stores the coordinates in
 * the session user and preferences when the fix succeeds, then posts to the radar list endpoint,
 * whose parsed RadarBean feeds the marker loop. Three Handler loops (bubbles every 500 ms, marker
 * adding every 5 to 9 s, marker removal every 1 to 9 s) start when the window gains focus and are
 * cancelled when it loses focus or the activity is destroyed.
 */
package com.velverix.zhuji.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import okhttp3.Call;
import com.example.hakulamatata.app.App;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.move.xanim.AnimationListener;
import com.move.xanim.AnimationSetup;
import com.move.xanim.AnimationStep;
import com.move.xanim.ViewAnimation;
import com.velverix.zhuji.R;
import com.velverix.zhuji.base.BaseActivity;
import com.velverix.zhuji.bean.radar.RadarBean;
import com.velverix.zhuji.manager.SessionCache;
import com.velverix.zhuji.util.DeviceUtil;
import com.velverix.zhuji.util.PrefsUtil;
import com.velverix.zhuji.util.ToastUtil;
import com.velverix.zhuji.view.dialog.TwoButtonDialog;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.Random;

/**
 * 雷达界面
 */
public class RadarActivity extends BaseActivity implements AMapLocationListener {

    // 帆布
    @ViewInject(R.id.iv_pan)
    private ImageView panImage;

    /**
     * Loaded from R.anim.rotate_radar in onCreate and given a linear interpolator so the sweep
     * turns at a steady speed.
     */
    Animation rotateAnimation;

    @ViewInject(R.id.container)
    private RelativeLayout containerLayout;

    @ViewInject(R.id.fl_spark)
    private FrameLayout sparkLayout;

    // 关闭按钮
    @ViewInject(R.id.iv_close)
    private ImageView closeButton;

    /**
     * Holds the marker view most recently created by addTargetView.
     */
    private ImageView shanImage;

    // 屏幕宽高
    private int screenWidth;
    /**
     * Both come from the display metrics in onCreate; screenWidth bounds the bubble x position and
     * screenHeight is the Y distance each bubble moves.
     */
    private int screenHeight;

    // 动画
    private int animDuration;

    // 水泡开始的x坐标
    private int startX;

    /**
     * Holds the bubble bitmap most recently decoded in spawnFloatingImage; onDestroy recycles this
     * one.
     */
    private Bitmap bitmap;
    // frameLayout的宽高
    private int viewWidth;
    /**
     * Read from sparkLayout in onWindowFocusChanged, when the layout has been measured;
     * addTargetView uses them to keep markers inside the frame.
     */
    private int viewHeight;

    /**
     * The client is built in onCreate with the application context; the option is configured in
     * startLocation before the client starts.
     */
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    // 雷达列表
    private RadarBean radarBean;

    /**
     * Five drawables, matching the random.nextInt(5) index range 0 to 4 used in
     * spawnFloatingImage.
     */
    int[] radarDrawables = new int[] { R.drawable.img_radar_diao, R.drawable.img_radar_diao2,
            R.drawable.img_radar_diao3, R.drawable.img_radar_diao4, R.drawable.img_radar_diao5 };

    // 请求后返回空的次数
    private int emptyCount = 0;
    // 点击次数
    private int clickIndex = 0;

    /**
     * 获取一个随机数
     */
    private int randomInt(int endInt) {
        // Returns a value in [0, endInt); endInt must be positive or nextInt throws
        // IllegalArgumentException. For example randomInt(5) + 5 gives 5 to 9, the marker delay in
        // seconds.
        Random random = new Random();
        return random.nextInt(endInt);// 获取0- endInt之间的随机数
    }

    Random random = new Random();

    /**
     * 生成水泡动画
     */
    private void spawnFloatingImage() {
        int randomDrawable = random.nextInt(5);// 生成0~4之间的随机数
        bitmap = BitmapFactory.decodeResource(getResources(), radarDrawables[randomDrawable]);
        ImageView iv = new ImageView(this);
        containerLayout.addView(iv);
        iv.setImageBitmap(bitmap);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        Random random = new Random();
        int randomInt = random.nextInt(2000);// 获取0-2000之间的随机数
        // Duration is 2000 to 3999 ms; for example a draw of 1500 makes the bubble take 3500 ms to
        // cover screenHeight.
        animDuration = 2000 + randomInt;
        // Keeps a 100 px margin on both sides: on a 1080 px wide screen x falls in 100 to 979. The
        // screen must be wider than 200 px for nextInt to accept the bound.
        startX = 100 + this.random.nextInt(screenWidth - 200);// 主要是取得偏移量
        // The bubble view is 10 px wide and 950 px tall; FIT_XY stretches the bitmap to that box.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(10, 950);
        params.setMargins(startX, 0, 0, 0);
        iv.setLayoutParams(params);
        ViewAnimation.animate(new View[] { iv })
                .play(animDuration, new AnimationSetup() {
                    @Override
                    public void setup(AnimationStep animator) {
                        animator.translateY(screenHeight);
                    }
                }).interpolator(new LinearInterpolator()).listener(new AnimationListener<View>() {
                    @Override
                    public void onStart(View target) {
                    }

                    @Override
                    public void onEnd() {
                        // Removing the view when its animation ends keeps the container from
                        // piling up one view per 500 ms tick.
                        containerLayout.removeView(iv);
                    }
                });
    }

    private int tagCounter = 0;

    private void addTargetView() {
        shanImage = new ImageView(this);
        // Subtracting the 110 px marker size keeps the whole marker inside sparkLayout; for a 720
        // px wide frame x is 0 to 609. viewWidth and viewHeight must exceed 110, which needs the
        // sizes read on focus.
        int randomX = randomInt(viewWidth - 110);// 车标的宽和高都是110px
        int randomY = randomInt(viewHeight - 110);
        shanImage.setX(randomX);
        shanImage.setY(randomY);
        shanImage.setScaleType(ImageView.ScaleType.FIT_XY);
        shanImage.setImageResource(R.drawable.img_radar_shan);
        // The tag records the order in which markers were created.
        shanImage.setTag(tagCounter);
        tagCounter++;
        shanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickIndex is shared by every marker and wraps to 0, so with 3 users successive
                // taps open users 0, 1, 2, 0 and so on.
                if (radarBean.getData().size() != 0) {
                    if (clickIndex >= radarBean.getData().size()) {
                        clickIndex = 0;
                    }
                    Intent intent = new Intent(RadarActivity.this, BDetailActivity.class);
                    intent.putExtra("user_id", radarBean.getData().get(clickIndex).user_id);
                    startActivity(intent);
                    clickIndex++;
                }
            }
        });
        // The spring moves from 0.5 to the end value 1 with tension 50 and friction 5, and each
        // update writes the value to both scales, so the marker grows from half size to full.
        Spring spring = SpringSystem.create().createSpring();
        spring.setCurrentValue(0.5);
        spring.setSpringConfig(new SpringConfig(50, 5));
        spring.addListener(new SimpleSpringListener() {
            public void onSpringUpdate(Spring spring) {
                super.onSpringUpdate(spring);
                float scale = (float) spring.getCurrentValue();
                shanImage.setScaleX(scale);
                shanImage.setScaleY(scale);
            }
        });
        spring.setEndValue(1);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(110,
                110);
        // Added with 110 by 110 px params, the same size subtracted when the random position was
        // chosen.
        sparkLayout.addView(shanImage, params);

    }

    /**
     * 开始定位
     */
    public void startLocation() {
        // 设置定位模式为低功耗模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置定位监听
        locationClient.setLocationListener(this);
        //设置单次定位
        locationOption.setOnceLocation(true);
        // Asks for address data with the fix; with once-location set, a single fix reaches
        // onLocationChanged, which then makes the radar request.
        locationOption.setNeedAddress(true);
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
    }

    /**
     * 获取雷达列表
     */
    public void requestRadarList() {
        DeviceUtil util = new DeviceUtil();
        util.buildPostRequest("https://api.app.example/user/radarlist", this).build().execute(new StringCallback() {

            @Override
            public void onError(Call request, Exception exception) {
                Log.i("RadarActivity", "获取雷达错误-->" + exception.toString());
            }

            @Override
            public void onResponse(String response) {
                Log.i("RadarActivity", "获取雷达成功-->" + response);
                // The parsed bean replaces radarBean, which checkRunnable and the marker clicks
                // read; code 200 shows nothing, and any other code shows the server's msg as a
                // toast.
                radarBean = new Gson().fromJson(response, RadarBean.class);
                if (radarBean.code == 200) {

                } else if (radarBean.code == 400) {
                    ToastUtil.show(RadarActivity.this, radarBean.msg);
                } else {
                    ToastUtil.show(RadarActivity.this, radarBean.msg);
                }
            }
        });
    }

    private boolean running = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);

        ViewUtils.inject(this);
        // The application context is passed so the client does not hold on to this activity.
        locationClient = new AMapLocationClient(App.getContext());
        locationOption = new AMapLocationClientOption();
        // 加载雷达旋转动画
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_radar);
        //动画旋转的节奏
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        if (rotateAnimation != null) {
            panImage.startAnimation(rotateAnimation);//开始动画
        } else {
            panImage.setAnimation(rotateAnimation);
            panImage.startAnimation(rotateAnimation);
        }

        // 获得屏幕宽高
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish to set the exit animation for this screen.
                overridePendingTransition(R.anim.bottom_silent, R.anim.push_bottom_out);
            }
        });
        // 获取经纬度
        startLocation();
    }

    /**
     * 动态生成水泡
     */
    Handler bubbleHandler = new Handler();
    /**
     * Re-posts itself every 500 ms, so bubbles keep coming until the callbacks are removed on
     * focus loss or in onDestroy.
     */
    Runnable bubbleRunnable = new Runnable() {
        @Override
        public void run() {
            spawnFloatingImage();
            // 每隔0.5秒水又冒出来
            bubbleHandler.postDelayed(this, 500);
        }
    };

    /**
     * 定时加入车标，
     */
    Handler checkHandler = new Handler();
    Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            // A marker is added only while the count is 5 or fewer, so up to 6 can be shown; when
            // full the check repeats every 4 s instead.
            if (sparkLayout.getChildCount() <= 5) {// 子view控件超过5个时不再添加
                // radarBean stays null until the network response arrives, so until then the loop
                // just waits another 5 to 9 s.
                if (radarBean == null) {
                    checkHandler.postDelayed(this, (randomInt(5) + 5) * 1000);// 5-9秒加一次车
                } else {
                    if (radarBean.getData().size() == 0) {
                        // Counts checks that saw an empty list, not requests, since radarBean is
                        // only replaced on a response.
                        emptyCount++;
                        // On the second empty check the runnable does not re-post itself here; the
                        // dialog's left button opens PublicWebViewActivity with url and title
                        // extras and closes this screen.
                        if (emptyCount == 2) {
                            TwoButtonDialog dialog = new TwoButtonDialog(RadarActivity.this);
                            dialog.setCancelable(false);
                            dialog.hideLine();
                            dialog.setMessage(
                                    "在方圆5公里范围内，您是我们平台的第一个用户，恭喜您获得了系统头部销售资格。点击了解详情");
                            dialog.setLeftButton("了解详情", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(RadarActivity.this, PublicWebViewActivity.class);
                                    intent.putExtra("url", "https://hybrid.app.example/#/shareb");// 线上地址
                                    intent.putExtra("title", "KOL销售领袖招募");
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        } else {
                            checkHandler.postDelayed(this, (randomInt(5) + 5) * 1000);// 5-9秒加一次车
                        }
                    } else {
                        // A non-empty list adds one marker per tick; which user a tap opens is
                        // decided by clickIndex, not by the marker.
                        addTargetView();
                        // 每隔5~9秒add一个车标view
                        checkHandler.postDelayed(this, (randomInt(5) + 5) * 1000);
                    }
                }
            } else {
                // 每隔4秒检查一下
                checkHandler.postDelayed(this, 4 * 1000);
            }
        }
    };

    Handler removeHandler = new Handler();
    Runnable removeRunnable = new Runnable() {
        @Override
        public void run() {
            if (sparkLayout.getChildCount() > 3) {// 子view控件不超过3个时，不去除
                // Index 0 is the oldest marker because new ones are appended, and at least 3 are
                // always left; the next pass comes after 1 to 9 s.
                sparkLayout.removeViewAt(0);
            }
            // 每隔1~9秒，有车标会消失
            removeHandler.postDelayed(this, (randomInt(9) + 1) * 1000);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the callbacks stops all three loops from touching views after the activity is
        // gone.
        bubbleHandler.removeCallbacks(bubbleRunnable);
        bubbleHandler = null;
        checkHandler.removeCallbacks(checkRunnable);
        checkHandler = null;
        removeHandler.removeCallbacks(removeRunnable);
        removeHandler = null;
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        double longitude = amapLocation.getLongitude();
        double latitude = amapLocation.getLatitude();
        Log.i("hahahahah", "经度--->" + longitude);
        Log.i("hahahahah", "纬度--->" + latitude);
        // Coordinates are stored only when the error code is 0, but requestRadarList runs in
        // either case.
        if (amapLocation.getErrorCode() == 0) {
            SessionCache.getInstance().getUser().setGps_lat(String.valueOf(latitude));
            SessionCache.getInstance().getUser().setGps_lng(String.valueOf(longitude));
            PrefsUtil.putString(this, "gps_lat", String.valueOf(latitude));
            PrefsUtil.putString(this, "gps_lng", String.valueOf(longitude));
        }
        // 去服务器请求
        requestRadarList();// 获取雷达列表
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Read here rather than in onCreate because the frame has its measured size by the
            // time the window gains focus.
            viewWidth = sparkLayout.getWidth();
            viewHeight = sparkLayout.getHeight();
            bubbleHandler.post(bubbleRunnable);
            checkHandler.post(checkRunnable);
            removeHandler.post(removeRunnable);
        } else {
            // Losing focus, for example while BDetailActivity is on top, pauses all three loops;
            // the next focus gain posts them again.
            bubbleHandler.removeCallbacks(bubbleRunnable);
            checkHandler.removeCallbacks(checkRunnable);
            removeHandler.removeCallbacks(removeRunnable);
        }
        Log.i("lalalala", "执行onWindowFocusChanged");
    }

}
