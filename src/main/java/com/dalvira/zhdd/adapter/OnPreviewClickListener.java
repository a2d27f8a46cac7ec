/*
 * Callback for a task's preview tap, passing the tapped view, the task id and its MP3 URL.
 */
package com.dalvira.zhdd.adapter;

import android.widget.TextView;

/**
 * 手机上试听一个任务的音频
 */
public interface OnPreviewClickListener {
	void onPreviewClick(TextView view, int id, String mp3_url);
}
