package com.taldania.finance.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A horizontal pager for banners: each child fills the layout, a drag or fling turns the page,
 * and startAutoScroll turns to the next page every few seconds (after the last page back to the
 * first when auto circle is on). Each page change is reported to onPageChanged.
 */
public class AdHorizonScrollLayout extends ViewGroup {
    private static final long AUTO_SCROLL_INTERVAL = 3000L;

    /** True while a page-turn animation runs. */
    public boolean isScrolling;

    private final Scroller scroller;
    private final int touchSlop;
    private VelocityTracker velocityTracker;
    private OnTouchScrollListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean enableOverScroll = true;
    private boolean lockAllWhenTouch;
    private boolean autoCircle;
    private boolean autoScrolling;
    private float scrollSlop = 1f;
    private int snapVelocity = 600;
    private int duration = 500;
    private int curPage;
    private float downX, downY, lastX;
    private boolean dragging;

    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (!autoScrolling) {
                return;
            }
            if (!dragging && getChildCount() > 1) {
                if (curPage < getChildCount() - 1) {
                    snapToPage(curPage + 1);
                } else if (autoCircle) {
                    snapToPage(0);
                }
            }
            handler.postDelayed(this, AUTO_SCROLL_INTERVAL);
        }
    };

    public interface OnTouchScrollListener {
        /** during a scroll: the scroll offset and the current page */
        void onScrollPosition(int position, int page);

        void onPageChanged(int page);

        /** during a drag: the movement since the last event */
        void onTouchScroll(View view, float xMovement, float yMovement);
    }

    public AdHorizonScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnTouchScrollListener(OnTouchScrollListener listener) {
        this.listener = listener;
    }

    public void setEnableOverScroll(boolean enableOverScroll) {
        this.enableOverScroll = enableOverScroll;
    }

    /** Keeps the parents from taking the touch once a drag has started here. */
    public void setLockAllWhenTouch(boolean lockAllWhenTouch) {
        this.lockAllWhenTouch = lockAllWhenTouch;
    }

    /** A drag is taken as horizontal when its x movement exceeds scrollSlop times its y movement. */
    public void setScrollSlop(float scrollSlop) {
        this.scrollSlop = scrollSlop;
    }

    public void setAutoCircle(boolean autoCircle) {
        this.autoCircle = autoCircle;
    }

    /** The fling speed (pixels per second) that turns the page whatever the drag distance. */
    public void setSNAP_VELOCITY(int snapVelocity) {
        this.snapVelocity = snapVelocity;
    }

    /** The page-turn animation time in milliseconds. */
    public void setDURATION(int duration) {
        this.duration = duration;
    }

    public void startAutoScroll() {
        handler.removeCallbacks(autoScrollTask);
        autoScrolling = true;
        handler.postDelayed(autoScrollTask, AUTO_SCROLL_INTERVAL);
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacks(autoScrollTask);
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        curPage = 0;
        scrollTo(0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        if (changed) {
            scrollTo(curPage * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                dragging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - downX);
                float dy = Math.abs(event.getY() - downY);
                if (dx > touchSlop && dx > dy * scrollSlop) {
                    startDrag();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    private void startDrag() {
        dragging = true;
        if (lockAllWhenTouch && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                downX = lastX = x;
                downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(x - downX) > touchSlop) {
                    startDrag();
                }
                if (dragging) {
                    int delta = (int) (lastX - x);
                    int target = getScrollX() + delta;
                    int max = Math.max(0, (getChildCount() - 1) * getWidth());
                    if (!enableOverScroll) {
                        target = Math.max(0, Math.min(target, max));
                    }
                    scrollTo(target, 0);
                    if (listener != null) {
                        listener.onTouchScroll(this, x - lastX, 0);
                    }
                }
                lastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity();
                    if (velocity > snapVelocity && curPage > 0) {
                        snapToPage(curPage - 1);
                    } else if (velocity < -snapVelocity && curPage < getChildCount() - 1) {
                        snapToPage(curPage + 1);
                    } else {
                        snapToPage(getWidth() == 0 ? curPage : (getScrollX() + getWidth() / 2) / getWidth());
                    }
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    /** Scrolls to the page (clamped to the pages there are) and reports it. */
    private void snapToPage(int page) {
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        int dx = page * getWidth() - getScrollX();
        scroller.startScroll(getScrollX(), 0, dx, 0, duration);
        isScrolling = true;
        invalidate();
        if (page != curPage) {
            curPage = page;
            if (listener != null) {
                listener.onPageChanged(page);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            if (listener != null) {
                listener.onScrollPosition(getScrollX(), curPage);
            }
            postInvalidate();
        } else {
            isScrolling = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(autoScrollTask);
        super.onDetachedFromWindow();
    }
}
