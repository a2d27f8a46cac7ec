package com.dalvira.zhdd.model;

import java.io.Serializable;

/**
 * 一本课本
 */
public class BookItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public String bak;//版本说明
	public String image;//封面
	public int subject_id;//1 英文 2 语文 3 数学
}
