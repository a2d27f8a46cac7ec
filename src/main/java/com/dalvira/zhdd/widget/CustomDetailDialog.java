/*
 * Gathers up to four detail lines into the message and turns the dialog into a single close button
 * unless a positive action is set.
 */
package com.dalvira.zhdd.widget;

import android.content.Context;

/**
 * 专辑详情对话框：适合年龄、播放次数、更新时间和简介
 */
public class CustomDetailDialog extends CustomCommonDialog {

	public CustomDetailDialog(Context context) {
		super(context);
	}

	public static class Builder extends CustomCommonDialog.Builder {
		private final StringBuilder mLines = new StringBuilder();

		public Builder(Context context) {
			super(context);
		}

		@Override
		public Builder setTitle(String title) {
			super.setTitle(title);
			return this;
		}

		private Builder line(String text) {
			// A newline goes only between lines, so the lines appear in call order: "a", then "b",
			// gives "a\nb".
			if (mLines.length() > 0) {
				mLines.append('\n');
			}
			mLines.append(text);
			return this;
		}

		public Builder setFitAges(String text) {
			return line(text);
		}

		public Builder setPlayTimes(String text) {
			return line(text);
		}

		public Builder setUpdateTime(String text) {
			return line(text);
		}

		public Builder setStoryAbs(String text) {
			return line(text);
		}

		@Override
		public CustomDetailDialog create() {
			// Replaces any message set earlier through setMessage.
			setMessage(mLines.toString());
			// With no positive listener, the positive button becomes "关闭" and takes the negative
			// listener, and the negative button is hidden. If both listeners were null, the click
			// just dismisses.
			if (positiveListener == null) {
				positiveText = "关闭";
				positiveListener = negativeListener;
				negativeListener = null;
			}
			CustomDetailDialog dialog = new CustomDetailDialog(context);
			dialog.setContentView(bind(dialog));
			return dialog;
		}
	}
}
