package com.dalvira.zhdd.enums;

/**
 * 功  能：发送-收取状态枚举
 */


public enum SendState {
	/**
	 * SUCCESS covers both a finished receive and a completed send.
	 */
	NONE,// 正常
	SUCCESS,// 收取完毕或发送成功
	FAILED, // 发送收取失败
	SENDING;// 发送正在进行
}
