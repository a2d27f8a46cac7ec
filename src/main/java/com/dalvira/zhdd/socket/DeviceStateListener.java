/*
 * Callbacks for device events: upgrade status, power, version, network loss, remote login,
 * connection changes, media playback with its JSON data, failed previous or next skips, and voice
 * message stream URLs.
 */
package com.dalvira.zhdd.socket;

import com.dalvira.zhdd.enums.MediaType;
import com.dalvira.zhdd.enums.PlayState;

import org.json.JSONObject;

/**
 * 设备状态回调，socket和IM两种通道都会通知
 */
public interface DeviceStateListener {
	void onUpgrade(int updatingStatus);

	void onPowerChanged(int power);

	void onCheckDeviceVersion(String version);

	void onNetWorkDisconn();

	void onRemoteLogin();

	void onConnectionChanged(boolean connect);

	void onPlayMedia(PlayState playState, MediaType type, JSONObject data);

	void onPlayPrevFailed();

	void onPlayNextFailed();

	void onReceivedVoiceMessage(String streamUrl);
}
