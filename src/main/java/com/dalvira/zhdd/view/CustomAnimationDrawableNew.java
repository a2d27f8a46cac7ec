/*
 * Copies the frames and durations of another AnimationDrawable, plays them once, and posts
 * onAnimationFinish to the main thread after the sum of all frame durations. start() reschedules
 * that callback and stop() cancels it, so at most one finish callback is pending.
 */
package com.dalvira.zhdd.view;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;

/**
 * 播放一遍的帧动画：帧取自给定的动画，放完最后一帧时回调 onAnimationFinish
 */
public abstract class CustomAnimationDrawableNew extends AnimationDrawable {
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mFinish = new Runnable() {
		@Override
		public void run() {
			onAnimationFinish();
		}
	};

	public CustomAnimationDrawableNew(AnimationDrawable frames) {
		for (int i = 0; i < frames.getNumberOfFrames(); i++) {
			addFrame(frames.getFrame(i), frames.getDuration(i));
		}
		setOneShot(true);
	}

	/** 所有帧的总时长 */
	private int frameTotal() {
		int total = 0;
		for (int i = 0; i < getNumberOfFrames(); i++) {
			total += getDuration(i);
		}
		return total;
	}

	@Override
	public void start() {
		super.start();
		// Removing the pending callback first keeps a restart from firing two finish callbacks.
		mHandler.removeCallbacks(mFinish);
		// e.g. three frames of 100 ms fire the callback 300 ms after start; the delay is a timer
		// and does not follow the frames actually shown.
		mHandler.postDelayed(mFinish, frameTotal());
	}

	@Override
	public void stop() {
		super.stop();
		mHandler.removeCallbacks(mFinish);
	}

	@Override
	public boolean selectDrawable(int index) {
		return super.selectDrawable(index);
	}

	public abstract void onAnimationFinish();
}
