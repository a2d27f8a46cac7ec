/*
 * Four download states, from none through begin and downloading to finished.
 */
package com.dalvira.zhdd.enums;

/**
 * 下载状态
 */
public enum DownloadState {
	None,
	Begin,
	Downloading,
	Finished
}
