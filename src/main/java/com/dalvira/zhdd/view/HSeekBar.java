/*
 * A SeekBar that owns one HintDelegate, created with the bar and returned by getHintDelegate; the
 * delegate only stores and returns an int popup style, which starts at 0.
 */
package com.dalvira.zhdd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * 带提示的拖动条：拖动时在标题上显示当前值（分钟）
 */
public class HSeekBar extends SeekBar {
	/** 提示的样式 */
	public static class HintDelegate {
		private int mPopupStyle;

		public void setPopupStyle(int style) {
			mPopupStyle = style;
		}

		public int getPopupStyle() {
			return mPopupStyle;
		}
	}

	private final HintDelegate mHintDelegate = new HintDelegate();

	public HSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HintDelegate getHintDelegate() {
		return mHintDelegate;
	}
}
