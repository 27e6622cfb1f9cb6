package com.taldania.finance.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.taldania.finance.R;
import com.taldania.finance.activity.ArchivesActivity;
import com.taldania.finance.view.CameraSurfaceVideoPreview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** The video step (type 16): the guided video recorded (type 17), uploaded and submitted to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    private ProfileUser user;
    private ArchivesActivity page;

    @Before
    public void setUp() throws Exception {
        user = new ProfileUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // the phone: a back and a front camera, the back one's 480p profile, and media of two seconds
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = facing;
            ShadowCamera.addCameraInfo(facing, camera);
        }
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                15, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 640, 480, 3, 96000, 44100, 1));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        page = user.openStep(16);
    }

    @After
    public void tearDown() {
        user.stop();
    }

    @Test
    public void recordsUploadsAndSubmitsTheVideo() throws Exception {
        ProfileUser.click(page.findViewById(R.id.tv_submit));
        assertTrue(user.toasted(ProfileUser.text(R.string.video_fragment_video_null)));

        ProfileUser.click(page.findViewById(R.id.tv_video_fragment_take));
        Intent open = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(17, open.getIntExtra("FRAGMNET_TYPE", 0));
        ArchivesActivity recorder = Robolectric.buildActivity(ArchivesActivity.class, open).setup().get();
        CameraSurfaceVideoPreview preview = showPreview(recorder);
        elapse(6); // the voice prompt and the start button's countdown
        ProfileUser.click(recorder.findViewById(R.id.btn_videocapture_start));
        ProfileUser.click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_promptly_read));
        elapse(3); // 3, 2, 1
        FileOutputStream out = new FileOutputStream(preview.getVideoPath()); // what the recorder writes
        out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        out.close();
        elapse(14); // the essay read aloud, one highlighted character after another, ends the recording
        elapse(3); // the recording plays back
        ProfileUser.click(recorder.findViewById(R.id.btn_videocapture_done));
        assertTrue(recorder.isFinishing());
        shadowOf(page).receiveResult(open, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());

        ProfileUser.click(page.findViewById(R.id.tv_submit));
        assertTrue(user.toasted(ProfileUser.text(R.string.video_fragment_video_success)));
        assertTrue(page.isFinishing());
    }

    @Test
    public void theVoicePromptsHighlightStopsAfterTheLastCharacter() {
        ProfileUser.click(page.findViewById(R.id.tv_video_fragment_take));
        Intent open = shadowOf(page).getNextStartedActivityForResult().intent;
        showPreview(Robolectric.buildActivity(ArchivesActivity.class, open).setup().get());
        int cells = ProfileUser.text(R.string.video_taken_model_essay).length();
        // the voice's 2.8 s lead, then one character every 260 ms, and two ticks more
        shadowOf(Looper.getMainLooper()).idleFor(2800 + (cells + 2) * 260, TimeUnit.MILLISECONDS);
        assertTrue("the highlight still ticks past the last character",
                user.until(() -> Duration.ZERO.equals(shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime())));
    }

    /** The recorder's camera preview, its surface shown by the window. */
    private static CameraSurfaceVideoPreview showPreview(ArchivesActivity recorder) {
        CameraSurfaceVideoPreview preview = (CameraSurfaceVideoPreview) ((FrameLayout) recorder.findViewById(R.id.surfaceView)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) preview).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface); // the window shows the preview
        }
        return preview;
    }

    private static void elapse(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
    }
}
