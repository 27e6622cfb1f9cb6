package com.andview.refreshview.callback;

/**
 * Replacement for the pull-to-refresh library (com.andview.refreshview): what a custom header
 * view of XRefreshView is told while it is pulled, refreshing and put back.
 */
public interface IHeaderCallBack {
    /** Pulled less than its height: releasing puts it back. */
    void onStateNormal();

    /** Pulled past its height: releasing starts a refresh. */
    void onStateReady();

    void onStateRefreshing();

    void onStateFinish(boolean success);

    void onHeaderMove(double headerMovePercent, int offsetY, int deltaY);

    void setRefreshTime(long lastRefreshTime);

    void hide();

    void show();

    int getHeaderHeight();
}
