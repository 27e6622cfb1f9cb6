/*
 * Shows the user's message list in a pull-to-refresh RecyclerView, loading it in pages of 15
 * through the SystemView presenter and drawing each result as it arrives in onMessage.
 * onCreateView inflates the view once, wires it in setupViews and requests the first page. After
 * that, a pull down reloads page 0 and reaching the bottom requests the next page, both after a
 * delay. The refreshing flag and the page counter are shared by the refresh listener, the reload
 * button and onMessage, and together they decide whether a result replaces or extends the
 * adapter's list. Tapping a message opens its URL in WebActivity, and onResume marks that row read
 * when the user returns.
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
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.activity.adapter.MessageAdapter;
import com.taldania.finance.api.system.data.UserMsgResult;
import com.taldania.finance.presenter.system.SystemView;
import com.taldania.finance.model.MessageInfo;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.view.CustomerFooterView;
import com.taldania.finance.view.CustomerHeaderView;
import com.taldania.finance.view.NoNetRefreshView;

/**
 * 类   名：MessageListFragment
 * 类描述：消息中心
 */
public class MessageListFragment extends BasicFragment implements View.OnClickListener {
    /**
     * 页面根节点
     */
    private View rootView;
    /**
     * 页面Activity
     */
    private Activity activity;
    /**
     * 消息接口
     */
    private SystemView messagePresenter;
    /**
     * 加载失败视图
     */
    private NoNetRefreshView errorView;
    /**
     * 消息适配器
     */
    private MessageAdapter messageAdapter;
    /**
     * 刷新控件
     */
    private XRefreshView refreshView;
    /**
     * 刷新标识
     */
    private boolean refreshing = false;

    /**
     * 消息列表
     */
    private RecyclerView recyclerView;

    /* 当前页码 */
    private int page = 0;

    /* 被点击项的位置，-1表示没有 */
    private int clickedPosition = -1;

    /* 定义监听MessageAdapter项目的点击事件 */
    private MessageAdapter.OnMessageClickListener itemClickListener = new MessageAdapter.OnMessageClickListener() {
        // The position is saved before leaving so that onResume can mark this row read after the
        // user returns from WebActivity. The detail page receives the message's open URL and a
        // fixed title.
        @Override
        public void onItemClick(View view, int position) {
            /* 保存被点击的项 */
            clickedPosition = position;
            MessageInfo info = messageAdapter.getMessage(position);
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("url", info.msgopenurl);
            intent.putExtra("title", getString(R.string.msg_center_details));
            startActivity(intent);

            /*埋点*/
            recordEvent("AE00071", info.msgopenurl);
        }
    };

