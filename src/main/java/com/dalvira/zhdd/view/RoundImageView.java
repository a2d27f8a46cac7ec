/*
 * ImageView that clips its canvas to a rounded rectangle with an 8 dip corner radius before the
 * image is drawn.
 */
package com.dalvira.zhdd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalvira.zhdd.util.Tools;

/**
 * 圆角图片：按圆角矩形裁剪后再画
 */
public class RoundImageView extends ImageView {
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Tools.getPixelByDip(getContext(), 8);
		mRect.set(0, 0, getWidth(), getHeight());
		mPath.reset();
		mPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
		// The clip must be set before super.onDraw, since clipping afterwards would not affect
		// what is already drawn.
		canvas.clipPath(mPath);
		super.onDraw(canvas);
	}
}
