/*
 * One album category, with sort and the timestamps kept as strings and enabled as an int.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

/**
 * 专辑的分类
 */
public class CategoryItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public String code;
	public int enabled;
	public String sort;
	public String created_at;
	public String updated_at;
	public String deleted_at;
	public String icon;
	public String catalog;
	public String home_page;
}
