/*
 * Serializable system message with id, title, content and creation time, plus read and selected
 * boolean flags.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

/**
 * 一条系统消息
 */
public class LeSysMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String title;
	public String content;
	public String created_at;
	public boolean read;
	public boolean selected;
}
