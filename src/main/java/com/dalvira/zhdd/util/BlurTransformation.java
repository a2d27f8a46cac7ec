/*
 * Picasso transformation that shrinks the bitmap to a quarter of each side and blurs it. It
 * averages all four ARGB channels in two box passes, horizontal then vertical. It returns the
 * smaller blurred bitmap and recycles the source.
 */
package com.dalvira.zhdd.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Picasso的模糊变换：先缩小，再横竖两遍方框模糊
 */
public class BlurTransformation implements Transformation {
	private static final int SAMPLING = 4;
	private final int mRadius;

	public BlurTransformation(int radius) {
		mRadius = radius;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		// Math.max keeps at least one pixel for sources under 4 pixels wide or high.
		int width = Math.max(1, source.getWidth() / SAMPLING);
		int height = Math.max(1, source.getHeight() / SAMPLING);
		Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
		int[] pixels = new int[width * height];
		small.getPixels(pixels, 0, width, 0, 0, width, height);
		// The radius shrinks with the image: radius 10 becomes 2, and radius 3 gives 0, which is
		// raised to 1.
		int radius = Math.max(1, mRadius / SAMPLING);
		pixels = blur(pixels, width, height, radius, true);
		pixels = blur(pixels, width, height, radius, false);
		Bitmap result = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		if (small != source) {
			small.recycle();
		}
		// Picasso requires the source to be recycled when a different bitmap is returned.
		source.recycle();
		return result;
	}

	private static int[] blur(int[] in, int width, int height, int radius, boolean horizontal) {
		int[] out = new int[in.length];
		int lines = horizontal ? height : width;
		int length = horizontal ? width : height;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the edges, so edge pixels average fewer samples; n
				// counts them.
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
					int p = in[horizontal ? line * width + k : k * width + line];
					a += p >>> 24;
					r += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				out[horizontal ? line * width + i : i * width + line] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		return out;
	}

	@Override
	public String key() {
		// Picasso caches by this key, so different radii get separate cache entries.
		return "blur(" + mRadius + ")";
	}
}
