/*
 * ScrollView that passes every scroll-position change to one optional callback, with the new and
 * old offsets.
 */
package com.dalvira.zhdd.view.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时通知回调的ScrollView
 */
public class ObservableScrollView extends ScrollView {
	private OnScrollChangedCallback mCallback;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
		mCallback = callback;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The super call runs first, so the callback sees the view after it has already scrolled.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mCallback != null) {
			mCallback.onScroll(l, t, oldl, oldt);
		}
	}
}
