/*
 * A page fragment that inflates a pull-to-refresh list and registers itself as the list's pull
 * listener with refresh and load-more both enabled. Its refresh, load-more and initView bodies are
 * empty, and the visibility hook only logs.
 */
package com.velverix.zhuji.fragment.homepage;

import android.util.Log;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velverix.zhuji.R;
import com.velverix.zhuji.base.BaseFragment;
import com.velverix.zhuji.xlist.view.XListView;

/**
 * 广告页面
 */
public class AdvertisementFragment extends BaseFragment implements XListView.PullListener{
    @ViewInject(R.id.xlv_advertisement)
    private XListView advertisementList;
    @Override
    public View createView() {
        rootView = View.inflate(context, R.layout.frag_advertisement, null);
        ViewUtils.inject(this,rootView);
        advertisementList.setXListViewListener(this);
        advertisementList.setPullLoadEnable(true);
        advertisementList.setPullRefreshEnable(true);
        return rootView;
    }

    @Override
    public void initView() {

    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only logs when the page becomes visible; the hint is forwarded to the base class either
        // way.
        if(isVisibleToUser){
            Log.i("hahahahah","执行可见加载");
        }
        super.setUserVisibleHint(isVisibleToUser);
    }
}
