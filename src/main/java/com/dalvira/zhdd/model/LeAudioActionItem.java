/*
 * One action of a parent–child task, with its text, status and mp3 address.
 */
package com.dalvira.zhdd.model;

/**
 * 亲子互动任务中的一个动作
 */
public class LeAudioActionItem {
	public int action_id;
	public String content;
	public int status;//1 已完成
	public String url;//mp3
}