    /**
     * Must run after rootView is inflated and before any response is handled, because onMessage
     * and the listeners below use errorView, messageAdapter and refreshView, which are created
     * here.
     */
    private void setupViews() {
        errorView = (NoNetRefreshView) rootView.findViewById(R.id.load_error_view);
        errorView.findViewById(R.id.click_to_reload).setOnClickListener(this);
        rootView.findViewById(R.id.header_back).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.header_title)).setText(R.string.msg_center_title);
        messageAdapter = new MessageAdapter(activity);
        /* 设置点击事件监听 */
        messageAdapter.setOnMessageClickListener(itemClickListener);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // Tells RecyclerView that its own size does not depend on its items, so adapter changes do
        // not force the list itself to be re-measured.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(messageAdapter);

        // The divider dimension, converted to pixels, becomes the gap below each item through
        // ItemSpacingDecoration.
        int spaceHeight = activity.getResources().getDimensionPixelSize(R.dimen.divider_height);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(spaceHeight));


        refreshView = (XRefreshView) rootView.findViewById(R.id.xrefreshview_msg);
        refreshView.setPinnedTime(1500);
        refreshView.setMoveForHorizontal(true);
        // Both pull-down refresh and automatic load-more at the bottom are on, with the app's
        // custom header and footer views.
        refreshView.setPullRefreshEnable(true);
        refreshView.setPullLoadEnable(true);
        refreshView.setAutoLoadMore(true);
        refreshView.setPinnedContent(true);

        refreshView.setCustomHeaderView(new CustomerHeaderView(activity));

        // The load-more footer belongs to the adapter, not to the refresh view.
        messageAdapter.setCustomLoadMoreView(new CustomerFooterView(activity));
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // A new Handler posts the request 2000 ms later, so a pull always waits two
                // seconds before the request is sent.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 下拉刷新
                        refreshing = true;
                        // Setting refreshing makes onMessage clear the adapter before adding the
                        // result. Resetting load-complete lets load-more work again after an
                        // earlier empty page had turned it off.
                        refreshView.setLoadComplete(false);
                        page = 0;
                        messagePresenter.loadUserMsg("", page, 15);
                    }
                }, 2 * 1000);

            }

            @Override
            public void onLoadMore(boolean b) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 上拉加载更多
                        page++;
                        // Each load-more asks for the following 15-item page, and onMessage
                        // appends the result because refreshing is false. For example, after page
                        // 0 and two load-mores, page is 2.
                        messagePresenter.loadUserMsg("", page, 15);

                    }
                }, 2 * 1000);
            }
        });
    }


    /**
     * Shows the loading dialog and requests the current page. page is 0 on first creation, and the
     * reload button also resets it to 0 before calling this.
     */
    void loadFirstPage() {
        showDialogRes(R.string.base_dialog_text_loading);
        messagePresenter.loadUserMsg("", page, 15);
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        // This branch carries a UserMsgResult. Any retcode other than 200 shows the server message,
        // ends any refresh and stops the error view's loading before returning.
        if (msg.what == -1879048189) {
            UserMsgResult response = (UserMsgResult) msg.obj;
            if (200 != response.retcode) {
                showToast(response.msg);
                refreshing = false;
                refreshView.stopRefresh();
                errorView.stopLoading();
                return;
            }
            // A non-empty list replaces the adapter's contents after a pull refresh or a reload,
            // and is appended after the first load or a load-more.
            if (response.msgList != null && response.msgList.size() > 0) {
                if (refreshing) {
                    refreshing = false;
                    messageAdapter.clearMessages();
                    messageAdapter.addMessages(response.msgList);
                    refreshView.stopRefresh();
                } else {
                    messageAdapter.addMessages(response.msgList);
                    refreshView.stopLoadMore();
                }
            } else {
                // An empty page marks loading complete, which switches off load-more until a pull
                // refresh resets it.
                refreshView.setLoadComplete(true);
            }
            View vgMessage = rootView.findViewById(R.id.ll_not_data_wrap);
            // The no-data view takes the list's place whenever the adapter holds no messages after
            // this response, for example when the first load returns zero items.
            if (messageAdapter.getMessageCount() == 0) {
                vgMessage.setVisibility(View.VISIBLE);
                refreshView.setVisibility(View.GONE);
            } else {
                vgMessage.setVisibility(View.GONE);
                refreshView.setVisibility(View.VISIBLE);
            }
            /* 网络请求成功 */
            errorView.setVisibility(View.GONE);
        } else if (msg.what == -1879048188) {
            // This branch shows the network-error toast, ends a pull refresh and marks loading
            // complete. It leaves the visibility of the list and the error view unchanged.
            showToastResource(R.string.base_network_error);
            refreshing = false;
            refreshView.stopRefresh();
            refreshView.setLoadComplete(true);
        } else if (msg.what == 1000007) {
            // Only this branch shows the full-screen error view with its reload button, and it
            // hides the list.
            errorView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
        }
        // Runs after every branch, so the reload spinner stops whichever branch ran. The non-200
        // branch returns early and stops it itself.
        errorView.stopLoading();
    }

    @Override
    protected void initViews() {
        // Only fetches the presenter; the views are set up in onCreateView.
        messagePresenter = ServiceRegistry.get(SystemView.class);
    }


    /**
     * 设置RecyclerView项目间距
     */
    private class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public ItemSpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        /**
         * Only the bottom offset is set, so the last item also gets the gap below it.
         */
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            /* 设置每个项目底部的间隔 */
            outRect.bottom = spacing;
        }
    }

    @Override
    public void onResume() {
        // Marks the clicked row read and redraws only that row. It then clears clickedPosition, so
        // a later resume without a click changes nothing.
        super.onResume();
        /* 在onResume方法中通知Adapter数据发生变化  */
        if (clickedPosition != -1) {
            messageAdapter.markRead(clickedPosition);
            messageAdapter.notifyItemChanged(clickedPosition);
            clickedPosition = -1;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button zeroes the user's message count only when the adapter reports every
            // message read and a user is present. It then closes the host activity.
            case R.id.header_back:
                /* 消息全部已读时，将未读消息数置0 */
                if (messageAdapter.isAllRead() && UserContext.getUser() != null) {
                    UserContext.getUser().messagecount = 0;
                }
                activity.finish();
                recordAction("AE00070");
                break;
            case R.id.click_to_reload:
                /*错误页刷新*/
                errorView.startLoading();
                // Setting refreshing and page 0 makes a successful reload replace the adapter's
                // contents instead of appending to them.
                refreshing = true;
                page = 0;
                loadFirstPage();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built only once per fragment instance, so setupViews and the first load
        // run once. On later calls the kept view is detached from its old parent, because a view
        // that still has a parent cannot be added to a new container.
        if (rootView == null) {
            activity = getActivity();
            rootView = activity.getLayoutInflater().inflate(R.layout.fragment_message, null);
            setupViews();
            loadFirstPage();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        return rootView;
    }

}
