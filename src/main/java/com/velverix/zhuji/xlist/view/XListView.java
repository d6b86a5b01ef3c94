/*
 * ListView whose header and footer are plain text views that start a refresh or a page load when
 * tapped. Each tap sets the refreshing or loading flag and calls the PullListener, and the flag
 * blocks further taps until the owner calls stopRefresh or stopLoadMore, which clear the flag and
 * restore the idle text. Once setRefreshTime supplies a time, the header text shows it.
 */
package com.velverix.zhuji.xlist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带刷新头和加载更多尾的ListView
 * 头部显示上次刷新时间，点击头部刷新；点击尾部"加载更多"加载下一页
 */
public class XListView extends ListView {

    private TextView headerView;
    private TextView footerView;
    /**
     * Null until setXListViewListener is called; both taps check it.
     */
    private PullListener listener;
    private boolean enablePullRefresh = true;
    private boolean enablePullLoad = true;
    private boolean refreshing = false;
    private boolean loading = false;
    private String refreshTime;

    public XListView(Context context) {
        super(context);
        initView(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // 12dp converted to pixels, for example 36 px at density 3.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);

        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setPadding(padding, padding, padding, padding);
        headerView.setText("点击刷新");
        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while disabled, while a refresh is running, or before a listener is set
                // changes nothing, so the flag is not left stuck.
                if (enablePullRefresh && !refreshing && listener != null) {
                    refreshing = true;
                    headerView.setText("正在刷新...");
                    listener.onRefresh();
                }
            }
        });
        // Added as not selectable, so it is not clickable as a list item and its own click
        // listener handles taps; it still shifts adapter positions by one in item click callbacks.
        addHeaderView(headerView, null, false);

        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(padding, padding, padding, padding);
        footerView.setText("加载更多");
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer has its own flag, so a load can run at the same time as a refresh.
                if (enablePullLoad && !loading && listener != null) {
                    loading = true;
                    footerView.setText("正在加载...");
                    listener.onLoadMore();
                }
            }
        });
        addFooterView(footerView, null, false);
    }

    public void setXListViewListener(PullListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // INVISIBLE rather than GONE keeps the header's space in the list; the flag, not the
        // visibility, is what blocks taps.
        headerView.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        footerView.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    /**
     * Must follow each onRefresh, or every later header tap is ignored.
     */
    public void stopRefresh() {
        refreshing = false;
        showHeaderText();
    }

    /**
     * Must follow each onLoadMore, or every later footer tap is ignored.
     */
    public void stopLoadMore() {
        loading = false;
        footerView.setText("加载更多");
    }

    public void setRefreshTime(String time) {
        // Stored for later refreshes too, since stopRefresh redraws the header through
        // showHeaderText.
        refreshTime = time;
        showHeaderText();
    }

    private void showHeaderText() {
        if (refreshTime == null) {
            headerView.setText("点击刷新");
        } else {
            // For example, the time "10:30" is appended after the label; before any time is set,
            // only the plain label shows.
            headerView.setText("点击刷新  最后更新：" + refreshTime);
        }
    }

    public interface PullListener {
        void onRefresh();

        void onLoadMore();
    }
}
