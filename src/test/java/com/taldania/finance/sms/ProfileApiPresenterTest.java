package com.taldania.finance.sms;

import static org.junit.Assert.assertEquals;

import com.taldania.finance.BackendCase;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.user.ApiUrls;
import com.taldania.finance.utils.HomeDataParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

/** SMS codes, uploads, the version check and feedback through ProfileApiPresenter. */
@RunWith(RobolectricTestRunner.class)
public class ProfileApiPresenterTest extends BackendCase {

    private ProfileApi api;

    @Before
    public void logIn() throws Exception {
        api = ServiceRegistry.get(ProfileApi.class);
        signUp();
    }

    @Test
    public void smsCodeIsCheckedAndTakenNumbersRefused() {
        api.validateAuthCode(MOBILE, 1);
        assertEquals(1100005, this.<DynaCommonResult>expect(268435480, 268435481).retcode);
        api.sendPhoneCode(0, MOBILE, 2);
        expect(268435462, 268435463);
        String code = server.lastSmsCode(MOBILE);
        api.verifySmsCode(0, MOBILE, 2, code.equals("000000") ? "111111" : "000000");
        assertEquals(1100001, this.<DynaCommonResult>expect(268435475, 268435476).retcode);
        api.verifySmsCode(0, MOBILE, 2, code);
        assertEquals(200, this.<DynaCommonResult>expect(268435475, 268435476).retcode);
    }

    @Test
    public void uploadReportsProgressThenTheFile() throws Exception {
        File file = new File(context.getCacheDir(), "video.mp4");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[100000]);
        out.close();
        api.uploadFiles(Collections.singletonList(file), 2, 3);
        expect(268435466);
        String id = data(this.<DynaCommonResult>expect(268435539, 268435465)).getString("id");
        assertEquals(100000, server.file(id).length);
    }

    @Test
    public void versionCheckFindsOnlyANewerVersion() {
        api.fetchByType(0);
        assertEquals(1000013, this.<DynaCommonResult>expect(268435467, 268435468).retcode);
        server.publishVersion(999, "9.9.9", "新版本", true, new byte[10]);
        api.fetchByType(0);
        DynaCommonResult r = expect(268435467, 268435468);
        assertEquals("999", HomeDataParser.parseVersionInfo(data(r)).versionno);
    }

    @Test
    public void feedbackIsSent() {
        api.submitFeedback("", "", "1");
        assertEquals(1240004, this.<DynaCommonResult>expect(268435471, 268435472).retcode);
        api.submitFeedback("打不开页面", MOBILE, "1");
        assertEquals(200, this.<DynaCommonResult>expect(268435471, 268435472).retcode);
        assertEquals("打不开页面", server.received(ApiUrls.FEEDBACK).get(0).get("content"));
    }
}
