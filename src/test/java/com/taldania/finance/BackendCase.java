package com.taldania.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taldania.finance.api.base.ResultCallback;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.api.base.dyna.DynaRequest;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.base.manager.MessageBus;
import com.taldania.finance.platform.net.base.ProtocolType.ResponseEvent;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.platform.util.CollectionUtils;
import com.taldania.finance.user.ApiUrls;
import com.taldania.finance.user.UserContext;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * Shared setup for tests that drive the app's presenters against the backend stand-in: the
 * stand-in on loopback with the app's setting pointed at it, the message codes posted on the bus,
 * and a signed-up applicant.
 */
public abstract class BackendCase {

    protected static final String MOBILE = "13800138000";
    protected BackendServer server;
    protected final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> codes = new ArrayList<>();
    private final List<Object> objects = new ArrayList<>();
    private final Handler bus = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            codes.add(msg.what);
            objects.add(msg.obj);
        }
    };

    @Before
    public void startBackend() {
        server = BackendServer.start();
        ConfigStore.put("SERVICES_URL", server.url());
        ConfigStore.put("SERVICES_URL_IMAGE", server.url());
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
    protected <T> T expect(int code, int... others) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < codes.size(); i++) {
                int c = codes.get(i);
                boolean wanted = c == code;
                for (int o : others) wanted |= c == o;
                if (wanted) {
                    codes.remove(i);
                    assertEquals(code, c);
                    return (T) objects.remove(i);
                }
            }
            Thread.yield();
        }
        throw new AssertionError("no message " + code);
    }

    /** The reply's code and its data object, for a DynaCommonResult a presenter posted. */
    protected static ResultItem data(DynaCommonResult r) {
        return (ResultItem) r.data.get("data");
    }

    /** A request as the presenters build it, for setting up state; returns the finished result. */
    protected DynaCommonResult call(String url, Object... params) {
        return send(new DynaRequest(this, callback()), url, params);
    }

    private final DynaCommonResult[] last = new DynaCommonResult[1];

    private ResultCallback<DynaCommonResult> callback() {
        last[0] = null;
        return new ResultCallback<DynaCommonResult>() {
            @Override
            public void onResult(Object owner, ResponseEvent e, DynaCommonResult r) {
                if (ResponseEvent.isFinish(e)) {
                    last[0] = r;
                }
            }
        };
    }

    private DynaCommonResult send(DynaRequest request, String url, Object... params) {
        request.setUrl(url);
        for (int i = 0; i < params.length; i += 2) {
            request.addParam((String) params[i], params[i + 1]);
        }
        request.send();
        long end = System.currentTimeMillis() + 10000;
        while (last[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertNotNull("no reply from " + url, last[0]);
        return last[0];
    }

    /** Uploads a small file as the logged-in user; returns the id the stand-in gave it. */
    protected String upload(String name) throws Exception {
        final File file = new File(context.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(name.getBytes("UTF-8"));
        out.close();
        DynaRequest request = new DynaRequest(this, callback()) {
            @Override
            protected void fillParams() {
                super.fillParams();
                httpRequest.addFile("file", file);
            }
        };
        DynaCommonResult r = send(request, ApiUrls.getInstance().getUploadFileUrl(), "kind", 1, "type", 1);
        assertEquals(200, r.retcode);
        return data(r).getString("id");
    }

    /** Registers MOBILE as a new user the way the registration screen does, and logs it in. */
    protected void signUp() throws Exception {
        ApiUrls urls = ApiUrls.getInstance();
        String time = String.valueOf(System.currentTimeMillis());
        String sign = CollectionUtils.md5("YOUR_SIGN_SALT" + "time" + time + "username" + MOBILE);
        new URL(String.format(urls.getImageCodeUrl(), time, MOBILE, sign)).openStream().close();
        call(urls.getCheckImageCodeUrl(), "username", MOBILE, "imgcode", server.imageCodeText(MOBILE));
        call(urls.getSendSmsCodeUrl(), "mobile", MOBILE, "type", 1);
        DynaCommonResult r = call(urls.getRegisterByCodeUrl(), "username", MOBILE, "password",
                "secret", "code", server.lastSmsCode(MOBILE));
        assertEquals(200, r.retcode);
        UserContext.token = r.data.getString("token");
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
