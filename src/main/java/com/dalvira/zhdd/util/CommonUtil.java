package com.dalvira.zhdd.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

/**
 * Static helpers. VIEW_TOUCH_DARK keeps no state, so one instance can serve many views at once.
 * showToask shows msg as a short toast.
 */
public class CommonUtil {

	/**
	 * 按下时视图变暗，抬起或取消时恢复；不消费触摸事件，点击照常响应
	 */
	public static final View.OnTouchListener VIEW_TOUCH_DARK = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				v.setAlpha(0.6f);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setAlpha(1f);
				break;
			default:
				break;
			}
			return false;
		}
	};

	public static void showToask(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
