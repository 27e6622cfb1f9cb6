package com.taldania.finance.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.taldania.finance.R;
import com.taldania.finance.activity.ArchivesActivity;
import com.taldania.finance.activity.MainActivity;
import com.taldania.finance.activity.fragment.home.UnderReviewFragment;
import com.taldania.finance.dao.GpsStatusRecord;
import com.taldania.finance.user.UserContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.Callable;

/** The checklist (type 14): the application submitted once every step is done, and the home page then shows the review. */
@RunWith(RobolectricTestRunner.class)
public class ChecklistTest {

    private ProfileUser user;

    @Before
    public void setUp() throws Exception {
        user = new ProfileUser();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    @Test
    public void submitsApplicationAndHomeShowsReview() throws Exception {
        user.stepsDone();
        ProfileUser.submitChecklist(user.openStep(14), user.app);
        assertEquals("APPROVALING", user.app.server.status(ProfileUser.MOBILE));

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(user.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                    if (f instanceof UnderReviewFragment && f.isVisible()) {
                        return true;
                    }
                }
                return false;
            }
        }));
    }

    @Test
    public void submitsWithoutAnAuthorisationToSign() throws Exception {
        user.app.server.withoutAuthorisation();
        user.stepsDone();
        GpsStatusRecord.setUpload(UserContext.getUser().getAccountId()); // the location was sent before
        final ArchivesActivity page = user.openStep(14);
        assertTrue(user.until(() -> Integer.valueOf(1).equals(page.findViewById(R.id.rl_video_item).getTag())));
        ProfileUser.click(page.findViewById(R.id.ll_archive_agree_checkbox));
        ProfileUser.click(page.findViewById(R.id.archive_loan_commit));
        assertTrue(user.until(page::isFinishing));
        assertEquals("APPROVALING", user.app.server.status(ProfileUser.MOBILE));
    }

    @Test
    public void namesTheFirstUnfinishedStepThenAsksForTheAgreement() throws Exception {
        ArchivesActivity page = user.openStep(14);
        ProfileUser.click(page.findViewById(R.id.archive_loan_commit));
        assertTrue(user.toasted("身份信息未完成"));
        user.stepsDone();
        page = user.openStep(14);
        user.idle();
        ProfileUser.click(page.findViewById(R.id.archive_loan_commit));
        assertTrue(user.toasted(ProfileUser.text(R.string.template_fragment_accept_the_agreement_hint)));
    }
}
