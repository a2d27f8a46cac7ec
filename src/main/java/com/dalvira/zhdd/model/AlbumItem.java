/*
 * One episode of an album, serializable. TabFragment receives it as the "selectdata" result extra
 * and uses album_id and sort.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

/**
 * 专辑里的一集
 */
public class AlbumItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public int album_id;
	public String album_name;
	public String album_cover;
	public String title;
	public int sort;//第几集
	public int length;//时长（秒）
	public boolean favorite;//是否已收藏
}
