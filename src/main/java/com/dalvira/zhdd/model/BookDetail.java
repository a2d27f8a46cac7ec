/*
 * One textbook page: the page image and the list of tappable hot areas on it.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;
import java.util.List;

/**
 * 课本的一页：页面图片和上面可点的热区
 */
public class BookDetail implements Serializable {
	private static final long serialVersionUID = 1L;

	public String img;
	public List<HotItem> hots;
}
