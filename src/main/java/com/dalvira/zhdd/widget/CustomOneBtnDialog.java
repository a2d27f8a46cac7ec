/*
 * Common dialog whose builder overrides only title, message and positive button. These calls
 * return this builder, so the negative button stays hidden unless a listener is set on it.
 */
package com.dalvira.zhdd.widget;

import android.content.Context;

/**
 * 只有一个按钮的提示对话框
 */
public class CustomOneBtnDialog extends CustomCommonDialog {

	public CustomOneBtnDialog(Context context) {
		super(context);
	}

	public static class Builder extends CustomCommonDialog.Builder {

		public Builder(Context context) {
			super(context);
		}

		@Override
		public Builder setTitle(String title) {
			super.setTitle(title);
			return this;
		}

		@Override
		public Builder setMessage(String message) {
			super.setMessage(message);
			return this;
		}

		@Override
		public Builder setPositiveButton(String text, OnClickListener listener) {
			super.setPositiveButton(text, listener);
			return this;
		}

		/**
		 * Same as the base create, but returns the narrower dialog type.
		 */
		@Override
		public CustomOneBtnDialog create() {
			CustomOneBtnDialog dialog = new CustomOneBtnDialog(context);
			dialog.setContentView(bind(dialog));
			return dialog;
		}
	}
}
