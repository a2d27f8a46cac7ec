/*
 * Plain Dialog with no behaviour of its own; callers set its content.
 */
package com.dalvira.zhdd.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * 首页上的提示框
 */
public class CustomTipDialog2 extends Dialog {

	public CustomTipDialog2(Context context) {
		super(context);
	}
}
