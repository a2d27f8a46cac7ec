/*
 * Serializable type declaring no fields beyond its serial version.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

/**
 * 设备下载一项内容的进度
 */
public class DownloadProgress implements Serializable {
	private static final long serialVersionUID = 1L;
}
