/*
 * Event carrying the chosen phrase text in a final field, read back through getContent.
 */
package com.dalvira.zhdd.event;

/**
 * 选中了一个常用语
 */
public class OnTextSelectEvent {
	private final String content;

	public OnTextSelectEvent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
