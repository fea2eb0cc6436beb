package com.zalnorio.download;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Serves the files a test downloads, on 127.0.0.1: "/name.ext?size" answers size bytes (default 3000) with
 * the type of the extension, if known; a path under /held/ sends half the body, then waits for release();
 * /missing answers 404.
 */
public final class FileServer implements HttpHandler {

    private final HttpServer server;
    private final CountDownLatch release = new CountDownLatch(1);

    public FileServer() throws IOException {
        // Port 0 lets the system pick a free port; url() reads the port actually bound, so tests
        // never hard-code one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A response held under /held/ blocks its handler thread for up to 20 s. With no executor
        // every request runs on the one dispatcher thread, so a held response would stall all
        // others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void release() {
        release.countDown();
    }

    public void stop() {
        // Held handlers are let go first, so stop(0) does not leave them waiting out the 20 s.
        release();
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/missing")) {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String query = exchange.getRequestURI().getQuery();
        // The query must be a plain decimal number or parseInt throws. For example, "?10" gives a
        // 10-byte body.
        byte[] body = new byte[query == null ? 3000 : Integer.parseInt(query)];
        // Bytes count up 0, 1, 2 and wrap every 256, so a cut or reordered transfer changes the
        // content.
        for (int i = 0; i < body.length; i++)
            body[i] = (byte) i;
        if (type(path) != null)
            exchange.getResponseHeaders().set("Content-Type", type(path));
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        try {
            if (path.startsWith("/held/")) {
                // The split gives the odd byte to the second half: 3000 goes out as 1500 + 1500, 7
                // as 3 + 4.
                out.write(body, 0, body.length / 2);
                out.flush();
                // The await result is ignored, so after 20 s without release() the rest is sent
                // anyway.
                release.await(20, TimeUnit.SECONDS);
                out.write(body, body.length / 2, body.length - body.length / 2);
            } else {
                out.write(body);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            exchange.close();
        }
    }

    private static String type(String path) {
        // A path with no dot gives lastIndexOf -1, so the whole path is compared and no type is
        // sent.
        String ext = path.substring(path.lastIndexOf('.') + 1);
        if (ext.equals("mp4"))
            return "video/mp4";
        if (ext.equals("png"))
            return "image/png";
        if (ext.equals("mp3"))
            return "audio/mpeg";
        if (ext.equals("zip"))
            return "application/zip";
        if (ext.equals("pdf"))
            return "application/pdf";
        return null;
    }
}
