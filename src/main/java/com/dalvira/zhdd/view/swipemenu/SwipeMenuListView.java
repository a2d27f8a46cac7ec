/*
 * PullableListView whose rows are wrapped by MenuAdapter, so that at most one row, mOpenPosition,
 * shows a menu on its right. Touch handling records the down point and row. On a horizontal drag
 * it takes the gesture over and cancels the list's own tracking. On release it opens or closes
 * that row's menu. smoothOpenMenu does the same in code. Both paths set mOpenPosition and
 * mSlidePosition and redraw, so the next getView of that row animates the menu in.
 */
package com.dalvira.zhdd.view.swipemenu;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.dalvira.zhdd.pulltorefresh.PullableListView;

/**
 * 可侧滑出菜单的列表：向左滑一行（或 smoothOpenMenu）在这一行右边显示菜单，点菜单项回调
 */
public class SwipeMenuListView extends PullableListView {

	public interface OnMenuItemClickListener {
		/**
		 * Return false to have the menu closed after the click, or true to keep it open.
		 */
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
	/**
	 * -1 means no row is open, and only one position is kept, so opening a row closes any other.
	 */
	private int mOpenPosition = -1;
	private float mDownX;
	private float mDownY;
	private boolean mSwiping;
	private final int mTouchSlop;
	/**
	 * May be INVALID_POSITION when the press was not on a row.
	 */
	private int mDownPosition;
	/** 刚打开、菜单要从右边滑进来的一行 */
	private int mSlidePosition = -1;
	/**
	 * Checked in canPullUp along with the parent's own test.
	 */
	private boolean mHideMore;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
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
		// Redraws rows so that an open row is rebuilt with menus from the new creator.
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
		// Forgets the open row, since positions in the new data may mean different items.
		mOpenPosition = -1;
		// Wraps the given adapter so that each row can get a menu; a null adapter stays null.
		mMenuAdapter = adapter == null ? null : new MenuAdapter(adapter);
		super.setAdapter(mMenuAdapter);
	}

	public void smoothOpenMenu(int position, boolean open) {
		mOpenPosition = open ? position : -1;
		// Marks the row for a one-time slide-in the next time it is built; closing clears both
		// positions.
		mSlidePosition = mOpenPosition;
		if (mMenuAdapter != null) {
			mMenuAdapter.notifyDataSetChanged();
		}
		// onClickSwipeOpen fires only when opening.
		if (open && mSwipeListener != null) {
			mSwipeListener.onClickSwipeOpen(position);
		}
	}

	public boolean isMenuOpen(int position) {
		return mOpenPosition == position;
	}

	/** 横向拖过 touch slop 时由列表接过手势，行里的子视图收到 CANCEL */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The down point is also recorded here, because when a child view takes the down event the
		// list's onTouchEvent never sees it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			down(ev);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private void down(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mSwiping = false;
		// The row under the finger decides which menu a later swipe opens.
		mDownPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
	}

	/** 横向比纵向多、且超过 touch slop 时开始侧滑，列表自己的按下和滚动取消 */
	private boolean startSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		// Starts only when the horizontal distance beats both the slop and the vertical distance.
		// With a slop of 8, moving 20 across and 5 down starts a swipe, while moving 20 across and
		// 30 down does not.
		if (!mSwiping && dx > mTouchSlop
				&& dx > Math.abs(ev.getY() - mDownY)) {
			mSwiping = true;
			// A copy marked as CANCEL goes to the parent's onTouchEvent so that its press and
			// scroll tracking stop; the copy is recycled after use.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		// Once set, this stays true until UP or CANCEL, so later moves keep being taken.
		return mSwiping;
	}

	/** 横向滑过一段距离：向左打开这一行的菜单，向右关上 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (startSwipe(ev)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Without a swipe, UP goes to the parent so that normal row clicks still work.
			if (!mSwiping) {
				break;
			}
			mSwiping = false;
			float dx = ev.getX() - mDownX;
			// Needs three times the slop, so with a slop of 8 more than 24 pixels is needed.
			// Shorter swipes end with no change but are still consumed.
			if (Math.abs(dx) > mTouchSlop * 3
					&& mDownPosition != INVALID_POSITION) {
				if (mSwipeListener != null) {
					mSwipeListener.onSwipeStart(mDownPosition);
				}
				// A left swipe (dx < 0) opens the pressed row and closes any other. A right swipe
				// closes whatever is open, even on another row.
				mOpenPosition = dx < 0 ? mDownPosition : -1;
				mSlidePosition = mOpenPosition;
				mMenuAdapter.notifyDataSetChanged();
				if (mSwipeListener != null) {
					mSwipeListener.onSwipeEnd(mDownPosition);
				}
			}
			// Every UP that ends a swipe is consumed, so no click fires.
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A CANCEL during a swipe only clears the flag and is consumed.
			if (mSwiping) {
				mSwiping = false;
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
			// Passes changes in the wrapped adapter on to the list.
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
			// 内容占满列表的宽，菜单叠在这一行的右边、和这一行一样高，内容向左让出菜单的宽
			FrameLayout row = new FrameLayout(getContext());
			// The wrapped adapter gets no convertView, so it builds fresh content each time. The
			// outer row is also new on each call.
			View content = mAdapter.getView(position, null, row);
			row.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Only the open row, and only when a creator is set, gets a menu.
			if (position == mOpenPosition && mCreator != null) {
				final SwipeMenu menu = new SwipeMenu();
				// The menu is rebuilt from the creator every time the open row is drawn.
				mCreator.create(menu, position);
				LinearLayout menuView = new LinearLayout(getContext());
				int width = 0;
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
							// With no listener, or with one that returns true, the menu stays
							// open.
							if (mMenuItemClickListener != null
									&& !mMenuItemClickListener.onMenuItemClick(position, menu, index)) {
								smoothOpenMenu(position, false);
							}
						}
					});
					menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
					// The sum of the item widths is how far the content moves; two items of 100
					// give 200.
					width += item.getWidth();
				}
				// Pinned to the right edge and stretched to the row's height, on top of the
				// content.
				row.addView(menuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
				// The slide runs once: clearing mSlidePosition means later redraws of the same row
				// place the menu at once. The menu starts shifted right by its width and moves to
				// 0, while the content moves left by the same amount.
				if (position == mSlidePosition) {
					mSlidePosition = -1;
					menuView.setTranslationX(width);
					menuView.animate().translationX(0);
					content.animate().translationX(-width);
				} else {
					// Redraws of a row that is already open show the shifted content at once,
					// without animating.
					content.setTranslationX(-width);
				}
			}
			return row;
		}
	}
}
