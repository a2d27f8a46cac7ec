/*
 * Common dialog with a 24-hour TimePicker placed under the message. The positive button reports
 * the picked hour and minute through its own listener type.
 */
package com.dalvira.zhdd.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.dalvira.zhdd.R;

/**
 * 选择时间的对话框：标题、时间选择和取消/确定按钮，确定时交回所选的时和分
 */
public class CustomTimeDialog extends CustomCommonDialog {

	public CustomTimeDialog(Context context) {
		super(context);
	}

	public static class Builder extends CustomCommonDialog.Builder {

		public interface OnOkClickListener {
			void onClickOk(int hour, int minute);
		}

		/**
		 * Called with the time when OK is pressed.
		 */
		private OnOkClickListener okListener;

		public Builder(Context context) {
			super(context);
		}

		@Override
		public Builder setTitle(String title) {
			super.setTitle(title);
			return this;
		}

		@Override
		public Builder setNegativeButton(String text, OnClickListener listener) {
			super.setNegativeButton(text, listener);
			return this;
		}

		/**
		 * Stores only the label and callback; create turns them into the real positive listener.
		 */
		public Builder setPositiveButton(String text, OnOkClickListener listener) {
			this.positiveText = text;
			this.okListener = listener;
			return this;
		}

		@Override
		public CustomTimeDialog create() {
			CustomTimeDialog dialog = new CustomTimeDialog(context);
			final TimePicker picker = new TimePicker(context);
			// The hour is reported in 24-hour form, from 0 to 23.
			picker.setIs24HourView(true);
			// The wrapper is set as positiveListener, so bindButton will not dismiss the dialog
			// when OK is clicked; the callback must close it if needed.
			setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (okListener != null) {
						okListener.onClickOk(picker.getCurrentHour(), picker.getCurrentMinute());
					}
				}
			});
			View view = bind(dialog);
			ViewGroup message = (ViewGroup) view.findViewById(R.id.dialog_message).getParent();
			// Inserted just after the message view in the same parent, whether or not the message
			// is shown.
			message.addView(picker, message.indexOfChild(view.findViewById(R.id.dialog_message)) + 1);
			dialog.setContentView(view);
			return dialog;
		}
	}
}
