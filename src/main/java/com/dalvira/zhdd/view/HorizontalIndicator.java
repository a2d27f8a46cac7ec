/*
 * A white block a quarter of the view's width that slides from left to right as the caller reports
 * scroll progress.
 */
package com.dalvira.zhdd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向滚动的指示条：白色块随 HorizontalScrollView 的滚动移动
 */
public class HorizontalIndicator extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRatio;

	public HorizontalIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.WHITE);
	}

	/** deltaX：已滚动的距离，maxX：可滚动的最大距离 */
	public void onScrollChanged(int deltaX, int maxX) {
		// Progress is clamped to 0..1, and a non-positive maxX gives 0 so there is no division by
		// zero.
		mRatio = maxX > 0 ? Math.max(0f, Math.min(1f, (float) deltaX / maxX)) : 0f;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float block = getWidth() / 4f;
		// The block travels the width minus its own size, so at ratio 1 its right edge meets the
		// view's edge; e.g. width 400 and ratio 0.5 give left 150.
		float left = (getWidth() - block) * mRatio;
		canvas.drawRect(left, 0, left + block, getHeight(), mPaint);
	}
}
