package com.taldania.finance.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.andview.refreshview.callback.IFooterCallBack;
import com.taldania.finance.R;

/**
 * 列表加载更多的底部: a hint line after the last item (load more, loading, nothing more) with a
 * spinner while loading.
 */
public class CustomerFooterView extends LinearLayout implements IFooterCallBack {

    private ProgressBar progressBar;
    private TextView hintView;

    public CustomerFooterView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.customer_footer_view, this);
        // As the list's last row it spans the list's width.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        progressBar = (ProgressBar) findViewById(R.id.pb_footer_loading);
        hintView = (TextView) findViewById(R.id.tv_footer_hint);
    }

    private void showState(boolean loading, int hintRes) {
        setOnClickListener(null);
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        hintView.setText(hintRes);
    }

    @Override
    public void callWhenNotAutoLoadMore(final XRefreshView xRefreshView) {
        showState(false, R.string.refresh_footer_click);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                xRefreshView.startLoadMore();
            }
        });
    }

    @Override
    public void onStateReady() {
        show(true);
        showState(false, R.string.refresh_footer_normal);
    }

    @Override
    public void onStateRefreshing() {
        show(true);
        showState(true, R.string.refresh_footer_loading);
    }

    @Override
    public void onStateFinish(boolean hideFooter) {
        showState(false, R.string.refresh_footer_normal);
        show(!hideFooter);
    }

    @Override
    public void onStateComplete() {
        show(true);
        showState(false, R.string.refresh_footer_complete);
    }

    @Override
    public void show(boolean show) {
        setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
