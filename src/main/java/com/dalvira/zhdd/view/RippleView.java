/*
 * A RelativeLayout that draws a growing translucent circle over its children after a finger lifts.
 * onInterceptTouchEvent starts the ripple without taking the event, a Runnable advances the
 * elapsed time every 20 ms, dispatchDraw paints the circle from that time, and the listener fires
 * once 300 ms is reached.
 */
package com.dalvira.zhdd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 点击时从触点扩散一圈水波纹，波纹结束后回调 onComplete；不可用时不响应
 */
public class RippleView extends RelativeLayout {
	private static final int DURATION = 300;
	private static final int FRAME = 20;

	public interface OnRippleCompleteListener {
		void onComplete(RippleView rippleView);
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnRippleCompleteListener mListener;
	private float mX;
	private float mY;
	/**
	 * -1 means idle; 0 and up is the elapsed milliseconds of the running ripple.
	 */
	private int mElapsed = -1;

	public RippleView(Context context) {
		this(context, null);
	}

	public RippleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mPaint.setColor(Color.WHITE);
		// Alpha 90 of 255 keeps the children visible through the circle.
		mPaint.setAlpha(90);
	}

	public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Only a finger lift while enabled and idle starts a ripple, so taps during a running
		// ripple are ignored.
		if (isEnabled() && event.getAction() == MotionEvent.ACTION_UP && mElapsed < 0) {
			mX = event.getX();
			mY = event.getY();
			mElapsed = 0;
			postInvalidate();
			postDelayed(mStep, FRAME);
		}
		return false;
	}

	private final Runnable mStep = new Runnable() {
		@Override
		public void run() {
			mElapsed += FRAME;
			invalidate();
			if (mElapsed < DURATION) {
				postDelayed(this, FRAME);
			} else {
				// Returning to idle before the callback lets the listener start work while a new
				// ripple can already begin.
				mElapsed = -1;
				if (mListener != null) {
					mListener.onComplete(RippleView.this);
				}
			}
		}
	};

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mElapsed >= 0) {
			// The radius grows linearly to the larger side; e.g. a 400x200 view at 150 ms gives
			// 200 px.
			float radius = Math.max(getWidth(), getHeight()) * mElapsed / (float) DURATION;
			canvas.drawCircle(mX, mY, radius, mPaint);
		}
	}
}
