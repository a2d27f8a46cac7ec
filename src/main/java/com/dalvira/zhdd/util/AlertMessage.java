/*
 * Shows short or long toast messages through one shared Toast and skips empty text. Both public
 * show methods end in showDefault.
 */
package com.dalvira.zhdd.util;

import android.content.Context;
import android.widget.Toast;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;

/**
 * 弹出提示信息工具类
 * 
 */
public class AlertMessage {
	/**
	 * Created on first use and then reused, so a new message replaces the text of the visible
	 * toast instead of queuing another one.
	 */
	private static Toast toast = null;

	/**
	 * 带有警告然后弹出提示信息
	 * 
	 * @param message
	 *            要显示的文本信息
	 * @param is_long
	 *            显示多久，当为true的时候显示时间比较长，false的时候显示时间比较短
	 */
	public static void show(Context mContext, String message, boolean is_long) {
		if (Tools.isEmpty(message)) {
			return;
		}
		int duration = is_long ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
		showDefault(mContext, message, duration);
	}

	/**
	 * 弹出默认的信息
	 * 
	 * @param message
	 *            要显示的信息文本
	 * @param duration
	 *            显示多久，当为long的时候显示时间比较长，short的时候显示时间比较短
	 */
	private static void showDefault(Context mContext, String message,
			int duration) {
		if (null == AlertMessage.toast) {
			// Built from the context returned by LeXiaoXiaoBanApp's getAppContext rather than from
			// the mContext argument, and kept for every later call.
			AlertMessage.toast = Toast.makeText(LeXiaoXiaoBanApp.getInstance().getAppContext(),
					message, duration);
		}
		AlertMessage.toast.setDuration(duration);
		AlertMessage.toast.setText(message);
		AlertMessage.toast.show();
	}

	/**
	 * 弹出给用户看的提示信息
	 * 
	 * @param mContext
	 *            要显示信息的Activity环境的Context值
	 * @param message
	 *            要显示的信息文本
	 */
	public static void show(Context mContext, String message) {
		AlertMessage.show(mContext, message, false);
	}
}
