/*
 * Shows a calendar-driven daily plan screen. MyCalendarFragment reports a picked day through
 * onDateSelected and a page change through changeDate, and both pass a yyyy-MM-dd string to
 * loadDataByMonth and loadHabitsPlan. loadDataByMonth fetches that date's page data, fills the
 * interaction task list and sets dateStatus, which drives the begin-class button and the
 * empty-state image. loadHabitsPlan fills a swipe-to-delete habit plan list. Device messages
 * arrive through the socket manager when LeConfig.marker is 2 and through the IM helper otherwise;
 * they update the playing indicator, the task widgets and the highlighted habit row. onCreate
 * builds the real layout 50 ms after a loading placeholder and requests device status at 1000 ms.
 */
package com.dalvira.zhdd.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.adapter.HabitPlanAdapter;
import com.dalvira.zhdd.adapter.MyTaskAdapter;
import com.dalvira.zhdd.adapter.OnPreviewClickListener;
import com.dalvira.zhdd.enums.MediaType;
import com.dalvira.zhdd.enums.PlayState;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.HabitMedia;
import com.dalvira.zhdd.model.HabitPlan;
import com.dalvira.zhdd.model.LeAudioActionItem;
import com.dalvira.zhdd.model.LeAudioActionPlan;
import com.dalvira.zhdd.model.LeMachine;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.model.LeWatchingPlan;
import com.dalvira.zhdd.model.MainPageResult;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.socket.DeviceStateListener;
import com.dalvira.zhdd.socket.SocketThreadManager;
import com.dalvira.zhdd.util.CommonUtil;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ImHelper;
import com.dalvira.zhdd.util.ImageLoader;
import com.dalvira.zhdd.util.LeConfig;
import com.dalvira.zhdd.util.OnDataReceivedListener;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;
import com.dalvira.zhdd.view.ScrollViewWithListView;
import com.dalvira.zhdd.view.calendar.adpter.WeekCalendarAdpter;
import com.dalvira.zhdd.view.calendar.fragment.MyCalendarFragment;
import com.dalvira.zhdd.view.swipemenu.SwipeMenu;
import com.dalvira.zhdd.view.swipemenu.SwipeMenuCreator;
import com.dalvira.zhdd.view.swipemenu.SwipeMenuItem;
import com.dalvira.zhdd.view.swipemenu.SwipeMenuListView;
import com.dalvira.zhdd.view.visualizer.FrequencyDistributionBarView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.util.async.Async;

/**
 * The deferred block in onCreate registers this activity as data and device-state listener, and
 * onDestroy unregisters it. Callbacks from those sources post their view work to the UI thread
 * with runOnUiThread.
 */
