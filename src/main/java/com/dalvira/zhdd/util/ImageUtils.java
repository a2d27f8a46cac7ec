/*
 * Bitmap helpers: decode an image from a content URI, and scale a bitmap to cover a target size
 * and then crop its center; both return null instead of throwing on bad input.
 */
package com.dalvira.zhdd.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

public class ImageUtils {

	/** 读出URI指向的图片，读不出时为null */
	public static Bitmap getBitmapFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 按比例缩放到刚好盖住 width x height，再从中间裁出这个大小
	 */
	public static Bitmap scaleCropToFit(Bitmap source, int width, int height, boolean filter) {
		if (source == null || source.getWidth() == 0 || source.getHeight() == 0) {
			return null;
		}
		// The larger ratio makes the scaled image cover both target sides; e.g. a 200x100 source
		// to 100x100 takes max(0.5, 1.0) = 1.0, stays 200x100, and is cropped from x offset 50.
		float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
		// Math.max keeps rounding from leaving a scaled side one pixel short, which would push the
		// crop rectangle past the bitmap.
		int scaledWidth = Math.max(width, Math.round(source.getWidth() * scale));
		int scaledHeight = Math.max(height, Math.round(source.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, filter);
		return Bitmap.createBitmap(scaled, (scaledWidth - width) / 2, (scaledHeight - height) / 2, width, height);
	}
}
