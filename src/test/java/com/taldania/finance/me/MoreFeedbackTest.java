package com.taldania.finance.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;

import com.taldania.finance.AppDriver;
import com.taldania.finance.R;
import com.taldania.finance.activity.MainActivity;
import com.taldania.finance.activity.VerifyActivity;
import com.taldania.finance.user.ApiUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** More (about) from the Me tab: the version check, and feedback sent. */
@RunWith(RobolectricTestRunner.class)
public class MoreFeedbackTest {

    private MeSession session;
    private VerifyActivity more;

    @Before
    public void openMore() throws Exception {
        session = new MeSession().login();
        final MainActivity main = session.openMain();
        main.onTabSelected(4);
        assertTrue(session.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.me_fragment_about) != null;
            }
        }));
        main.findViewById(R.id.me_fragment_about).performClick();
        more = session.app.next(VerifyActivity.class);
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void versionCheckOffersTheNewVersion() {
        more.findViewById(R.id.item_about_sina_if).performClick();
        assertTrue(AppDriver.nextStarted().getStringExtra("url").endsWith("?version=V1.0"));
        session.app.server.publishVersion(999, "9.9.9", "修复了若干问题", false, new byte[]{1});
        more.findViewById(R.id.more_item_version).performClick();
        assertTrue(session.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing()
                        && MeSession.texts(dialog.getWindow().getDecorView()).contains("修复了若干问题");
            }
        }));
    }

    @Test
    public void feedbackWithoutATypeIsNotSent() {
        more.findViewById(R.id.item_feed_bank).performClick();
        VerifyActivity feedback = session.app.next(VerifyActivity.class);
        ((EditText) feedback.findViewById(R.id.et_more_feed_back)).setText("还款页面打不开");
        feedback.findViewById(R.id.tv_more_feed_back).performClick();
        assertTrue(MeSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(feedback.getString(R.string.more_feed_back_type)));
        assertTrue(session.app.settled());
        assertTrue(session.app.server.received(ApiUrls.FEEDBACK).isEmpty());
    }

    @Test
    public void feedbackSent() {
        more.findViewById(R.id.item_feed_bank).performClick();
        final VerifyActivity feedback = session.app.next(VerifyActivity.class);
        feedback.findViewById(R.id.tv_feed_back_type).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.picker_ok).performClick();
        ((EditText) feedback.findViewById(R.id.et_more_feed_back)).setText("还款页面打不开");
        feedback.findViewById(R.id.tv_more_feed_back).performClick();
        assertTrue(session.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feedback.isFinishing();
            }
        }));
        List<Map<String, String>> sent = session.app.server.received(ApiUrls.FEEDBACK);
        assertEquals(1, sent.size());
        assertEquals("还款页面打不开", sent.get(0).get("content"));
    }
}
