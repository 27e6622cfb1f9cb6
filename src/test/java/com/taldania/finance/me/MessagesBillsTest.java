package com.taldania.finance.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.taldania.finance.AppDriver;
import com.taldania.finance.R;
import com.taldania.finance.activity.MainActivity;
import com.taldania.finance.activity.MessageActivity;
import com.taldania.finance.activity.OrderActivity;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.user.ApiUrls;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The message centre and the bills. */
@RunWith(RobolectricTestRunner.class)
public class MessagesBillsTest {

    private MeSession session;

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void messagesListedRefreshedLoadedFurtherAndOpened() throws Exception {
        session = new MeSession().login();
        MainActivity main = session.openMain();
        main.findViewById(R.id.tv_title_right).performClick();
        final MessageActivity messages = session.app.next(MessageActivity.class);
        final RecyclerView list = (RecyclerView) messages.findViewById(R.id.recycler_view);
        assertTrue(session.until(rows(list, 1)));
        assertTrue(AppDriver.visibleTexts(messages).contains("注册成功"));

        final TextView title = (TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_msg_title);
        final int read = messages.getResources().getColor(R.color.gray_general_title);
        assertTrue(title.getCurrentTextColor() != read);
        // pulled down: the list comes again, now read at the stand-in
        ((XRefreshView) messages.findViewById(R.id.xrefreshview_msg)).startRefresh();
        assertTrue(session.until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                rows(list, 1).call();
                return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_msg_title))
                        .getCurrentTextColor() == read;
            }
        }));
        // scrolled to the end: the next page is empty, so all is loaded
        ((XRefreshView) messages.findViewById(R.id.xrefreshview_msg)).startLoadMore();
        final String complete = messages.getString(R.string.refresh_footer_complete);
        assertTrue(session.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                return AppDriver.visibleTexts(messages).contains(complete);
            }
        }));
        assertTrue(rows(list, 1).call());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_msg_item_wrap).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("url").startsWith(session.app.server.url() + "h5/msg/"));
    }

    @Test
    public void billsListedAndOneOpenedOnItsPage() throws Exception {
        session = new MeSession().login().repaying();
        final MainActivity main = session.openMain();
        main.onTabSelected(4);
        assertTrue(session.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.me_fragment_bill) != null;
            }
        }));
        main.findViewById(R.id.me_fragment_bill).performClick();
        OrderActivity bills = session.app.next(OrderActivity.class);
        final RecyclerView list = (RecyclerView) bills.findViewById(R.id.order_list_recycler_view);
        assertTrue(session.until(rows(list, 3)));
        assertEquals(3, java.util.Collections.frequency(AppDriver.visibleTexts(bills), "待还款"));
        assertEquals(3, AppDriver.visibleTexts(bills).stream().filter(t -> t.endsWith("借(共3期)")).count());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(bills).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), opened.getComponent().getClassName());
        WebActivity page = Robolectric.buildActivity(WebActivity.class, opened).create().get();
        String loaded = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(session.app.server.url() + "h5/bill/"));
    }

    private static Callable<Boolean> rows(final RecyclerView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 4000);
                // the rows and the load-more footer after them
                return list.getAdapter().getItemCount() == count + 1 && list.findViewHolderForAdapterPosition(count - 1) != null;
            }
        };
    }
}
