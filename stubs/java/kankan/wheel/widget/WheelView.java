package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Replacement for the wheel picker library (kankan.wheel): a vertical wheel that shows
 * visibleItems rows of its adapter centred on the current item. Dragging moves the current item
 * one row per row height; setCurrentItem moves it in code. Changing listeners hear every change of
 * the current item, scrolling listeners hear the start and end of each drag.
 */
public class WheelView extends LinearLayout {
    private AbstractWheelTextAdapter adapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private boolean scrolling;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        showItems();
    }

    /** A new adapter keeps the current item, brought within the new adapter's items. */
    public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
        adapter = viewAdapter;
        removeAllViews();
        currentItem = Math.max(0, Math.min(currentItem, itemsCount() - 1));
        showItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** An index outside the items is ignored; a change is told to the changing listeners. */
    public void setCurrentItem(int index) {
        if (index < 0 || index >= itemsCount() || index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        showItems();
        for (OnWheelChangedListener listener : new ArrayList<>(changingListeners)) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** Fills the rows, reusing the row views already shown; rows past either end stay blank. */
    private void showItems() {
        if (adapter == null) {
            return;
        }
        int first = currentItem - visibleItems / 2;
        for (int row = 0; row < visibleItems; row++) {
            View old = row < getChildCount() ? getChildAt(row) : null;
            View view = adapter.getItem(first + row, old, this);
            if (view != old) {
                if (old != null) {
                    removeViewAt(row);
                }
                addView(view, row);
            }
        }
        while (getChildCount() > visibleItems) {
            removeViewAt(getChildCount() - 1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                scrolling = true;
                for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                    listener.onScrollingStarted(this);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                int rowHeight = visibleItems > 0 ? getHeight() / visibleItems : 0;
                if (rowHeight > 0) {
                    int rows = (int) ((event.getY() - lastY) / rowHeight);
                    if (rows != 0) {
                        // Dragging down brings the earlier items into the middle.
                        int target = Math.max(0, Math.min(currentItem - rows, itemsCount() - 1));
                        setCurrentItem(target);
                        lastY += rows * rowHeight;
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
