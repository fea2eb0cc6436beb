package com.elrilor.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.HttpRequest;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetTaskTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final byte[] body = new byte[300 * 1024];
    private HttpServer server;
    private String base;
    private final List<Object> events = new ArrayList<Object>();
    private long totalAtStart;

    @Before
    public void startServer() throws IOException {
        new Random(1).nextBytes(body);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] reply = "{\"ad\":{\"duration\":7}}".getBytes(StandardCharsets.UTF_8);
                int status = 200;
                if (path.equals("/file")) {
                    reply = body;
                } else if (!path.equals("/json")) {
                    status = 404;
                }
                exchange.sendResponseHeaders(status, reply.length);
                OutputStream out = exchange.getResponseBody();
                for (int i = 0; i < reply.length; i += 4096) {
                    out.write(reply, i, Math.min(4096, reply.length - i));
                    out.flush();
                }
                out.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private NetTask.OnProcessListener recorder() {
        return new NetTask.OnProcessListener() {
            @Override
            public void onSuccess(Object response) {
                events.add(response);
            }

            @Override
            public void onFailure(Throwable e) {
                events.add(e);
            }
        };
    }

    private Object awaitResult() throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!events.isEmpty() && !(events.get(events.size() - 1) instanceof String)
                    && !(events.get(events.size() - 1) instanceof Integer)) {
                return events.get(events.size() - 1);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no result, events: " + events);
    }

    @Test
    public void fileDownloadReportsStartProgressAndSuccess() throws Exception {
        File target = folder.newFile("video.mp4");
        Files.write(target.toPath(), new byte[500 * 1024]);
        final NetFileTask task = new NetFileTask(target, recorder());
        task.setOnStartListener(new NetTask.OnStartListener() {
            @Override
            public void onStart() {
                events.add("start");
                totalAtStart = task.getTotalLength();
            }
        });
        task.setOnProgressListener(new NetTask.OnProgressListener() {
            @Override
            public void onProgress(int p) {
                events.add(p);
            }
        });
        task.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, new HttpGet(base + "/file"));
        try {
            task.execute(new HttpGet(base + "/file"));
            fail("a running task must not start twice");
        } catch (IllegalStateException expected) {
        }

        assertEquals(target, awaitResult());
        assertEquals("start", events.get(0));
        assertEquals(body.length, totalAtStart);
        int last = -1;
        for (Object e : events.subList(1, events.size() - 1)) {
            assertTrue("progress rises: " + events, (Integer) e > last);
            last = (Integer) e;
        }
        assertEquals(100, last);
        assertTrue(events.size() > 5);
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void notFoundIsAFailureAndLeavesTheFile() throws Exception {
        File target = folder.newFile("partial.bin");
        Files.write(target.toPath(), new byte[]{1, 2, 3});
        new NetFileTask(target, recorder()).execute(new HttpGet(base + "/missing"));

        Object result = awaitResult();
        assertEquals(404, ((HttpResponseException) result).getStatusCode());
        assertEquals(1, events.size());
        assertEquals(3, target.length());
    }

    @Test
    public void jsonTaskHandsOverTheParsedObject() throws Exception {
        new NetJSONTask(recorder()).execute((HttpRequest) new HttpGet(base + "/json"));

        JSONObject data = (JSONObject) awaitResult();
        assertEquals(7, data.getJSONObject("ad").getInt("duration"));
    }
}
