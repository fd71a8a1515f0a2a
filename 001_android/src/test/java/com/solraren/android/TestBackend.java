/*
 * JUnit rule around a local HTTP server on a free port. before() also silences logging and writes
 * this server's config URL into the app's manifest metadata, and after() stops the server. Tests
 * set the public fields before the SDK asks, call runTasks to let fetches finish, and read posted
 * bodies with posts or awaitPosts.
 */
package com.solraren.android;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.solraren.android.internal.DeviceInfo;
import com.solraren.android.internal.dagger.SingletonProvider;
import com.solraren.android.internal.logging.Logger;
import com.solraren.android.internal.util.Strings;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's backend for tests, on 127.0.0.1: serves the configurations set here (404 for null)
 * and keeps what is posted. Before each test it clears the SDK's static state, points the app's
 * settings at this server and holds config fetches until {@link #runTasks()}.
 */
public class TestBackend extends ExternalResource {

    /**
     * Volatile because the server's handler threads read these while the test thread writes them.
     */
    public volatile String projectConfig = "{}";
    public volatile String debugConfig = null;
    public volatile String godModeConfig = null;
    /**
     * Sent for every POST, with no body.
     */
    public volatile int collectorStatus = 200;

    private final Map<String, List<String>> mPosts = new ConcurrentHashMap<>();
    private final PausedExecutorService mTasks = new PausedExecutorService();
    private HttpServer mServer;

    @Override
    protected void before() throws IOException {
        forgetSdk();
        Logger.overrideLogging(false);
        // Port 0 lets the system pick a free port, which url reads back.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Bundle settings = new Bundle();
        settings.putString(DeviceInfo.CONFIG_SERVER_URL, url("/config/"));
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = settings;
        ShadowPausedAsyncTask.overrideExecutor(mTasks);
    }

    @Override
    protected void after() {
        mServer.stop(0);
    }

    /**
     * Clears the SDK's static state, as a new process of the app would find it.
     */
    public void forgetSdk() {
        ReflectionHelpers.setStaticField(SingletonProvider.class, "sAppComponent", null);
        ReflectionHelpers.setStaticField(SingletonProvider.class, "sSessionComponent", null);
        // The started-modules list is emptied too, so the next test starts with no module marked
        // started.
        ReflectionHelpers.<List<?>>getStaticField(SolraRen.class, "sStartedModules").clear();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    /**
     * Runs the held config fetches, then delivers their answers on the main thread.
     */
    public void runTasks() {
        mTasks.runAll();
        // Idling runs what the finished tasks posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public List<String> posts(String path) {
        // Creates the list on first use, so a path nobody posted to gives an empty list, not null.
        return mPosts.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>());
    }

    /**
     * Waits up to ten seconds for that many bodies posted to the path.
     */
    public List<String> awaitPosts(String path, int count) throws InterruptedException {
        // 200 rounds of 50 ms make the ten seconds; the list is returned even if fewer bodies
        // arrived.
        for (int i = 0; i < 200 && posts(path).size() < count; i++) {
            Thread.sleep(50);
        }
        return posts(path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = null;
        int status = 404;
        if ("POST".equals(exchange.getRequestMethod())) {
            posts(path).add(Strings.read(exchange.getRequestBody()));
            status = collectorStatus;
        } else if (path.equals("/config/godmode")) {
            body = godModeConfig;
        } else if (path.startsWith("/config/debug/")) {
            body = debugConfig;
        } else if (path.startsWith("/config/")) {
            body = projectConfig;
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        // With a null body a GET gets 404 and a POST gets collectorStatus; any set body, even an
        // empty string, gets 200, and length -1 tells HttpServer no body follows.
        exchange.sendResponseHeaders(body == null ? status : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
