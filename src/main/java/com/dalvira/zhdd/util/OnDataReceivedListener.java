/*
 * Callback that receives one string of data per call.
 */
package com.dalvira.zhdd.util;

public interface OnDataReceivedListener {
	void onDataReceived(String data);
}
