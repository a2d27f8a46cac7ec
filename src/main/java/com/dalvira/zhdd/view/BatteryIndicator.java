/*
 * Battery icon drawn from two fields, a level clamped to 0..1 and a charging flag; each setter
 * stores its value and invalidates so onDraw repaints with it.
 */
package com.dalvira.zhdd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 电池图标：按电量填充，充电时为绿色，电量低于两成时为红色
 */
public class BatteryIndicator extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mLevel;
	private boolean mCharging;

	public BatteryIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** level 0..1 */
	public void updateBattery(float level) {
		mLevel = Math.max(0f, Math.min(1f, level));
		invalidate();
	}

	public void setChargeState(boolean charging) {
		mCharging = charging;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The rightmost 8% of the width is the terminal cap; the body outline ends where the cap
		// begins.
		float cap = getWidth() * 0.08f;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		mPaint.setColor(Color.DKGRAY);
		canvas.drawRect(1, 1, getWidth() - cap, getHeight() - 1, mPaint);
		canvas.drawRect(getWidth() - cap, getHeight() * 0.3f, getWidth() - 1, getHeight() * 0.7f, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		// Charging takes precedence over the low-level red.
		mPaint.setColor(mCharging ? Color.rgb(0x2e, 0xb8, 0x4b) : mLevel < 0.2f ? Color.RED : Color.DKGRAY);
		// The fill is inset 3 px inside the outline and its width scales with level; e.g. width
		// 100 and level 0.5 give cap 8 and a fill from 3 to 3 + 86 * 0.5 = 46.
		canvas.drawRect(3, 3, 3 + (getWidth() - cap - 6) * mLevel, getHeight() - 3, mPaint);
	}
}
