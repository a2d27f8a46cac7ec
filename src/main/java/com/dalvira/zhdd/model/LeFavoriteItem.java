/*
 * One favorite: its id, category and the favorited episode; isChecked is local edit state.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

/**
 * 一条收藏：收藏的那一集
 */
public class LeFavoriteItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String category;
	public AlbumItem episode;
	/** 编辑时是否选中，只在本地 */
	public boolean isChecked;
}
