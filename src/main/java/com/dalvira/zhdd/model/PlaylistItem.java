/*
 * One playlist episode keyed by EpisodeId, with its Order, TimeRange text, subtitle and collection
 * title.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

/**
 * 今天的播放列表中的一集
 */
public class PlaylistItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int EpisodeId;
	public String AddedTime;
	public String SubTitle;
	public int Order;
	public String TimeRange;
	public String CollectionTitle;
}
