package com.taldania.finance.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.andview.refreshview.callback.IHeaderCallBack;
import com.taldania.finance.R;

/**
 * 列表下拉刷新的头部: a hint line that follows the pull (pull, release, refreshing, done) with a
 * spinner while refreshing.
 */
public class CustomerHeaderView extends LinearLayout implements IHeaderCallBack {

    private ProgressBar progressBar;
    private TextView hintView;

    public CustomerHeaderView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.customer_header_view, this);
        progressBar = (ProgressBar) findViewById(R.id.pb_header_refreshing);
        hintView = (TextView) findViewById(R.id.tv_header_hint);
    }

    private void showState(boolean refreshing, int hintRes) {
        progressBar.setVisibility(refreshing ? View.VISIBLE : View.GONE);
        hintView.setText(hintRes);
    }

    @Override
    public void onStateNormal() {
        showState(false, R.string.refresh_header_normal);
    }

    @Override
    public void onStateReady() {
        showState(false, R.string.refresh_header_ready);
    }

    @Override
    public void onStateRefreshing() {
        showState(true, R.string.refresh_header_refreshing);
    }

    @Override
    public void onStateFinish(boolean success) {
        showState(false, success ? R.string.refresh_header_success : R.string.refresh_header_fail);
    }

    @Override
    public void onHeaderMove(double headerMovePercent, int offsetY, int deltaY) {
        // The hint changes with the state callbacks only.
    }

    @Override
    public void setRefreshTime(long lastRefreshTime) {
        // No refresh time is shown.
    }

    @Override
    public void hide() {
        // Invisible rather than gone, so the header keeps its height for the next pull.
        setVisibility(View.INVISIBLE);
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public int getHeaderHeight() {
        return getMeasuredHeight();
    }
}
