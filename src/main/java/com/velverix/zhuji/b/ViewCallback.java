package com.velverix.zhuji.b;

import android.view.View;

public interface ViewCallback {
    public void onItemEvent(View event, View view, Object obj, int postion);
}
