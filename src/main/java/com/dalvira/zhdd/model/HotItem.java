/*
 * One tappable page area in 1024×1536 page units. A start_x of 512 is mid-width, so scale by the
 * shown width divided by 1024.
 */
package com.dalvira.zhdd.model;

import java.io.Serializable;

/**
 * 页面上的一个热区，位置和大小按 1024 x 1536 的页面计；英文和中文语音，中文内容
 */
public class HotItem implements Serializable {
	private static final long serialVersionUID = 1L;

	public float start_x;
	public float start_y;
	public float width;
	public float height;
	public String voice_en;
	public String voice_zh;
	public String content_zh;
}
