/*
 * Ring chart of storage use: convert2Angle turns free and total sizes into a used-arc angle and
 * invalidates, and onDraw paints a full gray ring and then the used arc clockwise from the top.
 */
package com.dalvira.zhdd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 存储空间圆环：灰色为全部，彩色弧为已用部分
 */
public class StorageIndicator extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private float mUsedAngle;

	public StorageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
	}

	/** 由剩余和总空间算出已用部分的角度 */
	public void convert2Angle(long free, long total) {
		// A non-positive total gives 0 to avoid dividing by zero; e.g. free 25 of total 100 gives
		// 270 degrees.
		mUsedAngle = total <= 0 ? 0 : 360f * (total - free) / total;
		invalidate();
	}

	public float getUsedAngle() {
		return mUsedAngle;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.min(getWidth(), getHeight()) * 0.1f;
		mPaint.setStrokeWidth(stroke);
		// The oval is inset by the stroke width so the stroked ring stays inside the view.
		mOval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(Color.rgb(0x4f, 0xba, 0xfc));
		// Starting at -90 degrees puts the arc's start at the top of the ring.
		canvas.drawArc(mOval, -90, mUsedAngle, false, mPaint);
	}
}
