// Stand-in for Banner 1.4 (com.youth.banner): the app's hook that draws one banner image into a page's view.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, View imageView);
}
