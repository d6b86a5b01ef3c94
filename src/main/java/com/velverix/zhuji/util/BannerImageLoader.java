/*
 * Adapts the banner library's image loader to Glide: displayImage casts the given view to
 * ImageView and has Glide load the path object it receives into it.
 */
package com.velverix.zhuji.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader{
    @Override
    public void displayImage(Context context, Object path, View imageView) {
        displayWithGlide(context, path, (ImageView) imageView);
    }

    public void displayWithGlide(Context context, Object path, ImageView imageView){
        Glide.with(context).load(path).into(imageView);
    }
}
