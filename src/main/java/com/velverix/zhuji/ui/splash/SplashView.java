/*
 * A splash page view that shows one image resource and an enter button. initView inflates the
 * layout and injects the annotated fields through xUtils, so setOnEnterListener and showImage need
 * initView to have run first, or the view fields are still null. A click on the enter button is
 * passed to the registered SplashClickListener, if one is set.
 */
package com.velverix.zhuji.ui.splash;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velverix.zhuji.R;
import com.velverix.zhuji.base.BaseView;

public class SplashView extends BaseView implements View.OnClickListener {

    @ViewInject(R.id.iv_splash)
    ImageView  splashImage;

    @ViewInject(R.id.btn_enter)
    Button enterButton;

    private int imageResId;
    SplashClickListener listener = null;

    public SplashView(Context context, int resId) {
        super(context);
        this.imageResId = resId;
    }

    /**
     * 显示进入按钮并注册点击监听
     */
    public void setOnEnterListener(SplashClickListener listener){

        // Registering a listener also makes the enter button visible.
        if (this.enterButton.getVisibility() != View.VISIBLE){
            this.enterButton.setVisibility(View.VISIBLE);
        }
        this.listener = listener;
    }

    /**
     * 创建并返回view
     */

    @Override
    public View initView() {
        rootView = View.inflate(context, R.layout.image_view_splash, null);
        ViewUtils.inject(this, rootView);
        enterButton.setOnClickListener(this);
        return rootView;
    }


    public void showImage(){
        splashImage.setImageResource(this.imageResId);
    }

    @Override
    public void onClick(View v) {


        if (v.getId() == R.id.btn_enter) {
            if (listener != null){
                listener.onClick();
            }
        }

    }

    public interface SplashClickListener{
        void onClick();
    }
}
