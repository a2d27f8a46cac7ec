/*
 * Dot indicator for a ScrollLayout. bindScrollViewGroup creates one dot per child screen and
 * registers a screen-change listener. showCurrent then repaints every dot so that only the current
 * index is dark gray.
 */
package com.dalvira.zhdd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 翻页的圆点指示器：一页一个点，当前页的点为深色
 */
public class PageControlView extends LinearLayout {

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void bindScrollViewGroup(ScrollLayout scrollViewGroup) {
		// Clears earlier dots so that binding again does not add a second set.
		removeAllViews();
		// 8 dp converted to pixels: at density 2.0 this gives 16 px dots with 8 px margins on each
		// side.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < scrollViewGroup.getChildCount(); i++) {
			View dot = new View(getContext());
			LayoutParams params = new LayoutParams(size, size);
			params.setMargins(size / 2, size / 2, size / 2, size / 2);
			addView(dot, params);
		}
		showCurrent(scrollViewGroup.getCurScreen());
		scrollViewGroup.setOnScreenChangeListener(new ScrollLayout.OnScreenChangeListener() {
			@Override
			public void onScreenChange(int currentIndex) {
				showCurrent(currentIndex);
			}
		});
	}

	private void showCurrent(int current) {
		for (int i = 0; i < getChildCount(); i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			// An index outside 0 to count-1 leaves all dots light.
			dot.setColor(i == current ? Color.DKGRAY : Color.LTGRAY);
			getChildAt(i).setBackground(dot);
		}
	}
}
