package com.dalvira.zhdd.socket;

/**
 * Holds one mutable static socket connection state; TCPClient resets it to 0 on close.
 */
public class Const {
	/** socket连接状态：2 表示已收到设备数据 */
	public static int connectF = 0;
}
