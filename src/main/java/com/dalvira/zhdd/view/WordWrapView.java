/*
 * Flow layout: onMeasure and onLayout walk the children with the same rules, placing each to the
 * right of the last with 8 dip spacing and starting a new row when it would pass the right edge.
 * The two loops must stay in step, since onLayout places children at the sizes measured in
 * onMeasure.
 */
package com.dalvira.zhdd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动换行的容器：子视图从左到右排，一行放不下时换到下一行
 */
public class WordWrapView extends ViewGroup {
	private final int mSpacing;

	public WordWrapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSpacing = (int) (8 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int x = mSpacing;
		int y = mSpacing;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child may be up to the group's width and any height.
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
			// A child too wide for the row still goes on an empty row instead of wrapping again;
			// e.g. width 300 with two 140-wide children puts the second at 156 to 296, which fits,
			// and a third starts a new row.
			if (x + child.getMeasuredWidth() > width && x > mSpacing) {
				x = mSpacing;
				y += rowHeight + mSpacing;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth() + mSpacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// The height is the last row's top plus its tallest child plus the bottom spacing.
		setMeasuredDimension(width, y + rowHeight + mSpacing);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int x = mSpacing;
		int y = mSpacing;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x + child.getMeasuredWidth() > width && x > mSpacing) {
				x = mSpacing;
				y += rowHeight + mSpacing;
				rowHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + mSpacing;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
	}
}
