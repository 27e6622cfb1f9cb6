package com.andview.refreshview.callback;

import com.andview.refreshview.XRefreshView;

/**
 * Replacement for the pull-to-refresh library (com.andview.refreshview): what a custom load-more
 * footer (BaseRecyclerAdapter.setCustomLoadMoreView) is told by XRefreshView.
 */
public interface IFooterCallBack {
    /** The list reached its end while auto load-more is off; the footer may call startLoadMore. */
    void callWhenNotAutoLoadMore(XRefreshView xRefreshView);

    void onStateReady();

    void onStateRefreshing();

    void onStateFinish(boolean hideFooter);

    /** Nothing more to load. */
    void onStateComplete();

    void show(boolean show);
}
