/*
 * Holds one played episode: its catalog, album id, sort value within the album, title and cover.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

/**
 * 一条播放记录：播放的那一集
 */
public class LePlaybackRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	public String catalog;
	public int album_id;
	public int episode_sort;
	public String title;
	public String cover;
}
