package com.taldania.finance.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The home banner turns its pages by itself, back to the first after the last, and reports each
 * turn (which moves the banner's dots).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdHorizonScrollLayoutTest {

    @Test
    public void autoScrollTurnsPagesCircularlyUntilStopped() {
        Application app = RuntimeEnvironment.getApplication();
        AdHorizonScrollLayout banner = new AdHorizonScrollLayout(app);
        final List<Integer> pages = new ArrayList<>();
        banner.setAutoCircle(true);
        banner.setOnTouchScrollListener(new AdHorizonScrollLayout.OnTouchScrollListener() {
            @Override
            public void onScrollPosition(int position, int page) {
            }

            @Override
            public void onPageChanged(int page) {
                pages.add(page);
            }

            @Override
            public void onTouchScroll(View view, float xMovement, float yMovement) {
            }
        });
        for (int i = 0; i < 3; i++) {
            banner.addView(new View(app));
        }

        banner.startAutoScroll();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        }
        assertEquals("[1, 2, 0]", pages.toString());

        banner.stopAutoScroll();
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals(3, pages.size());
    }
}
