/*
 * One lesson, which RecentBookAdapter passes as the "ClassItem" extra.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

/**
 * 课本的一课
 */
public class ClassItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String title;
}
