/*
 * Runs a single countdown in a started service and broadcasts its progress once a second on
 * COUNTDOWN_BR. onStartCommand reads the duration and two float values from the intent.
 * startCountDown replaces any running timer, and each tick echoes those floats back along with the
 * remaining seconds. The finish stops the service, whose onDestroy then cancels the timer.
 */
package com.dalvira.zhdd.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import com.dalvira.zhdd.util.LeXiaoXiaoBanLog;

public class CountDownService extends Service{
    public static final String TOTAL_MILLIS = "total_millis";

    public static final String REMAINNING_SECONDS = "remainning_seconds";
    public static final String VELOCITY = "velocity";
    public static final String INITIAL_POSITION = "initial_pos";
    public static final String COUNTDOWN_BR = "com.dalvira.zhdd.service.countdown_br";

    private static final String TAG = "CountDownService";

    private float mReservedVelocity, mReservedInitialPos;
    private long mTotalMillis;

    Intent remainingSecondsIntent = new Intent(COUNTDOWN_BR);

    CountDownTimer cdt = null;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public void onDestroy() {

        cdt.cancel();

        LeXiaoXiaoBanLog.i(TAG, "Timer cancelled");

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Duration defaults to 30000 ms (30 s); velocity and initial position default to 0 and are
        // used here only to be echoed in each broadcast.
        mTotalMillis = intent.getLongExtra(TOTAL_MILLIS, 30 * 1000);
        mReservedVelocity = intent.getFloatExtra(VELOCITY, 0);
        mReservedInitialPos = intent.getFloatExtra(INITIAL_POSITION, 0);
        startCountDown();
        // A restart after the process was killed gets the starting intent again, never null.
        return Service.START_REDELIVER_INTENT;
    }

    private void startCountDown() {
        LeXiaoXiaoBanLog.i(TAG, "Starting timer...");
        // A new start replaces the countdown still running.
        if (cdt != null) {
            cdt.cancel();
        }

        // 每秒广播一次剩余秒数
        cdt = new CountDownTimer(mTotalMillis, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                LeXiaoXiaoBanLog.i(TAG, "Countdown seconds remaining: " + millisUntilFinished / 1000);

                // Both values are whole seconds by integer division, e.g. 29500 ms remaining
                // broadcasts 29 and a 30000 total broadcasts 30; the same intent object is reused,
                // with its extras overwritten each tick.
                remainingSecondsIntent.putExtra(TOTAL_MILLIS, mTotalMillis/1000);
                remainingSecondsIntent.putExtra(REMAINNING_SECONDS, millisUntilFinished/1000);
                remainingSecondsIntent.putExtra(VELOCITY, mReservedVelocity);
                remainingSecondsIntent.putExtra(INITIAL_POSITION, mReservedInitialPos);
                sendBroadcast(remainingSecondsIntent);
            }

            @Override
            public void onFinish() {

                LeXiaoXiaoBanLog.i(TAG, "Timer finished");
                // Stopping triggers onDestroy, which cancels the already finished timer.
                stopSelf();

            }
        };
        cdt.start();

    }

}
