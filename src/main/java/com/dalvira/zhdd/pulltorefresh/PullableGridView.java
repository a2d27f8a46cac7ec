/*
 * GridView that tells PullToRefreshLayout whether it sits at its top or bottom edge, using the
 * layout's shared atTop and atBottom checks.
 */
package com.dalvira.zhdd.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可下拉刷新、上拉加载的网格：到顶可下拉，到底可上拉
 */
public class PullableGridView extends GridView implements Pullable {

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		return PullToRefreshLayout.atTop(this);
	}

	@Override
	public boolean canPullUp() {
		return PullToRefreshLayout.atBottom(this);
	}
}
