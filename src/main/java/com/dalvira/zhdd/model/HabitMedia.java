/*
 * Habit playback state reported by the device, with its time and status kept as strings.
 */
package com.dalvira.zhdd.model;

/**
 * 设备上报的习惯播放状态
 */
public class HabitMedia {
	public int id;
	public int is_customized;
	public String playtime;
	public String playstatus;
	public String PlayState;
}
