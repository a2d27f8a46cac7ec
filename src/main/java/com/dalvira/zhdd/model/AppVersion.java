/*
 * Latest app version from the server: the version text, the package download address and the
 * change description.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

/**
 * 服务器上最新的应用版本
 */
public class AppVersion implements Serializable {
	private static final long serialVersionUID = 1L;

	public String value;//版本号
	public String download_url;//安装包地址
	public String desc;//更新内容
}
