/*
 * Extends the story record with a screenshot, a play count and an age-range string.
 */
package com.dalvira.zhdd.model;

/**
 * 一个推荐的故事：可配音的故事，另有截图、播放次数和适合的年龄段
 */
public class LeHotRecomStory extends CarlaClassicVo {
	private static final long serialVersionUID = 1L;

	public String screenshot;
	public int play_count;
	public String age_interval;
}
