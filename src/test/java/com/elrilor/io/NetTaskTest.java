package com.elrilor.io;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.HttpRequest;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetTaskTest {

    private HttpServer server;
    private String base;
    private final List<Object> events = new ArrayList<Object>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; the real port is read back into base after
        // start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/json", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The test expects the nested value ad.duration = 7 from this body.
                byte[] reply = "{\"ad\":{\"duration\":7}}".getBytes(StandardCharsets.UTF_8);
                // The declared length equals the byte count, so the client reads exactly this
                // body.
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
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

    /**
     * Keeps successes and failures in arrival order; awaitResult returns the first one.
     */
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
        // Up to 1000 rounds of 10 ms, about 10 s; each round runs main-looper callbacks, where the
        // task's result is delivered.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!events.isEmpty()) {
                return events.get(0);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no result");
    }

    @Test
    public void jsonTaskHandsOverTheParsedObject() throws Exception {
        new NetJSONTask(recorder()).execute((HttpRequest) new HttpGet(base + "/json"));

        JSONObject data = (JSONObject) awaitResult();
        assertEquals(7, data.getJSONObject("ad").getInt("duration"));
    }
}
