/*
 * Hides the soft keyboard of a view's window.
 */
package com.velverix.zhuji.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * 隐藏软键盘
     */
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view's window token selects the window, so the view must be attached to one.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
