/*
 * Service that, from onCreate until onDestroy, reads this app's received byte count once a second.
 * It turns the increase into KB/s and broadcasts it as text.
 */
package com.dalvira.zhdd.service;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;

/**
 * 下载更新包时每秒广播一次本应用的下载速度（com.dalvira.zhdd.speed，附带 speed）
 */
public class Net_Service extends Service {
	private static final long INTERVAL = 1000;

	private final Handler mHandler = new Handler();
	private long mLastBytes;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			// getUidRxBytes returns a negative value when unsupported, so the count is clamped to
			// 0.
			long bytes = Math.max(0, TrafficStats.getUidRxBytes(Process.myUid()));
			// Bytes since the last tick, scaled to one second and then to KB. For example,
			// 2,048,000 bytes over 1000 ms gives 2000 KB/s. Integer division drops fractions, and
			// a counter drop clamps to 0.
			long speed = Math.max(0, bytes - mLastBytes) * 1000 / INTERVAL / 1024;
			mLastBytes = bytes;
			Intent intent = new Intent("com.dalvira.zhdd.speed");
			intent.putExtra("speed", speed + "KB/s");
			sendBroadcast(intent);
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mLastBytes = Math.max(0, TrafficStats.getUidRxBytes(Process.myUid()));
		mHandler.postDelayed(mTick, INTERVAL);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		// Removes the pending tick so the self-reposting loop stops with the service.
		mHandler.removeCallbacks(mTick);
		super.onDestroy();
	}
}
