package com.nornenix.ebook.app.net.callback;

import static com.nornenix.ebook.app.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Requests and a download through HttpFactory against a small local server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {
    private static final byte[] FONT = "font-bytes-0123456789".getBytes(StandardCharsets.UTF_8);

    private HttpServer server;
    private String base;
    private final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
    private Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(body);
            }
            String path = exchange.getRequestURI().getPath();
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body + (cookie == null ? "" : " " + cookie));
            if (path.endsWith("login.html")) {
                exchange.getResponseHeaders().add("Set-Cookie", "sid=s1; Path=/");
            }
            byte[] out;
            int code = 200;
            if (path.endsWith(".ttf")) {
                out = FONT;
            } else if (path.endsWith("refused.html")) {
                out = "{\"status\":0,\"info\":\"请先登录\"}".getBytes(StandardCharsets.UTF_8);
            } else if (path.endsWith("broken.html")) {
                code = 500;
                out = "oops".getBytes(StandardCharsets.UTF_8);
            } else {
                out = "{\"status\":1,\"info\":\"\",\"data\":{\"name\":\"书\"}}".getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(code, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Records what reached a listener and on which thread. */
    private static class Result implements ResponseListener {
        JSONObject success;
        String failure;
        boolean onMainThread;

        @Override
        public void onSuccess(JSONObject jsonObject) {
            success = jsonObject;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onFailure(String errorMsg) {
            failure = errorMsg;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        boolean done() {
            return success != null || failure != null;
        }
    }

    private static Map<String, String> params(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    @Test
    public void getAndPostSendTheirParametersAndTheSessionCookie() throws Exception {
        Result get = new Result();
        HttpFactory.create(app, HttpFactory.HttpMethod.get).setJsonResponse(true)
                .setUrl(base + "/api/user/login.html").setParams(params("username", "ann")).request(get);
        waitUntil(get::done);
        assertEquals("书", get.success.getJSONObject("data").getString("name"));
        assertTrue(get.onMainThread);
        assertTrue(seen.contains("GET /api/user/login.html?username=ann "));

        Result post = new Result();
        HttpFactory.custom(app, HttpFactory.HttpMethod.post).url(base + "/api/comment/add.html")
                .params(params("content", "好书")).execute(post);
        waitUntil(post::done);
        assertNotNull(post.success);
        // the login's cookie goes with the next request
        assertTrue(seen.contains("POST /api/comment/add.html content=%E5%A5%BD%E4%B9%A6 sid=s1"));
    }

    @Test
    public void refusedAndFailedRequestsReachOnFailure() throws Exception {
        Result refused = new Result();
        HttpFactory.create(app, HttpFactory.HttpMethod.get).setShowDialog(true)
                .url(base + "/api/user/refused.html").callback(refused);
        waitUntil(refused::done);
        assertEquals("请先登录", refused.failure);
        assertTrue(refused.onMainThread);

        Result broken = new Result();
        HttpFactory.request(app, HttpFactory.HttpMethod.get).url(base + "/api/broken.html").execute(broken);
        waitUntil(broken::done);
        assertNotNull(broken.failure);
        assertTrue(broken.failure.contains("500"));
    }

    @Test
    public void fontDownloadWritesTheFileWhereFontsAreLookedUp() throws Exception {
        final File[] finished = new File[1];
        final String[] finishedUrl = new String[1];
        final String url = base + "/fonts/kai.ttf";
        HttpFactory.with(app).setUrl(url).setFileName("楷体").setFlag(true).start(new DownloadCallback() {
            @Override
            public void onFinish(File file, String u) {
                finished[0] = file;
                finishedUrl[0] = u;
            }
        });
        waitUntil(() -> finished[0] != null);
        assertEquals(url, finishedUrl[0]);
        assertEquals(new File(AppDirs.getInstance().getFontDir(), "kai.ttf"), finished[0]);
        assertArrayEquals(FONT, Files.readAllBytes(finished[0].toPath()));

        final Exception[] failed = new Exception[1];
        HttpFactory.downloader(app).setUrl(base + "/api/broken.html").execute(new DownloadCallback() {
            @Override
            public void onFailure(Exception e, String u) {
                failed[0] = e;
            }
        });
        waitUntil(() -> failed[0] != null);
        assertFalse(new File(AppDirs.getInstance().getFileDir(), "broken.html").exists());
    }
}
