/*
 * Groups playback records under one date tag; list holds every record sharing it.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;
import java.util.List;

/**
 * 同一天的播放记录
 */
public class LePlaybackRecordWrapper implements Serializable {
	private static final long serialVersionUID = 1L;

	public String dateTag;
	public List<LePlaybackRecord> list;
}
