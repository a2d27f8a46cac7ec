/*
 * Lays its children side by side, each one container-width wide, and pages between them by
 * scrolling in whole widths. onInterceptTouchEvent takes a drag of more than a quarter width away
 * from the children. On release, onTouchEvent moves one page through snapToScreen, which clamps
 * the index and scrolls. It notifies the indicator and data-load listeners only when the page
 * actually changed. Each layout reapplies the offset of mCurScreen, so the shown page follows
 * width changes.
 */
package com.dalvira.zhdd.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 横向翻页的容器：子视图一页一个并排摆放，左右滑动翻到上一页或下一页
 */
public class ScrollLayout extends ViewGroup {

	public interface OnScreenChangeListenerDataLoad {
		void onScreenChange(int currentIndex);
	}

	/** 页面指示器用的翻页通知 */
	interface OnScreenChangeListener {
		void onScreenChange(int currentIndex);
	}

	/**
	 * Index of the shown page. It starts at 0 and changes only in snapToScreen.
	 */
	private int mCurScreen;
	/**
	 * X of the last ACTION_DOWN. Intercept and touch handling both use it to measure how far the
	 * finger moved.
	 */
	private float mDownX;
	private OnScreenChangeListenerDataLoad mDataLoadListener;
	private OnScreenChangeListener mIndicator;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScreenChangeListenerDataLoad(OnScreenChangeListenerDataLoad listener) {
		mDataLoadListener = listener;
	}

	void setOnScreenChangeListener(OnScreenChangeListener listener) {
		mIndicator = listener;
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	/** 翻到第 whichScreen 页（超出时取最近的一页），页变了就通知 */
	public void snapToScreen(int whichScreen) {
		// Clamps to [0, childCount-1]. With 3 children, 5 becomes 2 and -1 becomes 0; with no
		// children the result is 0.
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		// Scrolls even when the page is unchanged, which puts the view back at that page's exact
		// offset.
		scrollTo(whichScreen * getWidth(), 0);
		if (whichScreen != mCurScreen) {
			mCurScreen = whichScreen;
			if (mIndicator != null) {
				mIndicator.onScreenChange(whichScreen);
			}
			if (mDataLoadListener != null) {
				mDataLoadListener.onScreenChange(whichScreen);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child gets the container's own measure specs, so every page is measured like
			// the whole container.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans x from i*width to (i+1)*width. For example, a width of 720 puts child
			// 2 at 1440..2160.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Reapplies the current page's offset after placing the children, so a new width keeps the
		// same page in view.
		scrollTo(mCurScreen * width, 0);
	}

	/** 横向移动超过四分之一页宽时拦下，交给翻页 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = event.getX();
		}
		// Intercepts only a move farther than a quarter width from the down point, in either
		// direction; at width 800 that means more than 200 pixels. Smaller moves stay with the
		// child.
		return event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - mDownX) > getWidth() / 4f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			float dx = event.getX() - mDownX;
			// A negative dx (swipe left) past a quarter width goes to the next page, and a
			// positive one goes to the previous page. A shorter drag changes nothing.
			if (dx < -getWidth() / 4f) {
				snapToScreen(mCurScreen + 1);
			} else if (dx > getWidth() / 4f) {
				snapToScreen(mCurScreen - 1);
			}
			break;
		default:
			break;
		}
		// Consumes every event, so the ACTION_UP that decides the page reaches this view.
		return true;
	}
}
