package com.taldania.finance.profile;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.taldania.finance.AppDriver;
import com.taldania.finance.activity.VerifyActivity;
import com.taldania.finance.user.ApiUrls;
import com.taldania.finance.user.UserContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

/** The loan progress (VerifyActivity type 22, as the under-review page opens it) lists the stand-in's steps. */
@RunWith(RobolectricTestRunner.class)
public class ProgressTest {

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
    public void showsTheSubmittedApplication() throws Exception {
        user.stepsDone().post(ApiUrls.SUBMIT_APPLY, "token=" + URLEncoder.encode(UserContext.token, "UTF-8"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class)
                .putExtra("FRAGMNET_TYPE", 22).putExtra("title", "审核中");
        final VerifyActivity page = Robolectric.buildActivity(VerifyActivity.class, intent).setup().get();
        assertTrue(AppDriver.visibleTexts(page).toString(), user.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppDriver.visibleTexts(page).contains("申请已提交，等待审核");
            }
        }));
    }
}
