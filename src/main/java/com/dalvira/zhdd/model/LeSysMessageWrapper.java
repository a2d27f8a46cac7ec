/*
 * Pairs a page of system messages in data with the total count.
 */
package com.dalvira.zhdd.model;

import java.util.List;

/**
 * 一页系统消息与总条数
 */
public class LeSysMessageWrapper {
	public int total;
	public List<LeSysMessage> data;
}
