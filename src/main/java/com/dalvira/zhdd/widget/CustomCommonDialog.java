/*
 * Dialog without a title bar, filled in by its Builder from the dialog_common layout. Builder
 * setters only store values. create makes the dialog, and bind inflates the layout, hides empty
 * text views and wires the two buttons through bindButton. Subclass builders reuse bind and
 * bindButton and reach the stored fields directly.
 */
package com.dalvira.zhdd.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalvira.zhdd.R;

/**
 * 通用的确认对话框：标题、小标题、内容和左右两个按钮
 */
public class CustomCommonDialog extends Dialog {

	public CustomCommonDialog(Context context) {
		super(context);
		// Must run before setContentView, which happens in Builder.create.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {
		protected final Context context;
		protected String title;
		protected String messageTitle;
		protected String message;
		protected String negativeText;
		protected String positiveText;
		protected OnClickListener negativeListener;
		protected OnClickListener positiveListener;
		protected View contentView;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessageTitle(String messageTitle) {
			this.messageTitle = messageTitle;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/** 用这个视图代替内容文字 */
		public Builder setContentView(View view) {
			this.contentView = view;
			return this;
		}

		public Builder setNegativeButton(String text, OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text, OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public CustomCommonDialog create() {
			CustomCommonDialog dialog = new CustomCommonDialog(context);
			// Text and buttons are bound as the view is built, so setters called after create have
			// no effect on the dialog.
			dialog.setContentView(bind(dialog));
			return dialog;
		}

		/** 填好对话框布局；没有文字的部分隐藏，没有取消按钮时只有一个按钮 */
		protected View bind(final Dialog dialog) {
			View view = LayoutInflater.from(context).inflate(R.layout.dialog_common, null);
			show((TextView) view.findViewById(R.id.dialog_title), title);
			show((TextView) view.findViewById(R.id.dialog_message_title), messageTitle);
			show((TextView) view.findViewById(R.id.dialog_message), message);
			if (contentView != null) {
				// The extra view goes into the message's parent, just after the message, whether
				// or not the message text is shown.
				ViewGroup parent = (ViewGroup) view.findViewById(R.id.dialog_message).getParent();
				parent.addView(contentView, parent.indexOfChild(view.findViewById(R.id.dialog_message)) + 1);
			}
			Button negative = (Button) view.findViewById(R.id.dialog_negative);
			Button positive = (Button) view.findViewById(R.id.dialog_positive);
			// The negative button appears only when it has a listener, even if text was set. The
			// positive button is always shown.
			negative.setVisibility(negativeListener == null ? View.GONE : View.VISIBLE);
			bindButton(dialog, negative, negativeText, "取消", negativeListener, DialogInterface.BUTTON_NEGATIVE);
			bindButton(dialog, positive, positiveText, "确定", positiveListener, DialogInterface.BUTTON_POSITIVE);
			return view;
		}

		/** 按钮的文字（没有时用默认文字）和点击；没有监听时点击关闭对话框 */
		protected void bindButton(final Dialog dialog, Button button, String text, String defaultText,
				final OnClickListener listener, final int which) {
			// A null or empty text falls back to the default label.
			button.setText(text == null || text.length() == 0 ? defaultText : text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When a listener is given, the dialog is not dismissed here; the listener
					// must do it if needed.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}

	private static void show(TextView view, String text) {
		view.setText(text);
		// Null or empty text hides the view and frees its space.
		view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