public class BabyCalenderActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
		MyTaskAdapter.OnCheckListener, OnDataReceivedListener, HabitPlanAdapter.OnSetAlarmListener,
		WeekCalendarAdpter.OnDateSelectListener, DeviceStateListener {
	/**
	 * click = true routes taps on the view to onClick. Annotated views are bound when
	 * setContentView(R.layout.baby_plan) runs in onCreate's deferred block, so they are null
	 * before that.
	 */
	@InjectView(click = true, id = R.id.imgbtn_back)
	private View imgbtn_back;
	@InjectView(click = true, id = R.id.btn_beginclass)
	private Button btn_beginclass;// 开始上课按钮
	@InjectView(click = true, id = R.id.device_stateview)
	private FrequencyDistributionBarView device_stateview;
	/**
	 * Takes focus at the end of each habit-list rebuild in loadHabitsPlan, so focus leaves the
	 * lists that were just refilled.
	 */
	@InjectView(id = R.id.rel_top)
	private View rel_top;// 调整焦点layout

	@InjectView(click = true, id = R.id.rela_btnPreMonth)
	private RelativeLayout rela_btnPreMonth;

	@InjectView(click = true, id = R.id.rela_btnNextMonth)
	private RelativeLayout rela_btnNextMonth;

	@InjectView(click = true, id = R.id.tvCurrentMonth)
	private TextView tvCurrentMonth;

	@InjectView(id = R.id.h_scrollview)
	private HorizontalScrollView h_scrollview;

	@InjectView(id = R.id.img_defaultempty)
	private ImageView img_defaultempty;
	/* 缺省页面图案 */

	@InjectView(id = R.id.tv_task)
	private TextView tv_task;
	/* 任务 */

	@InjectView(id = R.id.custom_channel)
	private LinearLayout custom_channel;

	@InjectView(click = true, id = R.id.layout_task)
	private LinearLayout layout_task;

	private ImageLoader mImageLoader;// 下载图片

	@InjectView(id = R.id.llayout_defaultempty)
	private LinearLayout llayout_defaultempty;
	/* 缺省页面背景 */

	@InjectView(id = R.id.list_habitplan)
	private SwipeMenuListView listview_habitplan;
	/* 习惯计划列表 */

	@InjectView(id = R.id.task_views)
	private ScrollViewWithListView task_views;/* 任务表格 */

	@InjectView(id = R.id.tv_growthtitle)
	private TextView tv_growthtitle;/* 头部标题 */

	@InjectView(id = R.id.view_content)
	private LinearLayout view_content;// 正文内容

	/**
	 * Cleared and refilled by updateDayTask with the actions of the matching audio_interaction
	 * entry, then handed to a new MyTaskAdapter.
	 */
	private ArrayList<LeAudioActionItem> listLeActionItem = new ArrayList<LeAudioActionItem>();// 微互动
	private HabitPlanAdapter mHabitPlanAdapter;// 攻略计划
	/**
	 * Set by updateWeekRecomAnim to the first clause matching the selected date, or null when none
	 * matches.
	 */
	private LeWatchingPlan mLeWatchingPlanWeek;// 攻略计划
	/**
	 * Last habit playback report parsed in onDataReceived.
	 */
	private HabitMedia mHabitMusic;
	private MyTaskAdapter mMyTaskAdapter;
	private LeUser mLeUser;

	/**
	 * Today's date, captured once in initData and not refreshed while the screen stays open.
	 */
	private String mCurDay;/* 当前日期 */
	/**
	 * Allows one habit-plan request at a time. It is cleared on completion or on error, so a
	 * failed request does not block later dates.
	 */
	private boolean isLoading;
	/**
	 * Last successful response of /api/2.0/index/date. A failed request keeps the previous value.
	 */
	private MainPageResult mMainPageResult;
	/**
	 * Replaced by the subscriber in loadHabitsPlan. The swipe menu creator and the delete handler
	 * index it by row position, so it must stay aligned with the adapter's rows.
	 */
	private ArrayList<HabitPlan> arrayListHabitPlan;// 攻略计划

	@InjectView(id = R.id.view_habit)
	private View view_habit;

	private TextView tv_habitlabel;

	private TextView tv_recustom;

	private MyCalendarFragment myCalenderFragment;

	/**
	 * Last state delivered to onPlayMedia, passed on to the task adapter for game playback.
	 */
	private PlayState mPlayState = PlayState.None;
	/**
	 * -1 means no video. Otherwise it is compared with the Integer tags of imgList.
	 */
	private int mVideoId = -1;
	/**
	 * Starts at -2, which matches no case in updateBeginClassBtn. The deferred layout block sets
	 * it to 0, and loadDataByMonth sets it to -1, 0 or 1 by comparing the date with today.
	 */
	private int dateStatus = -2;// -1:以往时间,0：当前时间,
								// 1：将来时间
	private String selectQueryDate;// 选择的时间
	private ImHelper mImHelper;

	/**
	 * Holds at most one preview player. previewMp3 releases the previous one before creating a new
	 * one.
	 */
	private MediaPlayer mp3Player;
	/**
	 * mLastTv, mSelectedId and mIsPreviewing together implement the tap-to-toggle preview in
	 * updateDayTask.
	 */
	private TextView mLastTv = null;
	private int mSelectedId = -1;
	private boolean mIsPreviewing = false;
	/**
	 * Set true by changeDate and reset to false when a loadDataByMonth response arrives.
	 */
	private boolean isPageChanged;
	private String mCustomDate; // 自定义日期

	/**
	 * True while the device reports habit music that is not stopped. While true, loadHabitsPlan
	 * does not move the list selection to the next upcoming plan.
	 */
	private boolean isPlayingMusic;// 是否播放音乐
	private String mLastUrl;

	/**
	 * Restores the static icon on the last previewed label when its audio ends.
	 */
	private MediaPlayer.OnCompletionListener mediaPlayerListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			if (mLastTv != null) {
				stopAnimation(mLastTv);
			}
		}
	};

	/**
	 * onPlayMedia reads each image's Integer tag as a video id. The image matching the playing id
	 * gets anim_pause and every other image gets anim_play.
	 */
	private ArrayList<ImageView> imgList = new ArrayList<ImageView>();

	/**
	 * Inflates a fresh AnimationDrawable on each call, sets it as the label's right-hand drawable
	 * and starts it.
	 */
	private void startAnimation(TextView tv) {
		if (tv != null) {
			AnimationDrawable ad = (AnimationDrawable) ContextCompat.getDrawable(this, R.drawable.preview_anim);
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, ad, null);
			ad.start();
		}
	}

	private void stopAnimation(TextView tv) {
		if (tv != null) {
			// Index 2 is the right drawable in the left, top, right, bottom order. A non-animation
			// drawable means the static icon is already shown, so nothing changes.
			Drawable rightD = tv.getCompoundDrawables()[2];
			if (!(rightD instanceof AnimationDrawable)) {
				return;
			}
			AnimationDrawable ad = (AnimationDrawable) rightD;
			if (ad != null && ad.isRunning()) {
				ad.stop();
			}
			Drawable d = ContextCompat.getDrawable(this, R.drawable.preview_record_img);
			tv.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
		}
	}

	/**
	 * 请求设备当前状态
	 */
	private void getMachineStatus() {
		// The socket path sends numeric code 202 with act videostatu. The IM path sends code app
		// with act machineinfo, and only when the helper is logged in. Send failures are printed
		// and swallowed.
		if (LeConfig.marker == 2) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("code", 202);
				jsonObject.put("act", "videostatu");
				SocketThreadManager.getInstance().send(jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
			if (mImHelper != null && mImHelper.isLogin()) {
				try {
					JSONObject dataJson = new JSONObject();
					dataJson.put("code", "app");
					dataJson.put("act", "machineinfo");
					mImHelper.send(dataJson.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// onResume can run before the 50 ms deferred layout, so device_stateview may still be
		// null. Either a lost device connection or lost internet turns the indicator off.
		if (!LeConfig.isDeviceConnect && device_stateview != null) {
			device_stateview.setPlaying(false);
		}
		if (!LeConfig.isInternetAvailable && device_stateview != null) {
			device_stateview.setPlaying(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The placeholder layout and loading indicator stay up until the posted runnable inflates
		// baby_plan. The indicator is dismissed when the first loadDataByMonth response arrives.
		setContentViewWithoutInject(R.layout.activity_dummy);
		showloading("");
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setContentView(R.layout.baby_plan);
				BabyCalenderActivity.this.hideTitleView();// 隐藏title
				// 0 marks today, so updateBeginClassBtn enables the button with its normal
				// background.
				dateStatus = 0;
				// Listeners are registered only after the real layout exists. On the IM path
				// nothing is registered if the helper is missing or not logged in.
				if (LeConfig.marker == 2) {
					SocketThreadManager.getInstance().setDataReceivedListener(BabyCalenderActivity.this);
					SocketThreadManager.getInstance().setDeviceStateListener(BabyCalenderActivity.this);
				} else {
					mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
					if (mImHelper != null && mImHelper.isLogin()) {
						mImHelper.setOnDataReceivedListener(BabyCalenderActivity.this);
						mImHelper.setDeviceStateListener(BabyCalenderActivity.this);
					}
				}

				/* 开始上课按钮状态设定 */
				updateBeginClassBtn();

				// initView must run before the loads, because it binds the swipe list, its menu
				// creator and the task list that the responses fill.
				initView();// 初始化
				initData();// 加载数据
				// Without a user the login screen has been started instead.
				if (mLeUser == null) {
					return;
				}
				// Two independent requests for today. Their responses may arrive in either order.
				loadDataByMonth(mCurDay);// 请求当前数据
				loadHabitsPlan(mCurDay);

				selectQueryDate = mCurDay;
				
				/* 初始化月份 */
				if (myCalenderFragment != null) {
					// Characters 0–3 of the month-view date string are the year and 5–6 are the
					// month, which are combined into the header as year 年 month 月.
					String year = myCalenderFragment.getMonthViewDateStr().substring(0, 4);
					String month = myCalenderFragment.getMonthViewDateStr().substring(5, 7);
					tvCurrentMonth.setText(year + "年 " + month + "月");
				}
			}
		}, 50);
		// Runs 950 ms after the layout block on the same handler, so the listeners are already
		// registered when the status reply arrives.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getMachineStatus();
			}
		}, 1000);
	}

	// 设置开始上课button视图状态
	private void updateBeginClassBtn() {
		// -1 (past) enables the button without changing its background. 0 (today) enables it and
		// resets the background. 1 (future) resets the background and disables it. Any other value
		// leaves the button as it is.
		switch (dateStatus) {
		case -1:
			btn_beginclass.setEnabled(true);
			break;
		case 0:
			btn_beginclass.setEnabled(true);
			btn_beginclass.setBackgroundResource(R.drawable.begin_class_normal);
			break;
		case 1:
			btn_beginclass.setBackgroundResource(R.drawable.begin_class_normal);
			btn_beginclass.setEnabled(false);
			break;
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private void initView() {
		// tv_habitlabel and tv_recustom carry no InjectView annotation, so these lookups are their
		// only binding.
		task_views = (ScrollViewWithListView) findViewById(R.id.task_views);
		tv_habitlabel=(TextView) findViewById(R.id.tv_habitlabel);
		if (btn_beginclass != null){
			btn_beginclass.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);
		}
		
		tv_recustom=(TextView) findViewById(R.id.tv_recustom);
		// setFlags replaces the whole paint flag set with underline alone, rather than adding
		// underline to the existing flags.
		tv_recustom.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		tv_recustom.setOnClickListener(this);
		
		listview_habitplan = (SwipeMenuListView) findViewById(R.id.list_habitplan);
		listview_habitplan.setHiderMore(true);
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu, int pos) {
				// Called per row position. A plan with is_customized 2 gets no menu items, so it
				// cannot be swiped to delete.
				if (arrayListHabitPlan.get(pos) != null && arrayListHabitPlan.get(pos).is_customized == 2) {
					// 此类计划不显示删除按钮
					return;
				}
				SwipeMenuItem deleteItem = new SwipeMenuItem(BabyCalenderActivity.this);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(240, 240, 240)));
				// set item width
				deleteItem.setWidth(Tools.getPixelByDip(BabyCalenderActivity.this, 90));
				// set a icon
				deleteItem.setIcon(R.drawable.btn_del);
				// add to menu
				menu.addMenuItem(deleteItem);

			}
		};
		listview_habitplan.setMenuCreator(creator);
		listview_habitplan.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {

				// Index 0 is the single delete item added by the creator.
				switch (index) {
				case 0:
					new CustomAsyncTask(BabyCalenderActivity.this, new IAsyncTask() {

						@Override
						public void onRecieveData(Activity activity, ResponseResult result) {
							if (result.isSuccess()) {
								// The bounds check protects the removal in case the list was
								// replaced or shrank while the DELETE request ran.
								if (arrayListHabitPlan != null && position < arrayListHabitPlan.size()) {
									arrayListHabitPlan.remove(position);
									mHabitPlanAdapter.notifyDataSetChanged();
								}
							} else {
								// On failure the server's message is shown only when it is
								// non-empty.
								if (Tools.isNotNullStr(result.data)) {
									Toast.makeText(BabyCalenderActivity.this, result.data, Toast.LENGTH_SHORT).show();
								}
							}

						}

						@Override
						public ResponseResult doInbackground(Activity activity) {
							HashMap<String, Object> param_ = new HashMap<String, Object>();
							LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
							// Falls back to the stored user when the app instance holds none.
							if (lu == null) {
								lu = Tools.restoreLeUser();
							}
							param_.put("sno", lu.sno);
							// is_customized 1 goes to the customized-plan endpoint and any other
							// value goes to habits_plan. In both cases the plan id is appended to
							// the path.
							if (arrayListHabitPlan.get(position).is_customized == 1) {
								return HttpUtils.startRequest(
										HttpUtils.API_URL + "/api/2.0/operation/habit/habits_customized_plan/"
												+ arrayListHabitPlan.get(position).id,
										param_, "DELETE");
							}
							return HttpUtils.startRequest(
									HttpUtils.API_URL + "/api/2.0/operation/habit/habits_plan/"
											+ arrayListHabitPlan.get(position).id,
									param_, "DELETE");
						}
					}).execute();
					break;
				}
				return false;
			}
		});
		listview_habitplan.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {

			}

			@Override
			public void onSwipeEnd(int position) {

			}

			@Override
			public void onClickSwipeOpen(int position) {

			}

		});

	}

	/*
	 * 查找所选日期对应的周计划
	 */
	private void updateWeekRecomAnim(String dateStr) {
		// Cleared first, so a date with no matching clause leaves the field null instead of
		// keeping an older plan.
		mLeWatchingPlanWeek = null;
		if (Tools.isNotEmpty(mMainPageResult)) {
			if (Tools.isNotEmpty(mMainPageResult.clause) && !mMainPageResult.clause.isEmpty()) {
				for (LeWatchingPlan item : mMainPageResult.clause) {
					// The first clause whose date string is contained in the selected date wins.
					if (dateStr.contains(item.date)) {
						mLeWatchingPlanWeek = item;
						break;
					}
				}
			}
		}
	}

	/*
	 * 更新当天动态信息
	 */
	@SuppressLint("SimpleDateFormat")
	private void updateDayTask(String dataStr) {
		// The existing list is cleared and reused, keeping the same instance.
		if (listLeActionItem == null) {
			listLeActionItem = new ArrayList<LeAudioActionItem>();
		} else {
			listLeActionItem.clear();
		}
		int plan_id = 0;
		if (Tools.isNotEmpty(mMainPageResult)) {
			if (mMainPageResult.audio_interaction != null && !mMainPageResult.audio_interaction.isEmpty()) {
				for (LeAudioActionPlan item : mMainPageResult.audio_interaction) {
					// Containment here runs the other way: the entry's date must contain the
					// selected date. The first match supplies both the actions and plan_id. With
					// no match, the list stays empty and plan_id stays 0.
					if (item != null && item.date.contains(dataStr)) {
						listLeActionItem.addAll(item.actions);
						plan_id = item.interaction_id;
						break;
					}
				}
			}
		}
		if (listLeActionItem == null) {
			listLeActionItem = new ArrayList<LeAudioActionItem>();
		}
		// Zero-padded yyyy-MM-dd strings sort like dates, so compareTo against today tells future,
		// past and today apart.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String strToday = sdf.format(Calendar.getInstance().getTime());
		boolean clickable;
		// 判断点击状态
		if (dataStr.compareTo(strToday) > 0) {
			/* 将来日期 */
			clickable = false;
		} else if (dataStr.compareTo(strToday) < 0) {
			/* 过去日期 */
			if (LeXiaoXiaoBanApp.getInstance().getGrowth_period() == mMainPageResult.growth_info.growth_period) {
				/* 此时间段内day显示的微互动可以点击 */
				clickable = true;
			} else {
				/* 此时间段内day显示的微互动不能点击 */
				clickable = false;
			}
		} else {
			/* 当前日期 */
			clickable = true;
		}
		// A new adapter is built for every load, and this activity listens for checks on it.
		mMyTaskAdapter = new MyTaskAdapter(this, listLeActionItem, plan_id, clickable);
		mMyTaskAdapter.setOnPreviewClickListener(new OnPreviewClickListener() {

			@Override
			public void onPreviewClick(TextView tv, int id, String mp3_url) {
				// A tap on a different item stops the previous label and starts a new preview. A
				// repeated tap on the same id flips between playing and stopped. For example,
				// tapping id 3 twice starts and then stops it, and tapping id 5 next starts 5
				// without touching 3's player state beyond its label.
				if (id != mSelectedId) {
					stopAnimation(mLastTv);
					startAnimation(tv);
					mIsPreviewing = true;
					previewMp3(mp3_url);
				} else {
					mIsPreviewing = !mIsPreviewing;
					if (mIsPreviewing) {
						startAnimation(tv);
						previewMp3(mp3_url);
					} else {
						stopAnimation(tv);
						releaseMp3Player();
					}
				}
				mLastTv = tv;
				mSelectedId = id;
			}
		});
		mMyTaskAdapter.setOnCheckListener(this);
		task_views.setAdapter(mMyTaskAdapter);
		// Measures every row so the list shows at full height inside its scroll container.
		Tools.setListViewHeightBasedOnChildren(task_views);
		mMyTaskAdapter.notifyDataSetChanged();
	}

	private void previewMp3(String mp3_url) {
		// releaseMp3Player nulls the field, so every preview builds a new MediaPlayer, and an
		// earlier preview never overlaps a new one.
		releaseMp3Player();
		boolean excepthappen = false;
		if (mp3Player == null) {
			mp3Player = new MediaPlayer();
		}
		try {
			mp3Player.setDataSource(mp3_url);
		} catch (IllegalArgumentException e) {
			excepthappen = true;
			e.printStackTrace();
		} catch (SecurityException e) {
			excepthappen = true;
			e.printStackTrace();
		} catch (IllegalStateException e) {
			excepthappen = true;
			e.printStackTrace();
		} catch (IOException e) {
			excepthappen = true;
			e.printStackTrace();
		}
		// Preparation is attempted only when setDataSource succeeded.
		if (!excepthappen) {
			try {
				// The source is prepared off the UI thread, a remote one too, and starts once it
				// is ready.
				mp3Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						mp.start();
					}
				});
				mp3Player.prepareAsync();
				mp3Player.setOnCompletionListener(mediaPlayerListener);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	private void releaseMp3Player() {
		if (mp3Player != null) {
			// reset, unlike stop, also ends a player that is still preparing.
			mp3Player.reset();
			// The completion listener is cleared before release, so the released player no longer
			// calls back into this activity.
			mp3Player.setOnCompletionListener(null);
			mp3Player.release();
			mp3Player = null;
		}
	}

	@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
	private void initData() {
		// The fragment gets a handler that only forwards to the default handling, and it reports
		// picks back through OnDateSelectListener.
		myCalenderFragment = new MyCalendarFragment(new Handler() {
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
			}

		}, true);
		myCalenderFragment.setOnDateSelectListener(this);
		FragmentManager childFragmentManager = getSupportFragmentManager();
		FragmentTransaction fragementTransaction = childFragmentManager.beginTransaction();
		// Hosts the calendar in R.id.re_cotent. commit is asynchronous, so the fragment is used
		// only through the delayed runnable below.
		fragementTransaction.add(R.id.re_cotent, myCalenderFragment).show(myCalenderFragment).commit();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				/* 切换到月视图 */
				myCalenderFragment.switch2MonthView();
				// After switching to the month view, the header is rewritten from the month view's
				// date string using the same character positions as in onCreate.
				String year = myCalenderFragment.getMonthViewDateStr().substring(0, 4);
				String month = myCalenderFragment.getMonthViewDateStr().substring(5, 7);
				tvCurrentMonth.setText(year + "年 " + month + "月");
			}
		}, 1500);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Formats now as yyyy-MM-dd. This string is the default query date.
		mCurDay = sdf.format(Calendar.getInstance().getTime());// 当前日期

		// The app instance is preferred, with the stored user as fallback.
		mLeUser = LeXiaoXiaoBanApp.getInstance().getLeUser();
		if (mLeUser == null) {
			mLeUser = Tools.restoreLeUser();
		}
		// With no stored user, the login screen is started in place of this one.
		if (mLeUser == null) {
			// CLEAR_TOP with SINGLE_TOP reuses an existing login screen in the task. onCreate's
			// deferred block then returns before any request is made.
			Toast.makeText(BabyCalenderActivity.this, "请先登录", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(BabyCalenderActivity.this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
	}

	/* 添加无数据view */
	private void addEmptyView() {
		// The empty view is attached only once. Later calls after each reload return here.
		if (listview_habitplan.getEmptyView() != null) {
			return;
		}

		View emptyView = LayoutInflater.from(this).inflate(R.layout.tabindex_emptyview, null);
		LinearLayout root_view = (LinearLayout) emptyView.findViewById(R.id.root_view);
		Button btn_customhabit = (Button) emptyView.findViewById(R.id.btn_customhabit);
		btn_customhabit.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);
		btn_customhabit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BabyCalenderActivity.this, MyPainPointSelectActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		root_view.setOrientation(LinearLayout.VERTICAL);
		root_view.setGravity(Gravity.CENTER);
		emptyView.setLayoutParams(params);
		// emptyView 需添加到与 listview 相同的父布局中
		((ViewGroup) listview_habitplan.getParent()).addView(emptyView);
		// The list now shows emptyView in place of itself while the adapter has no rows.
		listview_habitplan.setEmptyView(emptyView);
	}

	/*
	 * 加载痛点 习惯计划
	 */
	@SuppressLint("SimpleDateFormat")
	private void loadHabitsPlan(final String dayStr) {
		// Skips the request while another is in flight, or when the date is null or empty.
		if (isLoading || Tools.isEmpty(dayStr)) {
			return;
		}
		isLoading = true;
		Async.start(new Func0<ResponseResult>() {

			@Override
			public ResponseResult call() {
				// Runs off the UI thread inside Async.start. It reads the user again and falls
				// back to stored data.
				LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
				if (lu == null) {
					lu = Tools.restoreLeUser();
				}
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("sno", lu.sno);
				param_.put("date", dayStr);

				return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/operation/habit/habits_plan", param_,
						"GET");
			}
		}).filter(new Func1<ResponseResult, Boolean>() {

			@Override
			public Boolean call(ResponseResult arg0) {
				// Drops null and unsuccessful results, so the subscriber does not replace the
				// list. Completion still runs and rebuilds from the list already held.
				return arg0 != null && Tools.isNotEmpty(arg0) ? arg0.isSuccess() : false;
			}
		}).doOnCompleted(new Action0() {
			@Override
			public void call() {
				// The subscriber has already stored the new list by now, because onNext precedes
				// onCompleted.
				if (arrayListHabitPlan == null) {
					arrayListHabitPlan = new ArrayList<HabitPlan>();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The adapter is created once and afterwards only given the new list.
						if (mHabitPlanAdapter == null) {
							mHabitPlanAdapter = new HabitPlanAdapter(BabyCalenderActivity.this, arrayListHabitPlan,
									listview_habitplan);
						} else {
							mHabitPlanAdapter.updateListData(arrayListHabitPlan);
						}
						mHabitPlanAdapter.setOnSetAlarmListener(BabyCalenderActivity.this);
						listview_habitplan.setAdapter(mHabitPlanAdapter);
						addEmptyView();
						// Compares each plan's time with the HH:mm:ss part of now. Example at
						// 14:30:00 with times 08:00:00, 14:30:00 and 20:00:00: the first plan is
						// locked, the second equals now so it is locked and selected and the loop
						// stops, and the third is untouched. Plan times must use the same
						// zero-padded format.
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String[] date = formatter.format(Calendar.getInstance().getTime()).split(" ");
						if (arrayListHabitPlan != null) {
							for (int i = 0; i < arrayListHabitPlan.size(); i++) {
								HabitPlan item = arrayListHabitPlan.get(i);
								if (item != null) {
									if (item.time.compareTo(date[1]) >= 0) {
										if (item.time.compareTo(date[1]) == 0) {
											item.allowEditTime = false;
										}
										if (!isPlayingMusic) {
											listview_habitplan.setSelection(i);
										}
										break;
									}
									item.allowEditTime = false;

								}
							}
						}
						// The habit section is made visible here only when the list has plans.
						if (arrayListHabitPlan!=null&&!arrayListHabitPlan.isEmpty()){
							view_habit.setVisibility(View.VISIBLE);
							tv_habitlabel.setVisibility(View.VISIBLE);
							listview_habitplan.setVisibility(View.VISIBLE);
						}
						Tools.setListViewHeightBasedOnChildren(listview_habitplan);
						mHabitPlanAdapter.notifyDataSetChanged();
						if (rel_top != null) {
							rel_top.setFocusable(true);
							rel_top.setFocusableInTouchMode(true);
							rel_top.requestFocus();
						}
					}
				});
				// Cleared on the background thread right after posting the UI rebuild, before that
				// rebuild has run.
				isLoading = false;
			}
		}).subscribe(new Action1<ResponseResult>() {
			@Override
			public void call(ResponseResult result) {
				if (Tools.isNotEmpty(result) && Tools.isNotEmpty(result.data)) {
					// Parses the response data as an ArrayList of HabitPlan. Empty data yields an
					// empty list.
					arrayListHabitPlan = JsonSerializer.getInstance().deserialize(result.data, ArrayList.class,
							HabitPlan.class);
				} else {
					arrayListHabitPlan = new ArrayList<HabitPlan>();
				}
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable e) {
				// A failed request ends without completing; the next date may load again.
				e.printStackTrace();
				isLoading = false;
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	private void checkAnimAndTaskNumber(String dateStr) {
		if (Tools.isNotEmpty(dateStr)) {
			// created_at holds a date, a space, then a time. Element 0 is the yyyy-MM-dd part
			// compared below. mLeUser.machine must be non-null here.
			String[] createTime = mLeUser.machine.created_at.split(" ");
			if ((dateStr.compareTo(mLeUser.machine.dob) >= 0 && dateStr.compareTo(createTime[0]) < 0)
					|| dateStr.compareTo(mLeUser.machine.dob) < 0) {
				tv_task.setVisibility(View.GONE);
				layout_task.setVisibility(View.GONE);
				llayout_defaultempty.setVisibility(View.VISIBLE);
				img_defaultempty.setImageResource(R.drawable.date_passed);
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String strToday = sdf.format(Calendar.getInstance().getTime());
				if (dateStr.compareTo(strToday) > 0) {
					/* 将来日期 */
					if (mMainPageResult == null || mMainPageResult.audio_interaction == null || mMainPageResult.audio_interaction.isEmpty()) {
						tv_task.setVisibility(View.GONE);
						layout_task.setVisibility(View.GONE);
						llayout_defaultempty.setVisibility(View.VISIBLE);
						img_defaultempty.setImageResource(R.drawable.date_future);
					} else {
						tv_task.setVisibility(View.VISIBLE);
						layout_task.setVisibility(View.VISIBLE);
						llayout_defaultempty.setVisibility(View.GONE);
					}
				} else {
					/* 当前或过去日期 */
					tv_task.setVisibility(View.VISIBLE);
					layout_task.setVisibility(View.VISIBLE);
					llayout_defaultempty.setVisibility(View.GONE);
				}
			}
		} else {
			tv_task.setVisibility(View.VISIBLE);
			layout_task.setVisibility(View.VISIBLE);
			llayout_defaultempty.setVisibility(View.GONE);

		}
	}

	private void loadDataByMonth(final String strDate) {
		// Requests the page data for the single date given, sending the user's sno and that date.
		String uriAPI = "/api/2.0/index/date";
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public ResponseResult doInbackground(Activity activity) {
				// Runs in the background and restores the user when the field is still null.
				if (mLeUser == null) {
					mLeUser = Tools.restoreLeUser();
				}
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("sno", mLeUser.sno);
				param_.put("date", strDate);

				return HttpUtils.startRequest(HttpUtils.API_URL + uriAPI, param_, "GET");
			}

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				// Only a successful, non-empty response replaces mMainPageResult and rebuilds the
				// weekly plan and the day's task list. The date status, button and empty-state
				// updates below run in either case.
				if (result.isSuccess() && Tools.isNotNullStr(result.data)) {
					mMainPageResult = JsonSerializer.getInstance().deserialize(result.data, MainPageResult.class);

					if (Tools.isNotEmpty(mMainPageResult)) {
						/* 获取周计划 */
						updateWeekRecomAnim(strDate);
						/* 获取本日互动 */
						updateDayTask(strDate);
					}
				}
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String strToday = sdf.format(Calendar.getInstance().getTime());
				// -1, 0 or 1 for past, today or future by string comparison with today.
				if (strDate.compareTo(strToday) < 0) {
					/* 以往时间 */
					dateStatus = -1;
				} else if (strDate.compareTo(strToday) == 0) {
					/* 正常时间 */
					dateStatus = 0;
				} else if (strDate.compareTo(strToday) > 0) {
					/* 将来时间 */
					dateStatus = 1;
				}
				updateBeginClassBtn();
				/*
				 * 检查任务区域是否显示
				 */
				checkAnimAndTaskNumber(strDate);
				isPageChanged = false;
				// Closes the loading indicator that onCreate opened. It runs on every response,
				// including failures.
				dismissLoading();
			}
		}).execute();
	}

	@Override
	public void onClick(View v) {
		// Taps arrive from the click-enabled injected views and from tv_recustom, which initView
		// wires up.
		switch (v.getId()) {
		case R.id.imgbtn_back:
			finish();
			break;
		case R.id.rela_btnPreMonth:
			/* 点击上一页 */
			if (myCalenderFragment != null) {
				myCalenderFragment.pagerLast();
			}
			break;
		case R.id.rela_btnNextMonth:
			/* 点击下一页 */
			if (myCalenderFragment != null) {
				myCalenderFragment.pagerNext();
			}
			break;
		case R.id.device_stateview:
			// Opens device properties only when logged in. Otherwise it brings up the login
			// screen, reusing an existing one at the top.
			if (LeConfig.isLogin) {
				startActivity(new Intent(BabyCalenderActivity.this, DevicePropertyActivity.class));
			} else {
				Intent loginIntent = new Intent(BabyCalenderActivity.this, LoginActivity.class);
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(loginIntent);
			}
			break;
		case R.id.tv_recustom:
			Intent intent = new Intent();
			intent.setClass(BabyCalenderActivity.this, MyPainPointSelectActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		case R.id.btn_beginclass:
			if (LeConfig.marker == 2) {
				switch (dateStatus) {
				case 1:
					/* 将来时间 */
					btn_beginclass.setBackgroundResource(R.drawable.begin_class_normal);
					break;
				}
			} else {
				switch (dateStatus) {
				case 1:
					/* 将来时间 */
					btn_beginclass.setBackgroundResource(R.drawable.begin_class_normal);

					break;
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onCheckClick() {

	}

	@Override
	public void onNetWorkDisconn() {

	}

	@Override
	public void onRemoteLogin() {
		// A remote login turns the device indicator off on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (device_stateview != null) {
					device_stateview.setPlaying(false);
				}
			}
		});
	}

	@Override
	public void onConnectionChanged(boolean connect) {

	}

	@Override
	public void onPowerChanged(int power) {

	}

	@Override
	public void onUpgrade(int updatingStatus) {

	}

	@Override
	public void onCheckDeviceVersion(String version) {

	}

	@Override
	public void onPlayNextFailed() {

	}

	@Override
	public void onPlayPrevFailed() {

	}

	@Override
	public void onPlayMedia(final PlayState playState, MediaType type, final JSONObject data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mPlayState = playState;
				String playType = "radio";
				if (data.has("type")) {
					playType = data.optString("type");
				}
				if (playState.equals(PlayState.Playing)) {
					device_stateview.setPlaying(true);
					if (data.has("VideoId")) {
						mVideoId = data.optInt("VideoId");
						if (!imgList.isEmpty()) {
							Iterator iterator = imgList.iterator();
							while (iterator.hasNext()) {
								ImageView img = (ImageView) iterator.next();
								// Each image in imgList must carry an Integer tag, or this
								// unboxing cast fails.
								int tag = (int) img.getTag();
								if (tag == mVideoId) {
									img.setBackgroundResource(R.drawable.anim_pause);
								} else {
									img.setBackgroundResource(R.drawable.anim_play);
								}
							}
						}
					}
					if (Tools.isNotEmpty(playType) && playType.equalsIgnoreCase("game")) {
						if (mMyTaskAdapter != null) {
							mMyTaskAdapter.updateWidgetStatus(mVideoId, mPlayState);
						}
					} else {
						if (mMyTaskAdapter != null) {
							mMyTaskAdapter.updateWidgetStatus(-1, PlayState.None);
						}
					}
				} else if (playState.equals(PlayState.Pause)) {
					device_stateview.setPlaying(false);
					if (data.has("VideoId")) {
						// A pause keeps the reported VideoId, but every image returns to the play
						// icon.
						mVideoId = data.optInt("VideoId");
					}
					if (!imgList.isEmpty()) {
						Iterator iterator = imgList.iterator();
						while (iterator.hasNext()) {
							ImageView img = (ImageView) iterator.next();
							img.setBackgroundResource(R.drawable.anim_play);
						}
					}
					if (Tools.isNotEmpty(playType) && playType.equalsIgnoreCase("game")) {
						if (mMyTaskAdapter != null) {
							mMyTaskAdapter.updateWidgetStatus(mVideoId, mPlayState);
						}
					} else {
						if (mMyTaskAdapter != null) {
							mMyTaskAdapter.updateWidgetStatus(-1, PlayState.None);
						}
					}
				} else {
					// Any state other than Playing or Pause clears the current video id before the
					// images and adapter are reset.
					mVideoId = -1;
					device_stateview.setPlaying(false);
					if (!imgList.isEmpty()) {
						Iterator iterator = imgList.iterator();
						while (iterator.hasNext()) {
							ImageView img = (ImageView) iterator.next();
							img.setBackgroundResource(R.drawable.anim_play);
						}
					}
					if (Tools.isNotEmpty(playType) && playType.equalsIgnoreCase("game")) {
						if (mMyTaskAdapter != null) {
							mMyTaskAdapter.updateWidgetStatus(mVideoId, mPlayState);
						}
					}
				}
			}
		});

	}

	@Override
	public void onReceivedVoiceMessage(String streamUrl) {

	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Removes the 50 ms, 1000 ms and 1500 ms runnables, so none of them runs after the
			// activity is destroyed.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (LeConfig.marker == 2) {
			SocketThreadManager.getInstance().removeDeviceStateListener(this);
			SocketThreadManager.getInstance().removeDataReceivedListener(this);
		} else {
			// Only the IM helper reference captured earlier is unregistered on this path.
			if (mImHelper != null) {
				mImHelper.removeDataReceivedListener(this);
				mImHelper.removeDeviceStateListener(this);
			}
		}
		// Releases any preview player, which also resets a player that is still preparing.
		releaseMp3Player();
		super.onDestroy();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void finishSetAlarm() {
		if (Tools.isNotEmpty(selectQueryDate)) {
			loadHabitsPlan(selectQueryDate);
			if (LeConfig.marker == 2) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("code", 202);
					jsonObject.put("act", "habit_update");
					jsonObject.put("data", mLeUser.id);
					SocketThreadManager.getInstance().send(jsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				if (mImHelper != null && mImHelper.isLogin()) {
					JSONObject jsonObject = new JSONObject();
					try {
						jsonObject.put("code", "app");
						jsonObject.put("act", "habit_update");
						jsonObject.put("data", mLeUser.id);
						mImHelper.send(jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onDataReceived(final String data) {
		runOnUiThread(new Runnable() {
			public void run() {
				boolean notEmpty = Tools.isNotEmpty(data);
				JSONObject jsonData;
				try {
					if (notEmpty) {
						jsonData = new JSONObject(data);
						if (Tools.isNotEmpty(jsonData) && !jsonData.isNull("act")
								&& jsonData.getString("act").contains("habit")) {
							String realData = jsonData.getString("data");
							if (Tools.isNotEmpty(realData)) {
								// isPlayingMusic is set on any habit message and cleared below
								// when the reported PlayState contains stop.
								isPlayingMusic = true;
								mHabitMusic = JsonSerializer.getInstance().deserialize(realData, HabitMedia.class);
								if (mHabitMusic != null) {
									if (arrayListHabitPlan != null && arrayListHabitPlan.size() > 0) {
										// Selects the first row whose plan id equals the playing
										// media's id, so the list scrolls to the habit being
										// played.
										for (int i = 0; i < arrayListHabitPlan.size(); i++) {
											HabitPlan item = arrayListHabitPlan.get(i);
											if (item.is_customized == 1) {
												if (item != null && item.id == mHabitMusic.id) {
													listview_habitplan.setSelection(i);
													break;
												}
											} else {
												if (item != null && item.id == mHabitMusic.id) {
													listview_habitplan.setSelection(i);
													break;
												}
											}

										}
									}
									if (Tools.isNotEmpty(mHabitMusic.PlayState)
											&& mHabitMusic.PlayState.contains("stop")) {
										isPlayingMusic = false;
									}
									if (mHabitPlanAdapter != null) {
										// The adapter receives the playback info even when no row
										// matched.
										mHabitPlanAdapter.updatePlayingInfo(mHabitMusic);
									}
								}

							}
						} else if (Tools.isNotEmpty(jsonData) && !jsonData.isNull("code")
								&& jsonData.getString("code").contains("server")) {
							String loginStr = jsonData.getString("act");
							if (Tools.isNotEmpty(loginStr)) {
								if (loginStr.contains("Device_Login")) {
									LeConfig.isDeviceConnect = true;
								} else if (loginStr.contains("Device_Logout")) {
									LeConfig.isDeviceConnect = false;
								} else if (loginStr.contains("Device_APP_Connection_Switched")) {
								}
							}
						} else if (Tools.isNotEmpty(jsonData) && !jsonData.isNull("code")
								&& jsonData.getString("code").contains("device")) {
							String deviceStr = jsonData.getString("act");
							if (deviceStr.contains("Device_APP_Connection_Switched")) {
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public void onDateSelected(String dateStr) {
		// A single picked day loads both the page data and the habit plans, and that day becomes
		// the date used by finishSetAlarm.
		loadDataByMonth(dateStr);
		loadHabitsPlan(dateStr);
		selectQueryDate = dateStr;
		if (Tools.isNotEmpty(dateStr)) {
			// The header takes the year from characters 0–3 and the month from characters 5–6 of
			// the picked date.
			tvCurrentMonth.setText(dateStr.subSequence(0, 4) + "年 " + dateStr.substring(5, 7) + "月");
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void changeDate(String date, String viewType) {
		// Receives the fragment's page-change date and view type. It computes the month's first
		// and last day, locks month scrolling on the machine's dob month, then reloads data for a
		// date chosen by the view type.
		if (Tools.isEmpty(date)) {
			return;
		}
		String year = date.substring(0, 4);
		String month = date.substring(5, 7);
		String queryDateStr = null, endDateStr = null;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Builds the month bounds from the parsed date. Day 1 gives queryDateStr, and
			// getActualMaximum gives the last day, so a 30-day month yields days 01 and 30. A
			// parse failure leaves both bounds null.
			Date parsedDate = sdf.parse(date);
			Calendar cal = Calendar.getInstance();
			cal.setTime(parsedDate);
			// set the calendar to start of month
			cal.set(Calendar.DATE, 1);
			queryDateStr = "" + sdf.format(cal.getTime());
			cal = Calendar.getInstance();
			cal.setTime(parsedDate);
			// set the calendar to last day of month
			cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
			endDateStr = "" + sdf.format(cal.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		tvCurrentMonth.setText(year + "年 " + month + "月");
		isPageChanged = true;
		mCustomDate = date;
		/*
		 * 所选月份为出生月份时禁止月视图滑动
		 */
		LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
		if (lu == null) {
			lu = Tools.restoreLeUser();
		}
		if (Tools.isNotEmpty(lu) && mCustomDate != null) {
			LeMachine lm = lu.machine;
			// Dropping the last three characters, the -dd suffix, leaves yyyy-MM, which is then
			// matched against the machine's dob.
			String dateNow = mCustomDate.substring(0, mCustomDate.length() - 3);
			if (lm != null && lm.dob.contains(dateNow)) {
				if (myCalenderFragment != null) {
					myCalenderFragment.setMonthViewScrollble(false);
				}
			} else {
				if (myCalenderFragment != null) {
					myCalenderFragment.setMonthViewScrollble(true);
				}
			}

		} else {
			if (myCalenderFragment != null) {
				myCalenderFragment.setMonthViewScrollble(true);
			}
		}
		tvCurrentMonth.setText(year + "年 " + month + "月");
		if (isPageChanged) {
			/* 改变本月一号 但日期未改变 */
			String firstDayStr;
			if (date.contains(mCurDay)) {
			} else {
				firstDayStr = date.substring(0, 7) + "-01";
			}
			if (mCustomDate != null) {
				mCustomDate = mCustomDate;
			}
			// Week view loads the reported date itself. Month view loads the fragment's selected
			// date when it lies within the month's bounds, and otherwise the first day of the
			// month.
			if (viewType.contains("week")) {
				loadDataByMonth(mCustomDate);
				loadHabitsPlan(mCustomDate);
				selectQueryDate = mCustomDate;
			} else {
				if (myCalenderFragment.getSelectTime().compareTo(endDateStr) <= 0
						&& myCalenderFragment.getSelectTime().compareTo(queryDateStr) >= 0) {
					queryDateStr = myCalenderFragment.getSelectTime();
				}
				loadDataByMonth(queryDateStr);
				loadHabitsPlan(queryDateStr);
				selectQueryDate = queryDateStr;
			}
		}
	}

}
