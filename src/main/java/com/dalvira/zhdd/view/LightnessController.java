/*
 * Horizontal slider: every touch event sets the lightness to the touch x as a fraction of the
 * width, redraws the knob there and reports the value to the optional listener.
 */
package com.dalvira.zhdd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dalvira.zhdd.intface.OnLightnessChangedListener;

/**
 * 亮度条：拖动时按触点位置给出 0..1 的亮度
 */
public class LightnessController extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnLightnessChangedListener mListener;
	/**
	 * Starts at full lightness, with the knob drawn at the right edge.
	 */
	private double mLightness = 1;

	public LightnessController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLightnessChangedListener(OnLightnessChangedListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Before layout the width is 0 and the division would give infinity or NaN, so the touch
		// is not taken.
		if (getWidth() == 0) {
			return false;
		}
		mLightness = Math.max(0, Math.min(1, event.getX() / getWidth()));
		invalidate();
		if (mListener != null) {
			// The listener always receives true as its third argument.
			mListener.onLightnessChanged(event.getX(), event.getY(), true, mLightness);
		}
		// Taking the DOWN event keeps MOVE and UP coming to this view; e.g. x 150 on a 600-wide
		// bar gives 0.25.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setColor(Color.LTGRAY);
		canvas.drawRect(0, getHeight() * 0.4f, getWidth(), getHeight() * 0.6f, mPaint);
		mPaint.setColor(Color.DKGRAY);
		canvas.drawCircle((float) (getWidth() * mLightness), getHeight() / 2f, getHeight() / 3f, mPaint);
	}
}
