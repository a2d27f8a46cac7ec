/*
 * A frame whose content spins while playing: play() starts an endless linear rotation about the
 * center and pause() clears it, with a flag recording which was called last.
 */
package com.dalvira.zhdd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

/**
 * 正在播放的封面：播放时转动，暂停时停下
 */
public class MusicPlayView extends FrameLayout {
	private boolean mPlaying;

	public MusicPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isPlay() {
		return mPlaying;
	}

	public void play() {
		mPlaying = true;
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// One full turn every 10 seconds; each play() starts a new animation from 0 degrees,
		// replacing any running one.
		rotate.setDuration(10000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		startAnimation(rotate);
	}

	public void pause() {
		mPlaying = false;
		clearAnimation();
	}
}
