package com.taldania.finance.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.taldania.finance.R;
import com.taldania.finance.activity.ArchivesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** C10: the video step (type 16): the recorder opened, its recording uploaded and submitted to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    private ProfileUser user;
    private ArchivesActivity page;

    @Before
    public void setUp() throws Exception {
        user = new ProfileUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        page = user.openStep(16);
    }

    @After
    public void tearDown() {
        user.stop();
    }

    @Test
    public void uploadsAndSubmitsTheRecording() throws Exception {
        ProfileUser.click(page.findViewById(R.id.tv_submit));
        assertTrue(user.toasted(ProfileUser.text(R.string.video_fragment_video_null)));

        ProfileUser.click(page.findViewById(R.id.tv_video_fragment_take));
        Intent recorder = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(17, recorder.getIntExtra("FRAGMNET_TYPE", 0));
        // what the recorder's done button returns: the file MediaRecorder wrote
        File video = File.createTempFile("video", ".mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        out.close();
        shadowOf(page).receiveResult(recorder, Activity.RESULT_OK,
                new Intent().putExtra("opType", 1).putExtra("videoPath", video.getPath()));

        ProfileUser.click(page.findViewById(R.id.tv_submit));
        assertTrue(user.toasted(ProfileUser.text(R.string.video_fragment_video_success)));
        assertTrue(page.isFinishing());
    }
}
