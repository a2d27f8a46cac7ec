/*
 * Serializable habit entry with image, name, audio URL and descriptions. time holds a clock time
 * as text, enable is an int flag and selected a boolean flag.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

/**
 * 一个习惯（含自定义习惯）
 */
public class PainPointItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public int id;
	public int enable;
	public String img;
	public String name;
	public String time;//HH:mm
	public String macid;
	public String mp3_url;
	public String desc;
	public String desc_short;
	public String user_number;
	public boolean selected;
}
