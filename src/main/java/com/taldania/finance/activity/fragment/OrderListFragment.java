/*
 * Shows the user's bills in a paged RecyclerView inside an XRefreshView, with pull-to-refresh,
 * automatic load-more, an error view with reload, and an empty-state view. Every load calls
 * BillView.loadBills(pageIndex, 15), and the result comes back to onMessage. showBills then either
 * replaces the list (when refreshing is set) or appends to it. pageIndex and refreshing are the
 * shared state: pull-to-refresh, the reload button and a successful repayment result reset the
 * page to 0 and set refreshing, while load-more increments the page. Tapping a bill opens its link
 * in WebActivity.
 */
package com.taldania.finance.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.taldania.finance.R;
import com.taldania.finance.account.BillView;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.activity.adapter.OrderAdapter;
import com.taldania.finance.api.user.data.BillListResult;
import com.taldania.finance.model.AmountInfo;
import com.taldania.finance.platform.util.Logger;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.utils.UiUtils;
import com.taldania.finance.view.CustomerFooterView;
import com.taldania.finance.view.CustomerHeaderView;
import com.taldania.finance.view.NoNetRefreshView;

import java.util.List;

public class OrderListFragment extends BasicFragment implements View.OnClickListener{
    private Activity activity;
    private View rootView;

    private RecyclerView recyclerView;
    private OrderAdapter adapter;
    private XRefreshView refreshView;
    private NoNetRefreshView errorView;

    /**
     * Zero-based page number; each request asks for 15 bills.
     */
    private int pageIndex = 0;
    /**
     * When true, the next non-empty page replaces the adapter contents instead of being appended.
     * showBills clears it, and so does either failure path.
     */
    private boolean refreshing = false;

    private BillView billApi;

