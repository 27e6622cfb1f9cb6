package com.andview.refreshview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.andview.refreshview.callback.IFooterCallBack;
import com.andview.refreshview.callback.IHeaderCallBack;
import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;

/**
 * Replacement for the pull-to-refresh library (com.andview.refreshview): wraps one content view
 * (a RecyclerView in this app). Pulling the content down from its top past the header's height
 * and letting go starts a refresh; scrolling a RecyclerView to its end starts a load-more. The
 * listener is called for each, and stopRefresh/stopLoadMore end them. setLoadComplete(true) stops
 * further load-more until the next refresh.
 */
public class XRefreshView extends FrameLayout {

    /** Told when a refresh or a load-more starts. */
    public static class SimpleXRefreshListener {
        public void onRefresh() {
        }

        public void onLoadMore(boolean isSilence) {
        }
    }

    private SimpleXRefreshListener listener;
    private View header;
    private RecyclerView hookedList;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean autoLoadMore = true;
    private boolean pinnedContent;
    private boolean moveForHorizontal;
    private int pinnedTime;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean loadComplete;
    private boolean pulling;
    private boolean ready;
    private int offset;
    private float downX;
    private float downY;
    private final int touchSlop;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setXRefreshViewListener(SimpleXRefreshListener listener) {
        this.listener = listener;
        hookList();
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        IFooterCallBack footer = footer();
        if (footer != null) {
            footer.show(enable);
        }
        hookList();
    }

    public void setAutoLoadMore(boolean autoLoadMore) {
        this.autoLoadMore = autoLoadMore;
    }

    /** With pinned content only the header moves while pulled; else the content moves with it. */
    public void setPinnedContent(boolean pinned) {
        pinnedContent = pinned;
    }

    /** With this set, a drag that is more sideways than down is left to the content. */
    public void setMoveForHorizontal(boolean moveForHorizontal) {
        this.moveForHorizontal = moveForHorizontal;
    }

    /** How long the finished header stays shown after stopRefresh, in milliseconds. */
    public void setPinnedTime(int pinnedTime) {
        this.pinnedTime = pinnedTime;
    }

    public void setCustomHeaderView(View headerView) {
        if (header != null) {
            removeView(header);
        }
        header = headerView;
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        applyOffset();
    }

    public void startRefresh() {
        if (refreshing || !pullRefreshEnable) {
            return;
        }
        refreshing = true;
        // A refresh starts the list over, so more pages may follow again.
        loadComplete = false;
        offset = headerHeight();
        applyOffset();
        IHeaderCallBack callBack = headerCallBack();
        if (callBack != null) {
            callBack.show();
            callBack.onStateRefreshing();
        }
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        final IHeaderCallBack callBack = headerCallBack();
        if (callBack != null) {
            callBack.onStateFinish(true);
            callBack.setRefreshTime(System.currentTimeMillis());
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!refreshing) {
                    resetHeader();
                }
            }
        }, pinnedTime);
    }

    public void startLoadMore() {
        if (!pullLoadEnable || loadingMore || refreshing || loadComplete) {
            return;
        }
        loadingMore = true;
        IFooterCallBack footer = footer();
        if (footer != null) {
            footer.onStateRefreshing();
        }
        if (listener != null) {
            listener.onLoadMore(false);
        }
    }

    public void stopLoadMore() {
        if (!loadingMore) {
            return;
        }
        loadingMore = false;
        IFooterCallBack footer = footer();
        if (footer != null) {
            footer.onStateFinish(true);
        }
    }

    /** true: everything is loaded and load-more stops; false: load-more may run again. */
    public void setLoadComplete(boolean complete) {
        loadComplete = complete;
        loadingMore = false;
        IFooterCallBack footer = footer();
        if (footer != null) {
            if (complete) {
                footer.onStateComplete();
            } else {
                footer.onStateReady();
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hookList();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (moveForHorizontal && Math.abs(dx) > Math.abs(dy)) {
                    return false;
                }
                View content = content();
                pulling = pullRefreshEnable && !refreshing && header != null && dy > touchSlop
                        && (content == null || !content.canScrollVertically(-1));
                return pulling;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) {
            return super.onTouchEvent(ev);
        }
        IHeaderCallBack callBack = headerCallBack();
        int height = headerHeight();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int newOffset = Math.max(0, (int) ((ev.getY() - downY) / 2));
                int delta = newOffset - offset;
                offset = newOffset;
                applyOffset();
                boolean nowReady = height > 0 && offset >= height;
                if (callBack != null) {
                    callBack.show();
                    callBack.onHeaderMove(height > 0 ? (double) offset / height : 0, offset, delta);
                    if (nowReady != ready) {
                        if (nowReady) {
                            callBack.onStateReady();
                        } else {
                            callBack.onStateNormal();
                        }
                    }
                }
                ready = nowReady;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                if (ready) {
                    ready = false;
                    startRefresh();
                } else {
                    resetHeader();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyOffset();
    }

    private void resetHeader() {
        offset = 0;
        ready = false;
        applyOffset();
        IHeaderCallBack callBack = headerCallBack();
        if (callBack != null) {
            callBack.onStateNormal();
            callBack.hide();
        }
    }

    /** The header sits just above the top, moved down by offset; so is the content unless pinned. */
    private void applyOffset() {
        if (header != null) {
            header.setTranslationY(offset - headerHeight());
        }
        View content = content();
        if (content != null) {
            content.setTranslationY(pinnedContent ? 0 : offset);
        }
    }

    private int headerHeight() {
        if (header == null) {
            return 0;
        }
        IHeaderCallBack callBack = headerCallBack();
        int height = callBack != null ? callBack.getHeaderHeight() : 0;
        return height > 0 ? height : header.getMeasuredHeight();
    }

    private IHeaderCallBack headerCallBack() {
        return header instanceof IHeaderCallBack ? (IHeaderCallBack) header : null;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private IFooterCallBack footer() {
        View content = content();
        if (content instanceof RecyclerView
                && ((RecyclerView) content).getAdapter() instanceof BaseRecyclerAdapter) {
            View footer = ((BaseRecyclerAdapter) ((RecyclerView) content).getAdapter()).getCustomLoadMoreView();
            if (footer instanceof IFooterCallBack) {
                return (IFooterCallBack) footer;
            }
        }
        return null;
    }

    /** Watches the RecyclerView content for reaching its end. */
    private void hookList() {
        View content = content();
        if (!(content instanceof RecyclerView) || content == hookedList) {
            return;
        }
        hookedList = (RecyclerView) content;
        hookedList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    reachedEnd();
                }
            }
        });
    }

    private void reachedEnd() {
        if (autoLoadMore) {
            startLoadMore();
        } else if (pullLoadEnable && !loadComplete && footer() != null) {
            footer().callWhenNotAutoLoadMore(this);
        }
    }
}
