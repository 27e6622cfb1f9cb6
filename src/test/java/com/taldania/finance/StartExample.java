package com.taldania.finance;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.taldania.finance.activity.InitActivity;
import com.taldania.finance.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/**
 * The start: the launcher as the manifest names it, on a first install, through the guide to the
 * home page. Run with `mvn -q test -Dtest=StartExample`; it prints each screen and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        AppDriver app = new AppDriver();
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            InitActivity init = Robolectric.buildActivity(InitActivity.class, launch).setup().get();
            System.out.println("screen: " + init.getClass().getSimpleName() + " " + AppDriver.visibleTexts(init));
            init.findViewById(R.id.guide_account).performClick();
            final MainActivity main = app.next(MainActivity.class);
            assertTrue(app.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return AppDriver.homePage(main) != null;
                }
            }));
            System.out.println("screen: " + main.getClass().getSimpleName() + ", home page "
                    + AppDriver.homePage(main).getClass().getSimpleName() + " " + AppDriver.visibleTexts(main));
        } finally {
            app.server.stop();
        }
    }
}
