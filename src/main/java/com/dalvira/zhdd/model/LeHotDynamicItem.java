/*
 * One of the user's dub works, with name, cover, play and like counts, and the update time as a
 * string.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

/**
 * 我的一个配音作品
 */
public class LeHotDynamicItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public String dub_name;
	public String dub_cover;
	public int play_count;
	public int like;
	public String updated_at;
	/** 编辑时是否选中，只在本地 */
	public boolean isChecked;
}
