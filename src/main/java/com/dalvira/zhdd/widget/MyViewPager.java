/*
 * ViewPager whose swiping can be switched off without changing pages in code.
 */
package com.dalvira.zhdd.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可关掉左右滑动的 ViewPager
 */
public class MyViewPager extends ViewPager {
	/**
	 * When false, the pager neither intercepts nor handles touches, so it cannot be swiped.
	 */
	private boolean mScanScroll = true;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScanScroll(boolean scanScroll) {
		mScanScroll = scanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves touches to the child views.
		return mScanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mScanScroll && super.onTouchEvent(ev);
	}
}
