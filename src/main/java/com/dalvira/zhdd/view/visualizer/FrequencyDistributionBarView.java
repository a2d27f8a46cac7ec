/*
 * Draws four bars that fill the view's width from its bottom edge. While playing, onDraw moves the
 * bar heights along one step and schedules the next redraw 200 ms later, so the animation runs
 * until setPlaying(false).
 */
package com.dalvira.zhdd.view.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 设备图标：几根竖条，设备播放时竖条跳动，不播放时静止
 */
public class FrequencyDistributionBarView extends View {
	private static final int BAR_COUNT = 4;
	/**
	 * Each bar's height as a fraction of the view's height while playing.
	 */
	private static final float[] REST = {0.4f, 0.7f, 0.5f, 0.8f};

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mPlaying;
	private int mFrame;

	public FrequencyDistributionBarView(Context context) {
		this(context, null);
	}

	public FrequencyDistributionBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.WHITE);
	}

	public void setBlackColor() {
		mPaint.setColor(Color.BLACK);
		invalidate();
	}

	public void setPlaying(boolean playing) {
		mPlaying = playing;
		invalidate();
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Four bars with three gaps of equal width make 7 slots; a width of 70 gives slots of 10,
		// with bars starting at x = 0, 20, 40 and 60.
		float slot = getWidth() / (float) (BAR_COUNT * 2 - 1);
		for (int i = 0; i < BAR_COUNT; i++) {
			// The frame count moves the heights along one bar per frame: at frame 1, bar 0 gets
			// 0.7. When not playing, every bar is 0.3.
			float level = mPlaying ? REST[(i + mFrame) % BAR_COUNT] : 0.3f;
			// Top edge measured from the bottom; a level of 0.4 on a height of 100 gives top = 60.
			float top = getHeight() * (1 - level);
			canvas.drawRect(i * 2 * slot, top, i * 2 * slot + slot, getHeight(), mPaint);
		}
		// Each drawn frame schedules the next; once mPlaying is false no further redraw is posted.
		if (mPlaying) {
			mFrame++;
			postInvalidateDelayed(200);
		}
	}
}
