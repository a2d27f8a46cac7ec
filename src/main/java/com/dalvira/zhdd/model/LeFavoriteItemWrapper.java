/*
 * One page of favorites in data, while total counts all the favorites.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;
import java.util.List;

/**
 * 一页收藏和收藏的总数
 */
public class LeFavoriteItemWrapper implements Serializable {
	private static final long serialVersionUID = 1L;

	public int total;
	public List<LeFavoriteItem> data;
}
