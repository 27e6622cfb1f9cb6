package com.taldania.finance.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.MainActivity;
import com.taldania.finance.activity.fragment.tab.MeFragment;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.user.UserContext;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** The Me tab's summary and changing the avatar. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    private MeSession session;
    private MainActivity main;

    @Before
    public void openMeTab() throws Exception {
        session = new MeSession().login();
        main = session.openMain();
        main.onTabSelected(4);
        assertTrue(session.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.iv_me_icon) != null;
            }
        }));
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void summaryShowsTheMaskedMobile() {
        assertTrue(session.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView name = (TextView) main.findViewById(R.id.tv_my_user_name);
                return name != null && name.getText().toString().startsWith("138");
            }
        }));
        assertEquals("138****8000", ((TextView) main.findViewById(R.id.tv_my_user_name)).getText().toString());
        UserContext.logout(); // logged out, the tab is drawn again as on its next resume
        ((MeFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_home)).refreshUserViews();
        assertFalse(main.findViewById(R.id.tv_my_hello).isShown()); // no greeting without a user
    }

    @Test
    public void avatarTakenWithTheCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Robolectric.setupContentProvider(WebPagesTest.MediaStoreFiles.class, MediaStore.AUTHORITY);
        main.findViewById(R.id.iv_me_icon).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_take_picture).performClick();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertEquals("content", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // the camera wrote the photo to EXTRA_OUTPUT and answers with an intent that holds no uri
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent());
        assertTrue(session.app.started(UCropActivity.class)); // the crop page opens on the photo
    }

    @Test
    public void avatarPickedCroppedUploadedAndSet() throws Exception {
        main.findViewById(R.id.iv_me_icon).performClick();
        ShadowActivity shadow = shadowOf(main);
        // the popup's gallery entry
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_picker_gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());

        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(picked);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // the crop page asked for the picked image; it writes the cropped file where it was told
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertNotNull(main.getPackageManager().resolveActivity(crop.intent, 0));
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        FileOutputStream cropped = new FileOutputStream(output.getPath());
        Bitmap.createScaledBitmap(bitmap, 480, 480, false).compress(Bitmap.CompressFormat.JPEG, 90, cropped);
        cropped.close();
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));

        assertTrue(session.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return UserContext.getUser().headimgId != null && session.app.server.file(UserContext.getUser().headimgId) != null;
            }
        }));
        assertNotNull(ConfigStore.getString("user_icon_url"));
        final String id = UserContext.getUser().headimgId;
        assertTrue(session.until(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return id.equals(session.post(com.taldania.finance.user.ApiUrls.USER_INFO, "x=1")
                        .getJSONObject("data").optString("headimgid"));
            }
        }));
    }
}
