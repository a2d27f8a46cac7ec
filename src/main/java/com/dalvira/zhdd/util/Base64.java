package com.dalvira.zhdd.util;

/**
 * Base64 解码（设备经 socket 发来的文字用 Base64 编码）
 */
public class Base64 {

	public static byte[] decode(String text) {
		return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
	}
}
