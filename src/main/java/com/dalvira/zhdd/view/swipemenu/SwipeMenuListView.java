package com.dalvira.zhdd.view.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.dalvira.zhdd.pulltorefresh.PullableListView;

/**
 * 可侧滑出菜单的列表：向左滑一行（或 smoothOpenMenu）在这一行右边显示菜单，点菜单项回调
 */
public class SwipeMenuListView extends PullableListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);

		void onClickSwipeOpen(int position);
	}

	private SwipeMenuCreator mCreator;
	private OnMenuItemClickListener mMenuItemClickListener;
	private OnSwipeListener mSwipeListener;
	private MenuAdapter mMenuAdapter;
	private int mOpenPosition = -1;
	private float mDownX;
	private int mDownPosition;
	private boolean mHideMore;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** true 时不能上拉加载更多 */
	public void setHiderMore(boolean hideMore) {
		mHideMore = hideMore;
	}

	@Override
	public boolean canPullUp() {
		return !mHideMore && super.canPullUp();
	}

	public void setMenuCreator(SwipeMenuCreator creator) {
		mCreator = creator;
		if (mMenuAdapter != null) {
			mMenuAdapter.notifyDataSetChanged();
		}
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mMenuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		mSwipeListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mOpenPosition = -1;
		mMenuAdapter = adapter == null ? null : new MenuAdapter(adapter);
		super.setAdapter(mMenuAdapter);
	}

	public void smoothOpenMenu(int position, boolean open) {
		mOpenPosition = open ? position : -1;
		if (mMenuAdapter != null) {
			mMenuAdapter.notifyDataSetChanged();
		}
		if (open && mSwipeListener != null) {
			mSwipeListener.onClickSwipeOpen(position);
		}
	}

	public boolean isMenuOpen(int position) {
		return mOpenPosition == position;
	}

	/** 横向滑过一段距离：向左打开这一行的菜单，向右关上 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop() * 3
					&& mDownPosition != INVALID_POSITION) {
				if (mSwipeListener != null) {
					mSwipeListener.onSwipeStart(mDownPosition);
				}
				mOpenPosition = dx < 0 ? mDownPosition : -1;
				mMenuAdapter.notifyDataSetChanged();
				if (mSwipeListener != null) {
					mSwipeListener.onSwipeEnd(mDownPosition);
				}
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** 在每行的右边加上它的菜单 */
	private class MenuAdapter extends BaseAdapter {
		private final ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.addView(mAdapter.getView(position, null, row), new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			if (position == mOpenPosition && mCreator != null) {
				final SwipeMenu menu = new SwipeMenu();
				mCreator.create(menu, position);
				for (int i = 0; i < menu.getMenuItems().size(); i++) {
					SwipeMenuItem item = menu.getMenuItems().get(i);
					ImageView button = new ImageView(getContext());
					button.setImageResource(item.getIcon());
					button.setBackground(item.getBackground());
					button.setScaleType(ImageView.ScaleType.CENTER);
					final int index = i;
					button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mMenuItemClickListener != null
									&& !mMenuItemClickListener.onMenuItemClick(position, menu, index)) {
								smoothOpenMenu(position, false);
							}
						}
					});
					row.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
				}
			}
			return row;
		}
	}
}
