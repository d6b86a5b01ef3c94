/*
 * Base fragment whose subclasses build their own root view and then set it up once the host
 * activity exists. createView supplies the view in onCreateView, initView runs in
 * onActivityCreated, and the fragment takes the activity as its context and the shared
 * SessionCache in onCreate.
 */
package com.velverix.zhuji.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velverix.zhuji.manager.SessionCache;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends Fragment {
    protected View rootView;
    public SessionCache appPrefs;
    public Context context;

    public abstract void initView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The framework's inflater and container are ignored; createView must return a complete
        // view by itself.
        rootView = createView();
        return rootView;
    }

    public abstract View createView();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initView runs after createView has set rootView, so subclasses can look up child views
        // from rootView here.
        initView();
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Unlike BaseActivity, this takes the shared SessionCache without calling load on it.
        appPrefs = SessionCache.getInstance();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }
}
