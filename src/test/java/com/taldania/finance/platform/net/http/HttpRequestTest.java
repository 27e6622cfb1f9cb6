package com.taldania.finance.platform.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taldania.finance.platform.net.base.HttpResponse;
import com.taldania.finance.platform.net.base.ProtocolType.ResponseEvent;
import com.taldania.finance.platform.net.base.ResponseListener;
import com.taldania.finance.platform.net.base.ResultItem;
import com.taldania.finance.platform.net.http.download.DownloadTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestTest {
    private HttpServer server;
    private String base;
    private final List<String> bodies = new ArrayList<String>();
    private final List<ResponseEvent> events = new ArrayList<ResponseEvent>();
    private final List<HttpResponse> responses = new ArrayList<HttpResponse>();

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                bodies.add(read(exchange.getRequestBody()));
                boolean fail = exchange.getRequestURI().getPath().equals("/fail");
                byte[] reply = "{\"code\":200,\"msg\":\"ok\",\"data\":{\"id\":\"f1\"}}".getBytes("UTF-8");
                exchange.sendResponseHeaders(fail ? 500 : 200, fail ? -1 : reply.length);
                if (!fail) {
                    exchange.getResponseBody().write(reply);
                }
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private final ResponseListener listener = new ResponseListener() {
        @Override
        public void onResponse(ResponseEvent event, HttpResponse response) {
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            events.add(event);
            responses.add(response);
        }
    };

    private HttpRequest request(String path) {
        HttpRequest request = new HttpRequest(listener);
        request.setAsync(true);
        request.setUrl(base + path);
        return request;
    }

    private void sendAndWait(HttpRequest request) throws InterruptedException {
        request.execute();
        long deadline = System.currentTimeMillis() + 10000;
        while ((events.isEmpty() || !ResponseEvent.isFinish(events.get(events.size() - 1)))
                && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void formPostSendsParamsInOrderAndParsesTheReply() throws Exception {
        HttpRequest request = request("api");
        request.addParam("b", "2");
        request.addParam("token", null);
        request.addParam("b", 3);
        request.addParam("text", "中 文&");
        sendAndWait(request);

        assertEquals("b=2&token=&b=3&text=%E4%B8%AD+%E6%96%87%26", bodies.get(0));
        assertEquals(2, events.size());
        assertEquals(ResponseEvent.START, events.get(0));
        assertEquals(ResponseEvent.SUCCESS, events.get(1));
        ResultItem root = responses.get(1).parse(ResultItem.class);
        assertEquals(200, root.getInt("code", -1));
        assertEquals("f1", ((ResultItem) root.get("data")).getString("id"));
    }

    @Test
    public void non2xxStatusEndsInError() throws Exception {
        sendAndWait(request("fail"));

        assertEquals(ResponseEvent.ERROR, events.get(events.size() - 1));
        assertEquals(500, responses.get(responses.size() - 1).getError().code);
    }

    @Test
    public void uploadReportsProgressThenSuccess() throws Exception {
        File file = File.createTempFile("upload", ".jpg");
        OutputStream out = new FileOutputStream(file);
        out.write(new byte[40000]);
        out.close();
        HttpRequest request = request("upload");
        request.addParam("type", 4);
        request.addFile("file", file);
        assertEquals(ResponseDataType.RequestType.UPLOAD, request.getRequestType());
        sendAndWait(request);

        assertEquals(ResponseEvent.SUCCESS, events.get(events.size() - 1));
        assertEquals(ResponseEvent.PROGRESS, events.get(events.size() - 2));
        HttpResponse last = responses.get(responses.size() - 2);
        assertEquals(last.getTotalSize(), last.getCompleteSize());
        assertTrue(bodies.get(0).contains("name=\"type\"\r\n\r\n4\r\n"));
        assertTrue(bodies.get(0).contains("name=\"file\"; filename=\"" + file.getName() + "\""));
    }

    @Test
    public void downloadWritesTheFileWithProgress() throws Exception {
        File target = new File(System.getProperty("java.io.tmpdir"), "dl" + System.nanoTime() + "/ad.jpg");
        sendAndWait(new DownloadTask(base + "ad.jpg", target.getPath(), listener));

        assertEquals(ResponseEvent.SUCCESS, events.get(events.size() - 1));
        HttpResponse progress = responses.get(events.lastIndexOf(ResponseEvent.PROGRESS));
        assertEquals(target.length(), progress.getTotalSize());
        assertEquals(progress.getTotalSize(), progress.getCompleteSize());
        assertTrue(target.length() > 0);
    }
}
