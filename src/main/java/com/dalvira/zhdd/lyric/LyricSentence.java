/*
 * A timed lyric line with a start, an end and its text. The end stays at Long.MAX_VALUE until
 * setToTime, so a line left open matches every later time.
 */
package com.dalvira.zhdd.lyric;

/**
 * 一句歌词：开始时间、结束时间（毫秒）和内容；结束时间未定时一直到最后
 */
public class LyricSentence {
	private final long startTime;
	private long toTime = Long.MAX_VALUE;
	private final String content;

	public LyricSentence(long startTime, String content) {
		this.startTime = startTime;
		this.content = content;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getToTime() {
		return toTime;
	}

	public void setToTime(long toTime) {
		this.toTime = toTime;
	}

	public String getContentText() {
		return content;
	}

	/** 这个时刻是否在这一句里 */
	public boolean isInTime(long time) {
		// Both ends count: with 1000..2000, the times 1000 and 2000 match but 2001 does not.
		return time >= startTime && time <= toTime;
	}
}
