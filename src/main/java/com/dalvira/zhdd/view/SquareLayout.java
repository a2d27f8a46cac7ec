/*
 * Passes the width spec as the height spec too, so with an exact width the layout and its children
 * are measured as a square of that width.
 */
package com.dalvira.zhdd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 正方形的容器：高等于宽（聊天气泡里放故事封面）
 */
public class SquareLayout extends RelativeLayout {

	public SquareLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}
}
