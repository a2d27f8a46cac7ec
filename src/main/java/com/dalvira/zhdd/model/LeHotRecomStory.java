package com.dalvira.zhdd.model;

import java.io.Serializable;

/**
 * 一个推荐的故事
 */
public class LeHotRecomStory implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String category_id;//";11;" 为儿歌
	public String catalog;
	public String name;
	public String cover;
	public String url;
	public String enabled;
	public String sort;
	public int length;//时长（秒）
	public String lines;//台词
	public String created_at;
	public String updated_at;
	public String deleted_at;
	public String followers;
	public String corner_icon;
	public String author;
	public String tags;
	public String screenshot;
	public int play_count;
	public String age_interval;
}
