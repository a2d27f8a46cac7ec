/*
 * Receives the new and previous horizontal and vertical scroll offsets of an ObservableScrollView.
 */
package com.dalvira.zhdd.view.scrollview;

public interface OnScrollChangedCallback {
	void onScroll(int left, int top, int oldLeft, int oldTop);
}
