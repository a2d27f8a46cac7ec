/*
 * Round on/off toggle: the view registers itself as its own click listener, and each click flips
 * the state, redraws the circle and then tells the optional listener the new value.
 */
package com.dalvira.zhdd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dalvira.zhdd.intface.OnLightSwitchToggleListener;

/**
 * 呼吸灯开关：点一下切换开和关，并通知监听者
 */
public class BreathLightSwitch extends View implements View.OnClickListener {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnLightSwitchToggleListener mListener;
	/**
	 * Starts on, so the first click reports false.
	 */
	private boolean mOn = true;

	public BreathLightSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setOnLightSwitchToggleListener(OnLightSwitchToggleListener listener) {
		mListener = listener;
	}

	public boolean isOn() {
		return mOn;
	}

	@Override
	public void onClick(View v) {
		mOn = !mOn;
		invalidate();
		if (mListener != null) {
			mListener.OnLightSwitchToggle(mOn);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mPaint.setColor(mOn ? Color.rgb(0x2e, 0xb8, 0x4b) : Color.GRAY);
		// The radius is half the shorter side, so the circle fits inside a view that is not
		// square.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, mPaint);
	}
}
