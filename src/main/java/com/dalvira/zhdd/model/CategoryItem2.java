/*
 * A first-level category whose second-level categories are held in child.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;
import java.util.List;

/**
 * 学伴的一级分类，child 是它的二级分类
 */
public class CategoryItem2 implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public List<SubCategoryItem> child;
}
