/*
 * A centered TextView whose setNumber replaces the text with a fixed count label built from the
 * given number.
 */
package com.dalvira.zhdd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 显示已测评次数的卡片
 */
public class CardPane extends TextView {

	public CardPane(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setNumber(int number) {
		setText("已测评" + number + "次");
	}
}
