/*
 * Serializable type declaring no fields beyond its serial version.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

/**
 * 设备的下载列表
 */
public class DownloadStateModel implements Serializable {
	private static final long serialVersionUID = 1L;
}
