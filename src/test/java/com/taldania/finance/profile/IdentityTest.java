package com.taldania.finance.profile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;

import com.taldania.finance.AppDriver;
import com.taldania.finance.R;
import com.taldania.finance.activity.ArchivesActivity;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.model.BinaryResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The identity step (type 12): both card sides and the face from the captures (the stand-in
 * captors recognise nothing, so what a capture writes is seeded), name and number typed, submitted.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityTest {

    private static final byte[] JPEG = {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0, 1, 2, 3, (byte) 0xff, (byte) 0xd9};

    private ProfileUser user;
    private ActivityController<ArchivesActivity> controller;
    private ArchivesActivity page;

    @Before
    public void setUp() throws Exception {
        user = new ProfileUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller = user.step(12);
        page = controller.get();
    }

    @After
    public void tearDown() {
        user.stop();
    }

    @Test
    public void submitsCardSidesFaceNameAndNumber() throws Exception {
        capture(R.id.real_name_fragment_id_front_take, "ID_CARD_FRONT_FILE_PATH", "IS_TAKE_YITU_FRONT");
        capture(R.id.real_name_fragment_id_back_take, "ID_CARD_BACK_FILE_PATH", "IS_TAKE_YITU_BACK");
        ProfileUser.click(page.findViewById(R.id.rl_identity_auto_shoot_face_item));
        startedAndBack("LIVENESS_INFO", new BinaryResult(true, JPEG));
        ProfileUser.type(page, R.id.real_name_fragment_name, "张三");
        ProfileUser.type(page, R.id.real_name_fragment_id, "11010119900307123X");

        ProfileUser.click(page.findViewById(R.id.real_name_fragment_save));
        assertTrue(user.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && dialogTexts(d).contains(page.getString(R.string.idcard_take_save_success_tips));
            }
        }));
    }

    /** An expired card re-submitted (type 27, as the web page's reSubmitIdCard opens it): both sides retaken. */
    @Test
    public void resubmitsExpiredCard() throws Exception {
        user.stepsDone();
        controller = user.step(27);
        page = controller.get();
        user.idle();
        capture(R.id.real_name_fragment_id_front_take, "ID_CARD_FRONT_FILE_PATH", "IS_TAKE_YITU_FRONT");
        capture(R.id.real_name_fragment_id_back_take, "ID_CARD_BACK_FILE_PATH", "IS_TAKE_YITU_BACK");
        ProfileUser.click(page.findViewById(R.id.real_name_fragment_save));
        assertTrue(AppDriver.visibleTexts(page).toString(), user.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.isFinishing();
            }
        }));
    }

    @Test
    public void asksForEachPartInTurn() throws Exception {
        ProfileUser.click(page.findViewById(R.id.real_name_fragment_save));
        assertTrue(user.toasted(ProfileUser.text(R.string.idcard_front_tip)));
        ProfileUser.click(page.findViewById(R.id.real_name_fragment_id_back_take));
        assertTrue(user.toasted(ProfileUser.text(R.string.idcard_take_back_tips)));
        capture(R.id.real_name_fragment_id_front_take, "ID_CARD_FRONT_FILE_PATH", "IS_TAKE_YITU_FRONT");
        capture(R.id.real_name_fragment_id_back_take, "ID_CARD_BACK_FILE_PATH", "IS_TAKE_YITU_BACK");
        ProfileUser.click(page.findViewById(R.id.real_name_fragment_save));
        assertTrue(user.toasted(ProfileUser.text(R.string.idcard_idcard_name_text_null_hint)));
        ProfileUser.type(page, R.id.real_name_fragment_name, "张");
        ProfileUser.click(page.findViewById(R.id.real_name_fragment_save));
        assertTrue(user.toasted(ProfileUser.text(R.string.idcard_idcard_name_text_error_2)));
        ProfileUser.type(page, R.id.real_name_fragment_name, "张三");
        ProfileUser.click(page.findViewById(R.id.real_name_fragment_save));
        assertTrue(user.toasted(ProfileUser.text(R.string.idcard_idcard_no_text_null_hint)));
        ProfileUser.type(page, R.id.real_name_fragment_id, "11010119900307123X");
        ProfileUser.click(page.findViewById(R.id.real_name_fragment_save));
        assertTrue(user.toasted(ProfileUser.text(R.string.identity_auto_take_face_hint_1)));
    }

    /** Taps take; the captor the page starts writes the picture and the flag, and the page resumes. */
    private void capture(int take, String pathKey, String flagKey) throws Exception {
        ProfileUser.click(page.findViewById(take));
        File picture = File.createTempFile("idcard", ".jpg");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(JPEG);
        out.close();
        AppSettings.getInstance().put(pathKey, picture.getPath());
        startedAndBack(flagKey, Boolean.TRUE);
        user.idle();
    }

    private void startedAndBack(String key, Object value) {
        Intent started = shadowOf(page).getNextStartedActivity();
        assertTrue(String.valueOf(started), started != null);
        while (shadowOf(page).getNextStartedActivity() != null) {
            // the back capture that opens on its own after the front
        }
        AppSettings.getInstance().put(key, value);
        controller.pause().resume();
        user.idle();
    }

    private static String dialogTexts(Dialog d) {
        StringBuilder texts = new StringBuilder();
        collect(d.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    private static void collect(android.view.View v, StringBuilder texts) {
        if (v instanceof android.widget.TextView) {
            texts.append(((android.widget.TextView) v).getText()).append('|');
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), texts);
            }
        }
    }
}
