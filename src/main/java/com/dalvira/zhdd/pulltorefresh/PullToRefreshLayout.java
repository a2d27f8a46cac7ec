/*
 * Wraps its first Pullable child and watches each touch after the child has handled it. While the
 * child reports being at its top or bottom edge, the point where the finger reached that edge is
 * kept. A release more than 60dp past that point calls onRefresh or onLoadMore and shows the
 * bottom status label. The caller hides the label with refreshFinish or loadmoreFinish, and a DONE
 * result blocks load more until a later finish call.
 */
package com.dalvira.zhdd.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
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
	/**
	 * The label is itself a child, so content() searches for the Pullable child instead of taking
	 * index 0.
	 */
	private final TextView mState;
	/** 手指在内容到顶、到底时的位置，不在边上时为 NaN */
	private float mTopY = Float.NaN;
	private float mBottomY = Float.NaN;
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

	/**
	 * 跟着手指从按下到抬起，事件都照常交给内容。手指从内容到顶（到底）的那一点起拉过一段距离，
	 * 抬起时刷新（加载更多）
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		Pullable content = content();
		if (content == null) {
			return handled;
		}
		float y = ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Leaving the edge resets the mark to NaN, so returning later measures from the new
			// point.
			mTopY = edgeY(content.canPullDown(), mTopY, y);
			mBottomY = edgeY(content.canPullUp(), mBottomY, y);
			break;
		case MotionEvent.ACTION_UP:
			// At density 3 the threshold is 180px: a finger that reached the top at y=100 must
			// lift past y=280.
			float threshold = 60 * getResources().getDisplayMetrics().density;
			// A NaN mark makes the comparison false, so a pull that never reached the edge does
			// nothing.
			if (mListener != null && y - mTopY > threshold) {
				mState.setText("正在刷新...");
				mState.setVisibility(VISIBLE);
				mListener.onRefresh(this);
			} else if (mListener != null && mBottomY - y > threshold && !mAllLoaded) {
				mState.setText("正在加载...");
				mState.setVisibility(VISIBLE);
				mListener.onLoadMore(this);
			}
			// 手势结束，和取消一样清掉
		case MotionEvent.ACTION_CANCEL:
			mTopY = mBottomY = Float.NaN;
			break;
		default:
			break;
		}
		// 内容不接按下时也要收到这次手势的其余事件
		return handled || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
	}

	/** 内容在边上时，手指最早到边上的位置（已有就留着）；不在边上时为 NaN */
	private static float edgeY(boolean atEdge, float edgeY, float y) {
		return !atEdge ? Float.NaN : Float.isNaN(edgeY) ? y : edgeY;
	}

	/** 列表（或网格）空着，或第一项整个露出来：到顶了 */
	static boolean atTop(AbsListView list) {
		return list.getCount() == 0 || (list.getFirstVisiblePosition() == 0
				&& (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop()));
	}

	/** 列表（或网格）空着，或最后一项整个露出来：到底了 */
	static boolean atBottom(AbsListView list) {
		return list.getCount() == 0 || (list.getLastVisiblePosition() == list.getCount() - 1
				&& (list.getChildCount() == 0 || list.getChildAt(list.getChildCount() - 1).getBottom()
						<= list.getHeight() - list.getPaddingBottom()));
	}

	public void refreshFinish(int refreshResult) {
		// Any result but DONE clears the flag, so SUCCEED or FAIL after DONE allows load more
		// again.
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
