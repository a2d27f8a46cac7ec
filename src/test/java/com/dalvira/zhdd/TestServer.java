package com.dalvira.zhdd;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvira.zhdd.stub.ApiServer;
import com.dalvira.zhdd.util.HttpUtils;

import java.io.IOException;

/** Starts the server stand-in for a test, points HttpUtils at it, and waits on the main looper. */
public final class TestServer {
    private TestServer() {
    }

    public static ApiServer start() throws IOException {
        ApiServer server = new ApiServer();
        HttpUtils.HOST_API = server.url();
        HttpUtils.API_URL = server.url();
        return server;
    }

    /** Idles the main looper until the condition holds, for ten seconds at the most. */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
