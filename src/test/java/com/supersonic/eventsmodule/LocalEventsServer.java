package com.supersonic.eventsmodule;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

/** Test helper: an events server on 127.0.0.1 that keeps each posted body and answers {@link #status}. */
public class LocalEventsServer implements AutoCloseable {
    public volatile int status = 200;
    private final LinkedBlockingQueue<String> mBodies = new LinkedBlockingQueue<>();
    private final HttpServer mServer;

    public LocalEventsServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            mBodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        mServer.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** The next posted batch, or null when none came: sends run at once in tests (overrideExecutor). */
    public JSONObject nextBatch() throws Exception {
        String body = mBodies.poll();
        return body == null ? null : new JSONObject(body);
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
