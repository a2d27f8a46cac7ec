/*
 * ListView whose Pullable answers come from PullToRefreshLayout's atTop and atBottom. An empty
 * list therefore counts as being at both edges at once.
 */
package com.dalvira.zhdd.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的列表：到顶可下拉，到底可上拉
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context, AttributeSet attrs) {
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
