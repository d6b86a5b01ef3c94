// Stand-in for the image picker module (com.view.imagepicker.loader.ImageLoader): draws a picture file into the picker's grid.
package com.view.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
