/*
 * Plain serializable holder for one album's name, cover and tag text.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

/**
 * 私人频道里的一个专辑
 */
public class LePrivateChannelItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String album_name;
	public String album_cover;
	public String tags;
}
