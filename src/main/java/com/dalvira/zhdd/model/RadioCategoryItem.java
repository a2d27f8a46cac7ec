/*
 * Serializable radio category with id, name, code, icon, catalog and home page. sort and the
 * created, updated and deleted timestamps are kept as strings.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

/**
 * 电台的分类，服务器给的 enabled 是布尔值
 */
public class RadioCategoryItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public String code;
	public boolean enabled;
	public String sort;
	public String created_at;
	public String updated_at;
	public String deleted_at;
	public String icon;
	public String catalog;
	public String home_page;
}
