/*
 * Runs until stopThread. Every 10 seconds, while TCPClient is connected, it sends a heartbeat and
 * reconnects once LeConfig.lasttime is more than 35 seconds old.
 */
package com.dalvira.zhdd.socket;

import com.dalvira.zhdd.util.LeConfig;

/**
 * 每隔一段时间向设备服务器发送心跳；长时间收不到心跳或连接回复时重新连接
 */
public class SocketHeartThread extends Thread {
	private static final long HEART_INTERVAL = 10 * 1000;
	private static final long TIMEOUT = 35 * 1000;

	private volatile boolean isStop = false;

	@Override
	public void run() {
		while (!isStop) {
			TCPClient client = TCPClient.instance();
			if (client.isConnect()) {
				try {
					client.sendMsg("{\"code\":210,\"act\":\"heartbeat\"}" + '\0');
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A lasttime of 0 or less skips the check. Reconnecting stamps lasttime so the
				// next pass doesn't reconnect again at once.
				if (LeConfig.lasttime > 0 && System.currentTimeMillis() - LeConfig.lasttime > TIMEOUT) {
					LeConfig.lasttime = System.currentTimeMillis();
					client.disconnectOldConnectNew();
				}
			}
			try {
				sleep(HEART_INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public void stopThread() {
		isStop = true;
		interrupt();
	}
}
