package com.taldania.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taldania.finance.account.AccountView;
import com.taldania.finance.api.base.ResultCallback;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.api.base.dyna.DynaRequest;
import com.taldania.finance.platform.base.manager.MessageBus;
import com.taldania.finance.platform.base.manager.ServiceRegistry;
import com.taldania.finance.platform.net.base.ProtocolType.ResponseEvent;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.sms.ProfileApi;
import com.taldania.finance.user.ApiUrls;
import com.taldania.finance.user.UserContext;
import com.taldania.finance.utils.HomeDataParser;
import com.taldania.finance.utils.UiUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Shared setup for tests that drive the app's registered presenters against the backend
 * stand-in (through AppDriver): the message codes posted on the bus, and a signed-up applicant.
 */
public abstract class BackendCase {

    protected static final String MOBILE = "13800138000", PASSWORD = "secret1";
    protected final Context context = RuntimeEnvironment.getApplication();
    private final AppDriver driver = new AppDriver();
    protected final BackendServer server = driver.server;
    private final List<Message> posted = new ArrayList<>();
    private final Handler bus = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            posted.add(Message.obtain(msg));
        }
    };

    @Before
    public void listen() {
        UserContext.logout();
        MessageBus.getInstance().addHandler(bus);
    }

    @After
    public void stopBackend() {
        MessageBus.getInstance().removeHandler(bus);
        server.stop();
    }

    /**
     * Idles the main looper until the bus carries the first of the given codes; asserts it is the
     * expected one and returns what came with it.
     */
    @SuppressWarnings("unchecked")
    protected <T> T expect(final int code, final int... others) {
        final Message[] found = new Message[1];
        driver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Message m : posted) {
                    boolean wanted = m.what == code;
                    for (int o : others) wanted |= m.what == o;
                    if (wanted) {
                        found[0] = m;
                        posted.remove(m);
                        return true;
                    }
                }
                return false;
            }
        });
        assertNotNull("no message " + code, found[0]);
        assertEquals(code, found[0].what);
        return (T) found[0].obj;
    }

    /** The reply's code and its data object, for a DynaCommonResult a presenter posted. */
    protected static ResultItem data(DynaCommonResult r) {
        return (ResultItem) r.data.get("data");
    }

    /** A request as the presenters build it, for setting up state; returns the finished result. */
    protected DynaCommonResult call(String url, Object... params) {
        final DynaCommonResult[] last = new DynaCommonResult[1];
        DynaRequest request = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
            @Override
            public void onResult(Object owner, ResponseEvent e, DynaCommonResult r) {
                if (ResponseEvent.isFinish(e)) {
                    last[0] = r;
                }
            }
        });
        request.setUrl(url);
        for (int i = 0; i < params.length; i += 2) {
            request.addParam((String) params[i], params[i + 1]);
        }
        request.send();
        driver.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return last[0] != null;
            }
        });
        assertNotNull("no reply from " + url, last[0]);
        return last[0];
    }

    /** Uploads a small file as the logged-in user, as the photo and video screens do; returns its id. */
    protected String upload(String name) throws Exception {
        File file = new File(context.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(name.getBytes("UTF-8"));
        out.close();
        ServiceRegistry.get(ProfileApi.class).uploadFiles(Collections.singletonList(file), 1, 1);
        DynaCommonResult r = expect(268435537, 268435465);
        assertEquals(200, r.retcode);
        return data(r).getString("id");
    }

    /** Registers MOBILE the way the registration screen does (image code, SMS code) and keeps the login. */
    protected void signUp() throws Exception {
        ProfileApi sms = ServiceRegistry.get(ProfileApi.class);
        AccountView account = ServiceRegistry.get(AccountView.class);
        sms.validateAuthCode(MOBILE, 1);
        assertEquals(200, this.<DynaCommonResult>expect(268435480, 268435481).retcode);
        new URL(UiUtils.buildSignedParams(MOBILE)).openStream().close();
        account.verifyImageCode(MOBILE, server.imageCodeText(MOBILE));
        assertEquals(200, this.<DynaCommonResult>expect(536870937, 536870938).retcode);
        sms.sendPhoneCode(0, MOBILE, 1);
        assertEquals(200, this.<DynaCommonResult>expect(268435562, 268435563).retcode);
        account.loginWithDevice(MOBILE, PASSWORD, server.lastSmsCode(MOBILE), "fingerprint");
        DynaCommonResult r = expect(536870921, 536870922);
        assertEquals(200, r.retcode);
        HomeDataParser.saveUserInfo(r);
    }

    /** Completes every profile step as MOBILE and submits the application for review. */
    protected void submitApplication() throws Exception {
        ApiUrls u = ApiUrls.getInstance();
        call(u.getSaveCardVivoUrl(), "cardname", "张三", "cardno", "110101199003071234", "posimageid",
                upload("front.jpg"), "oppimageid", upload("back.jpg"), "mediaIds", upload("face.jpg"));
        Object[] card = {"bankcode", "ICBC", "banknumber", "6222020200112233445", "phone", MOBILE, "banktype", 1};
        DynaCommonResult flow = call(u.getSaveBankUrl(), card);
        call(u.getSaveBankUrl(), concat(card, "validitycode", server.lastSmsCode(MOBILE), "platFlowNo", flow.msg));
        call(u.getSaveAddressUrl(), "addrarea", "110101", "addr", "某街1号", "companyarea", "110105",
                "companyaddr", "某路2号", "companyname", "某公司");
        call(u.getSaveContactUrl(), "family", "李四&13900139000", "friend", "王五&13600136000",
                "colleague", "赵六&13700137000");
        call(u.getSaveMediaUrl(), "mediaid", upload("video.mp4"));
        assertEquals(200, call(u.getSubmitApplyUrl()).retcode);
    }

    private static Object[] concat(Object[] a, Object... b) {
        Object[] out = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
