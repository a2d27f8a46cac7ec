/*
 * Update dialog built from its own update_dialog layout instead of bind. create stores the
 * progress and info views in public builder fields so that callers can update download progress
 * while the dialog is shown.
 */
package com.dalvira.zhdd.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvira.zhdd.R;

/**
 * 版本更新对话框：更新内容，下载时显示进度、已下载大小和网速
 */
public class CustomUpdateDialog extends CustomCommonDialog {

	public CustomUpdateDialog(Context context) {
		super(context);
	}

	public static class Builder extends CustomCommonDialog.Builder {
		/**
		 * These fields stay null until create runs, and each create replaces them with the newest
		 * dialog's views.
		 */
		public View umeng_update_frame;
		public ProgressBar pb_day;
		public TextView tv_filetip;
		public TextView tv_netspeed;
		public TextView tv_wifi;
		public TextView tv_version;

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
		public Builder setNegativeButton(String text, OnClickListener listener) {
			super.setNegativeButton(text, listener);
			return this;
		}

		@Override
		public Builder setPositiveButton(String text, OnClickListener listener) {
			super.setPositiveButton(text, listener);
			return this;
		}

		@Override
		public CustomUpdateDialog create() {
			CustomUpdateDialog dialog = new CustomUpdateDialog(context);
			View view = LayoutInflater.from(context).inflate(R.layout.update_dialog, null);
			umeng_update_frame = view.findViewById(R.id.umeng_update_frame);
			pb_day = (ProgressBar) view.findViewById(R.id.pb_day);
			tv_filetip = (TextView) view.findViewById(R.id.tv_filetip);
			tv_netspeed = (TextView) view.findViewById(R.id.tv_netspeed);
			tv_wifi = (TextView) view.findViewById(R.id.tv_wifi);
			tv_version = (TextView) view.findViewById(R.id.tv_version);
			((TextView) view.findViewById(R.id.update_title)).setText(title);
			((TextView) view.findViewById(R.id.update_message)).setText(message);
			// Both buttons are always shown here, with default labels when no text is set; a
			// button with no listener just dismisses.
			bindButton(dialog, (Button) view.findViewById(R.id.update_negative), negativeText, "以后再说",
					negativeListener, BUTTON_NEGATIVE);
			bindButton(dialog, (Button) view.findViewById(R.id.update_positive), positiveText, "立即更新",
					positiveListener, BUTTON_POSITIVE);
			dialog.setContentView(view);
			return dialog;
		}
	}
}
