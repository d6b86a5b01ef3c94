// Stand-in for the image picker module (com.view.imagepicker.loader.GlideImageLoader): ImageLoader on Glide 4.
package com.view.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        Glide.with(activity).load(new File(path)).apply(new RequestOptions().override(width, height).centerCrop()).into(imageView);
    }
}
