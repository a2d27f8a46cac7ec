/*
 * Wraps the shared Universal Image Loader singleton behind an instance API; the constructor keeps
 * nothing, so every call goes straight to the shared loader.
 */
package com.dalvira.zhdd.util;

import android.content.Context;
import android.widget.ImageView;

/**
 * 按地址显示图片（用 Universal Image Loader）
 */
public class ImageLoader {

	public ImageLoader(Context context) {
	}

	/** isRound：保留参数，图片按原样显示 */
	public void DisplayImage(String url, ImageView imageView, boolean isRound) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView);
	}
}
