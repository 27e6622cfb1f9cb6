package com.andview.refreshview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XRefreshViewTest {

    private final List<String> calls = new ArrayList<>();
    private RecyclerView list;

    private XRefreshView refreshViewWithList() {
        Context context = RuntimeEnvironment.getApplication();
        XRefreshView refreshView = new XRefreshView(context);
        list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new BaseRecyclerAdapter() {
            @Override
            public int getAdapterItemCount() {
                return 30;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return getViewHolder(row);
            }

            @Override
            public RecyclerView.ViewHolder getViewHolder(View view) {
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean isItem) {
            }
        });
        refreshView.addView(list);
        View header = new FrameLayout(context);
        header.setMinimumHeight(100);
        refreshView.setCustomHeaderView(header);
        refreshView.setPullLoadEnable(true);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                calls.add("load more");
            }
        });
        refreshView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        refreshView.layout(0, 0, 300, 500);
        return refreshView;
    }

    @Test
    public void pullingPastHeaderRefreshesOnceUntilStopped() {
        XRefreshView refreshView = refreshViewWithList();

        touch(refreshView, MotionEvent.ACTION_DOWN, 10);
        touch(refreshView, MotionEvent.ACTION_MOVE, 300);
        touch(refreshView, MotionEvent.ACTION_MOVE, 400);
        touch(refreshView, MotionEvent.ACTION_UP, 400);
        assertEquals(Arrays.asList("refresh"), calls);
        refreshView.startRefresh();
        assertEquals(Arrays.asList("refresh"), calls);

        refreshView.stopRefresh();
        refreshView.startRefresh();
        assertEquals(Arrays.asList("refresh", "refresh"), calls);
    }

    @Test
    public void reachingTheEndLoadsMoreUntilLoadComplete() {
        XRefreshView refreshView = refreshViewWithList();

        list.scrollBy(0, 5000);
        list.scrollBy(0, 5000);
        refreshView.stopLoadMore();
        refreshView.setLoadComplete(true);
        list.scrollBy(0, -100);
        list.scrollBy(0, 5000);

        assertEquals(Arrays.asList("load more"), calls);
    }

    private void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
