/*
 * Picasso transformation that redraws a bitmap as a rounded rectangle inset by margin on every
 * side, leaving the margin transparent; key() encodes both parameters so Picasso caches each
 * radius and margin pair separately.
 */
package com.dalvira.zhdd.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * Picasso的圆角变换：radius 为圆角半径，margin 为四周留白
 */
public class RoundedTransformation implements Transformation {
	private final int radius;
	private final int margin;

	public RoundedTransformation(int radius, int margin) {
		this.radius = radius;
		this.margin = margin;
	}

	@Override
	public Bitmap transform(Bitmap source) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The shader samples the source at the same coordinates, so drawing only inside the inset
		// rectangle keeps the pixels in place.
		paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		new Canvas(output).drawRoundRect(new RectF(margin, margin, source.getWidth() - margin,
				source.getHeight() - margin), radius, radius, paint);
		// Picasso's Transformation contract requires recycling the input when a new bitmap is
		// returned; here the output is always a new bitmap.
		if (source != output) {
			source.recycle();
		}
		return output;
	}

	@Override
	public String key() {
		return "rounded(" + radius + "," + margin + ")";
	}
}
