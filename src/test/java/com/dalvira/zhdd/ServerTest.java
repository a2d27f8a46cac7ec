package com.dalvira.zhdd;

import com.dalvira.zhdd.start.Driver;
import com.dalvira.zhdd.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A test of the app against the server stand-in, started afresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = Driver.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
