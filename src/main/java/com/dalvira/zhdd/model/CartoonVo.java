/*
 * One album entry. TabFragment's content grid shows these and opens story details by id; total and
 * followers are strings.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

/**
 * 一个专辑（动画、故事、儿歌）
 */
public class CartoonVo implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public String name;
	public String cover;
	public String corner_icon;
	public String total;
	public String followers;
}
