/*
 * Runs CustomAsyncTask against the test server from ServerTest. The login helper makes the
 * encrypted login request in doInbackground, stores the result from onRecieveData, and polls with
 * Driver.await until the result arrives. The tests cover the success payload, the failure message,
 * and the order of two tasks on the serial executor. They also cover the error result when the
 * server is unreachable.
 */
package com.dalvira.zhdd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.dalvira.zhdd.ServerTest;
import com.dalvira.zhdd.start.Driver;
import com.dalvira.zhdd.intface.IAsyncTask;

import org.junit.Test;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class CustomAsyncTaskTest extends ServerTest {
    private ResponseResult login(final String url, final String phone, final String password) throws Exception {
        // A one-slot array lets the anonymous callback store the result while the local stays
        // effectively final; null means the callback has not run yet.
        final ResponseResult[] received = new ResponseResult[1];
        new CustomAsyncTask(null, new IAsyncTask() {
            @Override
            public ResponseResult doInbackground(Activity aty) {
                HashMap<String, Object> param_ = new HashMap<String, Object>();
                param_.put("mobile", phone);
                param_.put("password", password);
                // The base URL is a parameter so the unreachable-server test can pass the address
                // of a server it has stopped.
                return HttpUtils.startRequestEncrypt(url + "/api/2.0/member/login_encrypt", param_, "POST");
            }

            @Override
            public void onRecieveData(Activity aty, ResponseResult rst) {
                received[0] = rst;
            }
        }).execute();
        Driver.await(() -> received[0] != null);
        return received[0];
    }

    @Test
    public void successCarriesTheData() throws Exception {
        ResponseResult result = login(HttpUtils.API_URL, "13800000000", "123456");
        assertTrue(result.isSuccess());
        // On success, data is a JSON string; for mobile 13800000000 the server returns sno
        // "S13800000000".
        assertEquals("S13800000000", JSON.parseObject(result.data).getString("sno"));
    }

    @Test
    public void failureCarriesTheServersMessage() throws Exception {
        ResponseResult result = login(HttpUtils.API_URL, "13800000000", "wrong1");
        assertFalse(result.isSuccess());
        // On failure, data holds the server's message as plain text rather than JSON.
        assertEquals("密码错误", result.data);
    }

    private static CustomAsyncTask serial(final Runnable work) {
        CustomAsyncTask task = new CustomAsyncTask(null, new IAsyncTask() {
            @Override
            public ResponseResult doInbackground(Activity aty) {
                work.run();
                return null;
            }

            @Override
            public void onRecieveData(Activity aty, ResponseResult rst) {
            }
        });
        // The serial executor is set before execute, so the task is queued behind earlier serial
        // tasks.
        task.setSerialExecutor();
        return task;
    }

    @Test
    public void serialTasksRunOneAfterAnother() throws Exception {
        // The first task blocks on this latch, so the second can only run early if the tasks run
        // in parallel.
        CountDownLatch firstMayEnd = new CountDownLatch(1);
        AtomicBoolean secondRan = new AtomicBoolean();
        serial(() -> {
            try {
                firstMayEnd.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }).execute();
        serial(() -> secondRan.set(true)).execute();
        // The sleep gives a parallel executor 500 ms to run the second task; the flag is read
        // before the latch is released.
        Thread.sleep(500);
        boolean ranEarly = secondRan.get();
        // The latch is released before the assertion, so a failure still leaves the first task
        // free to finish and the second to run.
        firstMayEnd.countDown();
        Driver.await(secondRan::get);
        assertFalse(ranEarly);
    }

    @Test
    public void unreachableServerEndsInTheErrorResult() throws Exception {
        // The URL is read before stopping, because the stopped server still names the address the
        // request must fail to reach.
        String url = server.url();
        server.stop();
        ResponseResult result = login(url, "13800000000", "123456");
        // A refused connection gives status -1 instead of a server reply.
        assertEquals(-1, result.status);
        assertFalse(result.isSuccess());
    }
}
