/*
 * Callbacks for the device's downloads: a size count, the download list and per-item progress.
 */
package com.dalvira.zhdd.socket;

import com.dalvira.zhdd.model.DownloadProgress;
import com.dalvira.zhdd.model.DownloadStateModel;

/**
 * 设备下载内容的回调
 */
public interface DownloadStateListener {
	void downLoadSize(int size);

	void onDownloadList(DownloadStateModel data);

	void onDownloadState(DownloadProgress data);
}
