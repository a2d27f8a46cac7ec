/*
 * Implements pull-to-refresh with a header inflated from refresh_item that sits above the content.
 * A negative top margin hides the header, and vertical drags change that margin.
 * onInterceptTouchEvent decides when a drag belongs to this layout rather than to the inner
 * ScrollView or ListView found by onFinishInflate. onTouchEvent then moves the header through
 * doMovement, and on release fling either starts refresh or animates the header back. Animations
 * run through a Scroller whose Y value is the header's top margin, applied frame by frame in
 * computeScroll. The caller must call finishRefresh once its RefreshListener's work is done, which
 * also stores the refresh time.
 */
package com.dalvira.zhdd.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.util.BasePreference;
import com.dalvira.zhdd.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class RefreshableView extends LinearLayout {

    public interface Refreshable{
        //判断是否可以向下滚动
        boolean canFlickDown();
    }
	
	/**
	 * Only downward drags are scaled: a 10 px pull moves the header 3 px, while upward drags move
	 * it by their full distance.
	 */
	private static final float MOVEMENT_FACTOR = 0.3f;

	/**
	 * True from refresh() until finishRefresh(); while set, onInterceptTouchEvent lets every event
	 * pass through to the children.
	 */
	private boolean isRefreshing = false;

	private static int ARROW_UP = 1;
	private static int ARROW_DOWN = 0;

	/**
	 * When non-null, doMovement rebuilds refreshTimeText from it on every applied move.
	 */
	private Long refreshTime = null;
	private String refreshText; 

	private View refreshView;// 指示的view
	/**
	 * Holds minus 50 dp in pixels and the header's height is the same amount, so a margin equal to
	 * this hides it exactly, 0 shows it fully, and above 0 means it is pulled past its own height.
	 */
	private int refreshMargetTop; // refreshView为隐藏状态时距离顶部的margin
	private Scroller scroller;// Scroller class对象
	private View mScorllableView; // ScrollView or ListView
	private ImageView refreshing_icon; // 刷新图标
	private AnimationDrawable refreshingAnim; // refreshing_icon的动画
	private boolean isRefreshEnabled = false;// 下拉刷新的开关，默认是false
	private RefreshListener refreshListener; //暴露的刷新接口
	/**
	 * Minimum vertical movement in onInterceptTouchEvent before a drag can be claimed.
	 */
	private int touchSlop ;
	/**
	 * Layout resource read from the styled attribute, -1 when absent; setLayout only acts on
	 * positive ids.
	 */
	private int layoutId = -1;
	private boolean isShowRefreshTime = true;
	/**
	 * Suffix for the preference key holding the last refresh time; views that share an id share
	 * the stored time.
	 */
	private int mId = -1;

	/**
	 * Integer.MIN_VALUE marks that no Y has been recorded, so the first MOVE in onTouchEvent only
	 * records it; values are raw screen coordinates.
	 */
	private int lastY = Integer.MIN_VALUE;
	private int lastX = 0;

    private static final String UPDATED_AT = "updated_at";
    public static final int ID_MAINPAGE = 0;

	/**
	 * Set by onInterceptTouchEvent once a gesture belongs to the header; after that, MOVE events
	 * are intercepted at once and onTouchEvent moves the header wherever the touch lies.
	 */
	private boolean isBeingDragged=false;	
	private long lastUpdateTime;

	public final static long ONE_MINUTE = 60 * 1000;
	public final static long ONE_HOUR = 60 * ONE_MINUTE;
	public final static long ONE_DAY = 24 * ONE_HOUR;
	/**
	 * Lengths are approximate: a month is 30 days and a year is twelve such months, 360 days.
	 */
	public final static long ONE_MONTH = 30 * ONE_DAY;
	public final static long ONE_YEAR = 12 * ONE_MONTH;
    public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// In edit mode this returns before init, so no header or Scroller is created.
		if (isInEditMode()) {
			return;
		}		
		//获取attr的自定义属性
		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.RefreshableView, R.attr.refreshableViewStyle, 0);
		if (a != null) {
			// Retrieve the attributes, substituting the defaults if the attribute is not defined
			int indexCount = a.getIndexCount();
			for (int i = 0 ; i < indexCount ; i ++){
				int attr  = a.getIndex(i);
				switch (attr) {
                    case 0: // layout属性
                        // getIndex yields positions within R.styleable.RefreshableView; position 0
                        // is read as the layout resource id and the others are ignored.
                        layoutId = a.getInteger(attr, -1);
                        break;
                    default:
                        break;
				}
			}
		}
		// setLayout, run after init, needs the refreshView that init creates, because it re-adds
		// the header after clearing all children.
		if(a != null){
			a.recycle();
		}
		//初始化现有控件; setLayout adds the refreshView that init creates
		init();
		//检查layout不是定义为0或负数
		setLayout(layoutId);
	}

	public void showRefreshTime(boolean bShow){
		isShowRefreshTime = bShow;
	}

	/**
	 * 初始化RefreshableView的各个属性
	 */
	private void init() {
		scroller = new Scroller(getContext());
		if (isInEditMode()) {
			return;
		}
		refreshView = LayoutInflater.from(getContext()).inflate(
				R.layout.refresh_item, this, false);
		arrowDirection = ARROW_DOWN;
		refreshing_icon = (ImageView) refreshView
				.findViewById(R.id.refreshing_icon);
		refreshMargetTop = -Tools.getPixelByDip(getContext(), 50);
		// The height is the positive 50 dp and the top margin is its negative, so the header
		// starts fully above the visible area.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, -refreshMargetTop);	
		lp.topMargin = refreshMargetTop;
		refreshView.setLayoutParams(lp);	
		// Gravity is set on the same params object already given to refreshView, so it still
		// applies.
		lp.gravity = Gravity.CENTER;
		addView(refreshView);
		ViewConfiguration vc = ViewConfiguration.get(this.getContext());
		touchSlop = vc.getScaledTouchSlop();
		refreshText = getContext().getString(R.string.refresh_text);
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(lp1);
		refreshing_icon.setBackgroundResource(R.drawable.anim_loading_3);	
		
		// The background set above must be an AnimationDrawable for this cast; refresh() starts it
		// and doMovement stops it.
		refreshingAnim = (AnimationDrawable) refreshing_icon.getBackground();
	}

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This runs after the XML children are added, so the search covers them; views added by a
        // later setLayout call are not searched again.
        mScorllableView = getFirstScrllabelView(this);
    }

	public void setTextHintColor(int color) {
	}

	public void setDownText(String downText) {
	}

	public void setReleaseText(String releaseText) {
	}

	public void setRefreshText(String refreshText){
		this.refreshText = refreshText;
	}


	/**
	 * 在刷新操作完成后事件
	 */
	public void finishRefresh() {
		LinearLayout.LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		// The time is saved as the refresh ends, under UPDATED_AT plus mId, for example
		// "updated_at-1" with the default id.
		BasePreference.getInstance().save(UPDATED_AT+mId,System.currentTimeMillis());
		// This animates only while the header shows: with a hidden margin of -150 px, a header
		// resting at 0 scrolls by -150 back to -150.
		if (lp.topMargin > refreshMargetTop) {
			scroller.startScroll(0, lp.topMargin, 0, refreshMargetTop
					- lp.topMargin);
			requestLayout();
			invalidate();

		}
		// The flag clears at once, before the close animation ends, so a new touch can grab the
		// header mid-close.
		isRefreshing = false;
	}

	/**
	 * 返回是否为刷新状态
	 */
	public boolean isRefreshing() {
		return isRefreshing;
	}

	/**
	 * 设置RefreshableView为可以刷新或者不可以刷新 false by default
	 */
	public void setRefreshEnabled(boolean value) {
		isRefreshEnabled = value;
	}

	private int arrowDirection = ARROW_DOWN;

	public void setLayout(int layoutId){
		//检查layout不是定义为0或负数
		if (layoutId > 0) {

			//删除content view
			this.layoutId  = layoutId;
			// Clearing the children drops the header too, so it is added back first to stay above
			// the inflated content.
			this.removeAllViews();
			addView(refreshView);
			//插入实际的layout
			View v = LayoutInflater.from(getContext()).inflate( layoutId, null );
			this.addView(v);
		}
	}

	/**
	 * 设置上次刷新时间和刷新文本，或者设置前导文本
	 */
	public void setRefreshTimeText(String prependRefreshTimeText) {
		refreshTimeText = prependRefreshTimeText;
	}

	public void setRefreshTime(Long refreshTime) {
		// The text is the last_update_time string and a colon, followed by the millis value passed
		// as a decimal string to Tools.getDate with a month-day hour:minute pattern.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		refreshTimeText = getContext().getString(R.string.last_update_time)
				+ ":";
		refreshTimeText += Tools.getDate(refreshTime + "", sdf);
		this.refreshTime = refreshTime;
	}
	private String refreshTimeText;

	private void refreshUpdatedAtValue() {
		// -1 is the default when finishRefresh has never saved a time for this key.
		lastUpdateTime = BasePreference.getInstance().getLong(
                UPDATED_AT+mId, -1);
		long timePassed = System.currentTimeMillis() - lastUpdateTime;
		long timeIntoFormat;
		String value = null;
		if (lastUpdateTime == -1) {
			value = getResources().getString(R.string.not_updated_yet);
		} else if (timePassed < 0) {
			value = getResources().getString(R.string.time_error);
		} else if (timePassed < ONE_MINUTE) {
			value = getResources().getString(R.string.updated_just_now);
		} else if (timePassed < ONE_HOUR) {
			timeIntoFormat = timePassed / ONE_MINUTE;
			String minutes = timeIntoFormat + "分钟";
			value = String
					.format(getResources().getString(R.string.updated_at), minutes);
		} else if (timePassed < ONE_DAY) {
			// Whole units come from integer division: 90 minutes is 5,400,000 ms, which is below
			// ONE_DAY and gives 1 hour.
			timeIntoFormat = timePassed / ONE_HOUR;
			String hours = timeIntoFormat + "小时";
			value = String
					.format(getResources().getString(R.string.updated_at), hours);
		} else if (timePassed < ONE_MONTH) {
			timeIntoFormat = timePassed / ONE_DAY;
			String days = timeIntoFormat + "天";
			value = String
					.format(getResources().getString(R.string.updated_at), days);
		} else if (timePassed < ONE_YEAR) {
			timeIntoFormat = timePassed / ONE_MONTH;
			String months = timeIntoFormat + "个月";
			value = String
					.format(getResources().getString(R.string.updated_at), months);
		} else {
			timeIntoFormat = timePassed / ONE_YEAR;
			String years = timeIntoFormat + "年";
			value = String
					.format(getResources().getString(R.string.updated_at), years);
		}
		refreshTimeText = value;
	}

	/**
	 * 检查传入x,y值所对应的坐标是否在applyView之上
	 */
	private boolean isContainXY(View applyView, float x, float y) {
		boolean isValidXY;

		int[] location = {0, 0};
		applyView.getLocationInWindow(location);
		// Raw screen coordinates are compared with the width minus the view's window X and with
		// the height minus its scroll offset; onTouchEvent moves the header when this returns
		// false.
		isValidXY = (x > (applyView.getWidth() - location[0])
				&& y < (applyView.getHeight() - applyView.getScrollY()));
		return isValidXY;
	}
	
	/**
	 * 根据拖动距离移动refreshView，并更新刷新时间和箭头方向
	 */
	private void doMovement(int drag) {	

		LinearLayout.LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();

		if (drag > 0) {
			// The float sum is cast back to int, dropping the fraction toward zero.
			lp.topMargin += drag * MOVEMENT_FACTOR;
			refreshView.setLayoutParams(lp);
			refreshView.invalidate();
			invalidate();
		} else if (drag < 0) {
			// Upward drags act only while the header shows and are clamped, so the header never
			// goes above its hidden position.
			if (lp.topMargin > refreshMargetTop) {
				lp.topMargin += drag;
				lp.topMargin = Math.max(lp.topMargin, refreshMargetTop);
				refreshView.setLayoutParams(lp);
				refreshView.invalidate();
				invalidate();
			}
		}
		//更新刷新时间，停止动画
		if (refreshTime != null) {
			setRefreshTime(refreshTime);
		}
		if (refreshing_icon != null) {
			// Any applied movement cancels the loading look; refresh() shows the icon and restarts
			// it.
			refreshing_icon.setVisibility(View.GONE);
			refreshing_icon.clearAnimation();
		}
		if(refreshingAnim != null ){			
			if( refreshingAnim.isRunning() ) {
				refreshingAnim.stop(); //继续前先停止开始的动画
			}
		}

		//更新箭头
		if (lp.topMargin > 0) {
			if (arrowDirection != ARROW_UP) {
				arrowDirection = ARROW_UP;
			}
		} else {
			if (arrowDirection != ARROW_DOWN) {
				arrowDirection = ARROW_DOWN;
			}
		}
		
	}

    private boolean canScroll(){
        // Returns true when the content is not at its top, so a downward drag scrolls the content
        // instead of pulling the header.
        if (mScorllableView instanceof ScrollView){
            int scrollY = ((ScrollView)mScorllableView).getScrollY();
            if (scrollY != 0 ){
               return true;
            }
        }
        else if(mScorllableView instanceof  ListView){
            ListView listView = (ListView)mScorllableView;
            if(listView.getChildCount() > 0) {
                //如果首个元素不在第一行或者顶部位置不正
                View child = listView.getChildAt(0);
                // The first child's top gets a 3 px tolerance against the list's top padding; an
                // empty list or any other view type reports false, so the header can be pulled.
                return
                    Math.abs(child.getTop() - listView.getListPaddingTop()) >= 3 || listView.getFirstVisiblePosition() != 0;
            }
        }
        return  false;
    }

	/**
	 * Depth-first search in child order in which the root itself counts; the first ScrollView or
	 * ListView wins, and null means none was found.
	 */
	private View getFirstScrllabelView(ViewGroup aroot) {
		View result = null;

		if (aroot instanceof ScrollView || aroot instanceof ListView) {
			return aroot;
		}

		if (aroot.getChildCount() > 0) {
			for (int i = 0; i < aroot.getChildCount(); i++) {
				View child = aroot.getChildAt(i);
				if (child instanceof ScrollView || child instanceof ListView) {
					result = child;
					break;
				}

				if (child instanceof ViewGroup) {
					result = getFirstScrllabelView((ViewGroup) child);
					if (result != null) {
						break;
					}
				}
			}
		}
		return result;
	}

	public void refresh() {
		arrowDirection = ARROW_DOWN;
		LinearLayout.LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		refreshing_icon.setVisibility(View.VISIBLE);
		if (refreshingAnim != null) {
			refreshingAnim.start();
		}
		// Animates the margin to 0, where the header rests fully visible while loading; for
		// example, from 40 it scrolls by -40.
		scroller.startScroll(0, lp.topMargin, 0, 0 - lp.topMargin);
		requestLayout();
		invalidate();

		// The flag is set before the listener runs, so a listener that calls finishRefresh
		// synchronously clears it again.
		isRefreshing = true;
		if (refreshListener != null) {
			refreshListener.onRefresh(RefreshableView.this);
		}
	}
	
	private void fling() {
		LinearLayout.LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		// A release past full height starts a refresh, a release while partly open closes the
		// header, and an already hidden header is left alone.
		if (lp.topMargin > 0) {// 开始刷新
			refresh();
		} else if (lp.topMargin > refreshMargetTop) {
			scroller.startScroll(0, lp.topMargin, 0, refreshMargetTop
					- lp.topMargin);
			requestLayout();
			invalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isRefreshing || !isRefreshEnabled) {
			return false;
		}
		final int action = ev.getAction();
		// Once a drag is claimed, moves are taken without re-checking, which routes them to
		// onTouchEvent.
		if (action == MotionEvent.ACTION_MOVE && isBeingDragged) {
			return true;
		}

		LinearLayout.LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		int x = (int) ev.getRawX();
		int y = (int) ev.getRawY();

		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			lastY = y;
			lastX = x;
			// refreshView已被拉出时，停止滚动并继续拖动
			if (lp.topMargin > refreshMargetTop) {
				
				// Touching while the header is partly shown, including mid-animation, stops the
				// animation so the finger takes over from the current margin.
				if (!scroller.isFinished()) {
					scroller.abortAnimation();
				}
				
				isBeingDragged = true;
			}
			else {
				isBeingDragged = false;
			}

			break;
		}

		case MotionEvent.ACTION_MOVE: {
			int drag_x = Math.abs(x-lastX);
			int drag_y = Math.abs(y-lastY);
			// Mostly horizontal moves, where vertical travel is under half the horizontal, stay
			// with the children; for example, 30 px across and 10 px down.
			if (drag_y < drag_x/2) {
				return false;
			}
			// Below the slop nothing changes; past it, an upward move is claimed only while the
			// header shows, and a downward move only when the content is at its top.
			if(drag_y >touchSlop) {
				isBeingDragged=true;
				if((y- lastY) <0){
                    if( lp.topMargin > refreshMargetTop ){
                         isBeingDragged = true;
                    }
                    else{
                        isBeingDragged = false;
                    }

                }
                else if((y- lastY) >0){
                    isBeingDragged = !canScroll();
                }

			}
			break;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isBeingDragged = false;
			break;
		}
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		final int action = event.getAction();
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			
			break;

		case MotionEvent.ACTION_MOVE: {
			// The background colour is set on every move event, applied or not.
			setBackgroundColor(0xFF25A2F0);// 开始拉动时显示背景色
			if (lastY != Integer.MIN_VALUE) {
				int drag = y - lastY;
				// Drags from -2 to 5 px are ignored and lastY is kept, so slow movement builds up
				// until it passes the threshold.
				if ((drag >= 6 || drag < -2) && (isBeingDragged
						|| (mScorllableView == null)
						|| !isContainXY(mScorllableView, x, y)
						|| mScorllableView.getVisibility() != View.VISIBLE)) {
					doMovement(drag);
					lastY = y;
				}
			} else {
				lastY = y;
			}
			break;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			fling();
			break;

		default:
			break;

		}

		// Returning true keeps this view receiving the rest of the gesture, including the UP that
		// triggers fling.
		return true;
	}

	@Override
	public void computeScroll() {
		if (isInEditMode()) {
			return;
		}
			
		// 判断Scroller对象的滚动是否还在进行
			if (scroller.computeScrollOffset()) {
			int marginTop = scroller.getCurrY();			

			LinearLayout.LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
				
			// The value is clamped, so an animation never lifts the header above its hidden
			// position.
			lp.topMargin = Math.max(marginTop, refreshMargetTop);
			
			refreshView.setLayoutParams(lp);
			refreshView.invalidate();
			invalidate();			
		}
	}

	public RefreshListener getRefreshListener() {
		return refreshListener;
	}

	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}
	public void setRefreshListener(RefreshListener refreshListener,int id) {
		this.refreshListener = refreshListener;
		// The id becomes the key suffix for the saved refresh time.
		mId = id;
	}
	/**
	 * 外部刷新事件
	 */
	public interface RefreshListener {
		/**
		 * 当刷新时触发的事件
		 */
		public void onRefresh(RefreshableView refreshableView);
	}

}
