package kankan.wheel.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewTest {

    private final List<String> items = Arrays.asList("a", "b", "c", "d", "e", "f");

    private WheelView wheelWith(final List<String> events) {
        WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
        wheel.setVisibleItems(5);
        wheel.setViewAdapter(new AbstractWheelTextAdapter(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, android.R.id.text1, 0, 16, 16) {
            @Override
            public int getItemsCount() {
                return items.size();
            }

            @Override
            protected CharSequence getItemText(int index) {
                return items.get(index);
            }
        });
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                events.add("changed " + oldValue + "->" + newValue);
            }
        });
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView w) {
                events.add("started");
            }

            @Override
            public void onScrollingFinished(WheelView w) {
                events.add("finished at " + w.getCurrentItem());
            }
        });
        return wheel;
    }

    @Test
    public void setCurrentItemTellsOnlyRealChangesAndShowsRowsAroundIt() {
        List<String> events = new ArrayList<>();
        WheelView wheel = wheelWith(events);

        wheel.setCurrentItem(0);
        wheel.setCurrentItem(3);
        wheel.setCurrentItem(6);
        wheel.setCurrentItem(-1);

        assertEquals(Arrays.asList("changed 0->3"), events);
        assertEquals(3, wheel.getCurrentItem());
        assertEquals("d", ((TextView) wheel.getChildAt(2)).getText().toString());
        assertEquals("f", ((TextView) wheel.getChildAt(4)).getText().toString());
    }

    @Test
    public void dragMovesCurrentItemByRowsBetweenStartAndFinish() {
        List<String> events = new ArrayList<>();
        WheelView wheel = wheelWith(events);
        wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        wheel.layout(0, 0, 200, 500);

        touch(wheel, MotionEvent.ACTION_DOWN, 400);
        touch(wheel, MotionEvent.ACTION_MOVE, 190);
        touch(wheel, MotionEvent.ACTION_UP, 190);

        // Rows are 100 high: dragging up 210 brings two later items to the middle.
        assertEquals(Arrays.asList("started", "changed 0->2", "finished at 2"), events);
    }

    private void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }
}
