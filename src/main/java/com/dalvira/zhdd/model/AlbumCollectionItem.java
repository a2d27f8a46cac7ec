/*
 * Serializable album record with public fields, also readable through getters. Only id and name
 * have setters, and total holds the episode count.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

/**
 * 专辑的详情
 */
public class AlbumCollectionItem implements Serializable {
	/**
	 * Fixed serial version, so adding fields does not by itself change the class's serialized
	 * identity.
	 */
	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public String description;
	public int play_count;
	public String created_at;
	public String age_interval;
	public String cover;
	public String catalog;
	public String screenshot;
	public int total;//总集数

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public int getPlay_count() {
		return play_count;
	}

	public String getCreated_at() {
		return created_at;
	}

	public String getAge_interval() {
		return age_interval;
	}

	public String getCover() {
		return cover;
	}

	public String getCatalog() {
		return catalog;
	}

	public String getScreenshot() {
		return screenshot;
	}

	public int getTotal() {
		return total;
	}
}
