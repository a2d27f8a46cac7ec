/*
 * Draws a light-gray full ring, a blue arc for progress out of max starting at the top, and the
 * whole-number percent in the centre. It is redrawn on each setter call.
 */
package com.dalvira.zhdd.widget.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：灰色底环上画出完成的部分，中间是百分比
 */
public class DonutProgress extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mMax = 100;
	private int mProgress;

	public DonutProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMax(int max) {
		mMax = max;
		invalidate();
	}

	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}

	public int getProgress() {
		return mProgress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The ring's thickness is 10% of the smaller side, and the oval is inset by that much, so
		// 200 by 200 gives a stroke of 20.
		float stroke = Math.min(getWidth(), getHeight()) * 0.1f;
		mOval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(stroke);
		mPaint.setColor(Color.LTGRAY);
		canvas.drawArc(mOval, 0, 360, false, mPaint);
		mPaint.setColor(Color.rgb(0x4f, 0xba, 0xfc));
		// The sweep is clockwise from the top (-90 degrees), so 25 of 100 gives 90 degrees. A max
		// of zero or less draws no arc instead of dividing by zero.
		canvas.drawArc(mOval, -90, mMax <= 0 ? 0 : 360f * mProgress / mMax, false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// Text height is a quarter of the view's height.
		mPaint.setTextSize(getHeight() / 4f);
		// Integer division rounds the percentage down, so 2 of 3 shows 66%. The baseline sits a
		// twelfth of the height below the centre.
		canvas.drawText((mMax <= 0 ? 0 : mProgress * 100 / mMax) + "%", getWidth() / 2f,
				getHeight() / 2f + getHeight() / 12f, mPaint);
	}
}
