/*
 * Callback for a tap in a list row: views, item and position.
 */
package com.velverix.zhuji.listener;

import android.view.View;

public interface OnItemEventListener {
    public void onItemEvent(View event, View view, Object obj, int position);
}
