/*
 * Serializable textbook unit with an id and title; classes lists the ClassItem lessons in it.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;
import java.util.List;

/**
 * 课本目录的一项（单元），classes 是它的课
 */
public class MuLuItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String title;
	public List<ClassItem> classes;
}
