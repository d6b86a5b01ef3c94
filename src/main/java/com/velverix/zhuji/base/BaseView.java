/*
 * Base for reusable view pieces that are not fragments. The constructor stores the context, an
 * inflater and the shared SessionCache, then builds the root view by calling the subclass's
 * initView.
 */
package com.velverix.zhuji.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.velverix.zhuji.manager.SessionCache;

public abstract class BaseView {
    public LayoutInflater inflater;
    public SessionCache appPrefs;
    public View rootView;
    public Context context;

    public BaseView(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.appPrefs = SessionCache.getInstance();
        // initView runs inside this constructor, before any subclass field initializers or
        // constructor body, so it may use only the fields set above.
        this.rootView = initView();
    }

    public abstract View initView();

    public View getRootView() {
        return rootView;
    }
}