    private void findViews() {
        errorView = (NoNetRefreshView) rootView.findViewById(R.id.load_error_view);
        errorView.findViewById(R.id.click_to_reload).setOnClickListener(this);
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView)rootView.findViewById(R.id.header_title)).setText(R.string.bill_list_title_1);
        rootView.findViewById(R.id.tv_bill_borrow_money).setOnClickListener(this);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.order_list_recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Each item gets bottom spacing equal to the divider_height dimension, through
        // SpacingDecoration.
        int height = activity.getResources().getDimensionPixelSize(R.dimen.divider_height);
        recyclerView.addItemDecoration(new SpacingDecoration(height));
        refreshView = (XRefreshView) rootView.findViewById(R.id.order_list_xrefreshview);
        refreshView.setPinnedTime(1500);
        refreshView.setMoveForHorizontal(true);
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setAutoLoadMore(true);
        refreshView.setPinnedContent(true);
        refreshView.setCustomHeaderView(new CustomerHeaderView(activity));
        // Both callbacks delay their request by 2000 ms through a Handler created on the calling
        // thread. Refresh also calls setLoadComplete(false), so load-more works again after a
        // previous empty page marked the list as complete.
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        refreshing = true;
                        refreshView.setLoadComplete(false);
                        pageIndex = 0;
                        billApi.loadBills(pageIndex, 15);
                    }
                }, 2000L);
            }

            @Override
            public void onLoadMore(boolean b) {
                Logger.debug(tag, "onLoadMore>>>>" + b);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The page is incremented before the request, so the first load-more after
                        // page 0 asks for page 1.
                        ++pageIndex;
                        billApi.loadBills(pageIndex, 15);
                    }
                }, 2000L);
            }
        });
    }

    private void initAdapter() {
        adapter = new OrderAdapter(activity);
        adapter.setOnOrderClickListener(itemClickListener);
        adapter.setCustomLoadMoreView(new CustomerFooterView(activity));
        recyclerView.setAdapter(adapter);
    }

    /**
     * At creation pageIndex is 0 and refreshing is false, so the first page is appended to the
     * empty adapter.
     */
    void loadFirstPage() {
        showDialogRes(R.string.base_dialog_text_loading);
        billApi.loadBills(pageIndex, 15);
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // A non-200 result shows the server message, ends any refresh or load-more and stops the
        // error view's loading before returning.
        if (msg.what == 536870933) {
            BillListResult billListResult = (BillListResult)msg.obj;
            if (200 != billListResult.retcode) {
                showDialog(billListResult.msg);
                refreshing = false;
                refreshView.stopRefresh();
                refreshView.stopLoadMore();
                errorView.stopLoading();
                return;
            }

            showBills(billListResult.billInfoList);
            errorView.setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
        } else if (msg.what == 536870934) {
            refreshing = false;
            refreshView.stopRefresh();
            refreshView.stopLoadMore();
            showToastResource(R.string.base_server_error_tip);
        }else if (msg.what == 1000007) {
            errorView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
        }
        // Reached by every path except the early return above, so the reload spinner stops after
        // each message.
        errorView.stopLoading();
    }

    /**
     * A null or empty page marks loading as complete, which stops further load-more until a
     * refresh. For example, page 0 returning 15 bills with refreshing false appends them and stops
     * load-more; a following empty page then sets load complete.
     */
    void showBills(List<AmountInfo> data) {
        if (null != data && data.size() > 0) {
            if (refreshing) {
                refreshing = false;
                adapter.clearOrders();
                adapter.addOrders(data);
                refreshView.stopRefresh();
            } else {
                adapter.addOrders(data);
                refreshView.stopLoadMore();
            }
        }else {
            refreshView.setLoadComplete(true);
        }
        // The empty state depends on the adapter's total size, not on this page. An empty later
        // page therefore keeps the existing list visible.
        if (adapter.getOrders().size() == 0) {
            rootView.findViewById(R.id.ll_not_data_wrap).setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.ll_not_data_wrap).setVisibility(View.GONE);
            refreshView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBack() {
        activity.finish();
    }

    @Override
    protected void initViews() {
        billApi = ServiceRegistry.get(BillView.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 200 with a true "isRepayment" extra triggers a full reload from page
        // 0, behind the loading dialog.
        if (requestCode == 200 && data != null) {
            boolean isSuccess = data.getBooleanExtra("isRepayment", false);
            if (isSuccess) {
                refreshing = true;
                pageIndex = 0;
                showDialogRes(R.string.base_dialog_text_loading);
                billApi.loadBills(pageIndex, 15);
            }
        }
    }

    private OrderAdapter.OnOrderClickListener itemClickListener = new OrderAdapter.OnOrderClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Opens the bill's page (description) in WebActivity under a fixed bill-list title, not the
            // item's own title.
            AmountInfo order = adapter.getOrders().get(position);
            int repayment = order.status;
            String title = order.title;
            String linkurl = order.description;
            Bundle bundle = new Bundle();
            bundle.putString("url", linkurl);
            bundle.putString("title", activity.getString(R.string.bill_list_title));
            UiUtils.startActivitySafely(activity, WebActivity.class, bundle, false);
            // The tap is recorded together with the opened link.
            recordEvent("AE00050", linkurl);
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_back:
                activity.finish();
                recordAction("AE00049");
                break;
            case R.id.click_to_reload:
                // Reload starts the error view's spinner and loads page 0 as a refresh. onMessage
                // stops the spinner and decides which view to show.
                errorView.startLoading();
                refreshing = true;
                pageIndex = 0;
                billApi.loadBills(pageIndex, 15);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and loaded once. On later calls the cached view is detached from
        // its old parent so it can be returned again.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_order_list, null);
            findViews();
            initAdapter();
            loadFirstPage();
        } else {
            ViewGroup group = (ViewGroup) rootView.getParent();
            if (group != null) {
                group.removeView(rootView);
            }
        }
        return rootView;
    }

    /**
     * Adds the given pixel spacing below every item, including the last one.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = spacing;
        }
    }
}
