package com.dalvira.zhdd.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 包住一个 Pullable 视图：在顶端下拉超过一段距离松手时刷新，在底端上拉时加载更多。
 * refreshFinish / loadmoreFinish 报告结果：0 成功，1 失败，7 已全部加载
 */
public class PullToRefreshLayout extends FrameLayout {
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;
	public static final int DONE = 7;

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private OnRefreshListener mListener;
	private final TextView mState;
	private float mDownY;
	private boolean mAllLoaded;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mState = new TextView(context);
		mState.setGravity(Gravity.CENTER);
		mState.setVisibility(GONE);
		addView(mState, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	private Pullable content() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof Pullable) {
				return (Pullable) getChildAt(i);
			}
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			return false;
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE && pull(ev.getY() - mDownY) != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && mListener != null) {
			int pull = pull(ev.getY() - mDownY);
			if (pull > 0) {
				mState.setText("正在刷新...");
				mState.setVisibility(VISIBLE);
				mListener.onRefresh(this);
			} else if (pull < 0 && !mAllLoaded) {
				mState.setText("正在加载...");
				mState.setVisibility(VISIBLE);
				mListener.onLoadMore(this);
			}
		}
		return true;
	}

	/** 1 下拉刷新，-1 上拉加载，0 不算拉动 */
	private int pull(float dy) {
		Pullable content = content();
		float threshold = 60 * getResources().getDisplayMetrics().density;
		if (content == null || Math.abs(dy) < threshold) {
			return 0;
		}
		return dy > 0 && content.canPullDown() ? 1 : dy < 0 && content.canPullUp() ? -1 : 0;
	}

	public void refreshFinish(int refreshResult) {
		mAllLoaded = refreshResult == DONE;
		mState.setVisibility(GONE);
	}

	public void loadmoreFinish(int refreshResult) {
		mAllLoaded = refreshResult == DONE;
		mState.setVisibility(GONE);
	}

	public boolean isAllLoaded() {
		return mAllLoaded;
	}
}
