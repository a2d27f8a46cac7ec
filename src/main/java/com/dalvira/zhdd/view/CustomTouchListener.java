/*
 * Forwards every touch to the shared CommonUtil.VIEW_TOUCH_DARK listener and returns its result;
 * the class holds no state of its own.
 */
package com.dalvira.zhdd.view;

import android.view.MotionEvent;
import android.view.View;

import com.dalvira.zhdd.util.CommonUtil;

/**
 * 按下时变暗，抬起或取消时恢复；不消费触摸事件
 */
public class CustomTouchListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return CommonUtil.VIEW_TOUCH_DARK.onTouch(v, event);
	}
}
