/*
 * Holds only an audio clip's length, in whole seconds.
 */
package com.dalvira.zhdd.model;

/**
 * 一段音频的信息：时长（秒）
 */
public class AudioItem {
	public int second;
}
