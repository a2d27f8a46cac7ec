/*
 * Shows a paged grid of stories fetched from the server and opens the recording screen for a
 * tapped story. onCreate reads the intent extras in initialize, wires the listeners in
 * initListener, and then requests page one. Every later request goes through requestData1. It is
 * triggered by onRefresh, onLoadMore or the reload ripple, and each of these sets mLastpage and
 * isrefreshlist first. The response handler rebuilds mArrayList from the parsed page, and setView
 * shows it in the grid, while the device listener methods that have bodies switch the device
 * view's playing indicator.
 */
package com.dalvira.zhdd.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.adapter.PrivateStoryAdapter;
import com.dalvira.zhdd.enums.MediaType;
import com.dalvira.zhdd.enums.PlayState;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.CarlaClassicVo;
import com.dalvira.zhdd.model.LeHotRecomStory;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.pulltorefresh.PullToRefreshLayout;
import com.dalvira.zhdd.pulltorefresh.PullableGridView;
import com.dalvira.zhdd.socket.DeviceStateListener;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.LeConfig;
import com.dalvira.zhdd.util.OnDataReceivedListener;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.view.RippleView;

import java.util.ArrayList;
import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateStoryActivity extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, DeviceStateListener,OnDataReceivedListener {
	@InjectView(id = R.id.reloadRippleView)
	private RippleView reloadRippleView;
	@InjectView(id = R.id.refresh_view)
	private PullToRefreshLayout pullToRefreshLayout;
	@InjectView(id = R.id.content_views)
	private PullableGridView gridView;
	@InjectView(id = R.id.emptylayout)
	private LinearLayout emptylayout;
	private PrivateStoryAdapter adapter;
	/**
	 * Value sent as the page parameter. It starts at 1, refreshes and the reload ripple reset it
	 * to 1, load-more raises it, and a failed load-more lowers it again.
	 */
	private int mLastpage = 1;
	/**
	 * Holds only the items parsed from the latest response. It is replaced on each success and can
	 * be null after converting an empty recommended page.
	 */
	private ArrayList<CarlaClassicVo> mAdapterList = null;
	/**
	 * When true, the accumulated list is cleared before the new page is added; when false, the
	 * page is appended. It starts false, so the first load appends to the still-empty list.
	 */
	public boolean isrefreshlist = false;
	/**
	 * Accumulated items behind the grid, also indexed by onItemClick. After a refresh it holds
	 * page 1 only, and each successful load-more adds one page.
	 */
	private ArrayList<CarlaClassicVo> mArrayList = null;
	private LeUser leUser;
	private String title;
	/**
	 * -1 means the intent carried no category, and in that case no category_id parameter is sent.
	 */
	private int category_id = -1;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privatestory);
		this.setTitle(getIntent().getStringExtra("titles"));
		bindService();
		getDeviceView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LeConfig.isLogin) {
					startActivity(new Intent(PrivateStoryActivity.this,
							DevicePropertyActivity.class));
				} else {
					Intent intent = new Intent(PrivateStoryActivity.this,
							LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			}
		});
		initialize();
		initListener();
		// The first load shows the loading dialog and asks for page 1 with isrefreshlist still
		// false.
		requestData1(true);

	}

	@Override
	protected void onRestart() {
		// Clears the playing indicator if the device disconnected while this screen was in the
		// background.
		if (!LeConfig.isDeviceConnect && getDeviceView() != null) {
			getDeviceView().setPlaying(false);
		}
		super.onRestart();
	}

	/**
	 * 初始化
	 */
	private void initialize() {
		mAdapterList = new ArrayList<CarlaClassicVo>();
		mArrayList = new ArrayList<CarlaClassicVo>();

		// leUser.sno is read in every request, so this must be set before requestData1 runs.
		leUser = LeXiaoXiaoBanApp.getInstance().getLeUser();

		title = getIntent().getStringExtra("titles");
		category_id = getIntent().getIntExtra("category_id", -1);
	}

	/**
	 * 设置事件监听
	 */
	private void initListener() {
		pullToRefreshLayout.setOnRefreshListener(this);
		gridView.setOnItemClickListener(this);
		reloadRippleView
				.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
					@Override
					public void onComplete(RippleView rippleView) {
						// Same effect as a pull-to-refresh, except that the loading dialog is
						// shown.
						mLastpage = 1;
						isrefreshlist = true;
						requestData1(true);
					}
				});
	}

	/**
	 * 获取数据
	 */
	private void requestData1(boolean isShow) {
		if (isShow) {
			this.showloading("加载中..");
		}
		// doInbackground builds and sends the request, and onRecieveData takes its ResponseResult
		// to update the lists and the view.
		CustomAsyncTask task = new CustomAsyncTask(PrivateStoryActivity.this,
				new IAsyncTask() {
					@Override
					public void onRecieveData(Activity act,
							ResponseResult result) {
						dismissLoading();
						if (result.isSuccess()) {
							if (mAdapterList != null) {
								mAdapterList.clear();
							}
							if (isrefreshlist) {
								if (mArrayList == null) {
									mArrayList = new ArrayList<CarlaClassicVo>();
								}
								mArrayList.clear();
							}
							try {
								// This title selects a different response shape. The body is a
								// bare array of LeHotRecomStory converted to CarlaClassicVo, while
								// other catalogs wrap the array in a "data" field.
								if (title.equals("热门推荐")) {
									ArrayList<LeHotRecomStory> recommendStoryList = JsonSerializer
											.getInstance()
											.deserialize(
													result.data,
													ArrayList.class,
													LeHotRecomStory.class);
									mAdapterList = convert2CarlaClassicVoList(recommendStoryList);
								} else {
									JSONObject jsonObject = new JSONObject(
											result.data);
									mAdapterList = JsonSerializer
											.getInstance()
											.deserialize(
													jsonObject.optString("data"),
													ArrayList.class,
													CarlaClassicVo.class);
								}
							} catch (JSONException e) {

							}
							// When parsing yields nothing, the displayed list is still cleared on
							// refresh, but no items are added.
							if (mArrayList == null) {
								mArrayList = new ArrayList<CarlaClassicVo>();
							}
							if (mAdapterList != null) {
								mArrayList.addAll(mAdapterList);
							}
							setView();
						} else {
							toastShow(result.data);
							
							// On failure both the refresh and the load-more indicators are closed
							// with FAIL, and a failed next page is asked for again.
							if (!isrefreshlist) {
								// Example: load-more raises mLastpage from 2 to 3; if page 3 fails
								// it drops back to 2, so the next load-more requests 3 again. A
								// failed refresh leaves mLastpage at 1.
								mLastpage--;
							}
							pullToRefreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
							pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
						}

					}

					@Override
					public ResponseResult doInbackground(Activity act) {
						HashMap<String, Object> param_ = new HashMap<String, Object>();
						// Every request carries the user's sno, the key and the current page.
						param_.put("sno", leUser.sno);
						param_.put("key", "YOUR_API_KEY");
						param_.put("page", mLastpage);
						// The recommended endpoint gets only those three parameters. The story
						// catalog also gets catalog=dub and, when set, category_id; page is put
						// again with the same value.
						if (title.equals("热门推荐")) {
							return HttpUtils.startRequest(
									HttpUtils.HOST_API
											+ "/api/2.0/catalog/story/recommand",
									param_, "GET");
						} else {
							param_.put("catalog", "dub");
							param_.put("page", mLastpage);
							if (category_id != -1) {
								param_.put("category_id", category_id);
							}
							return HttpUtils
									.startRequest(HttpUtils.HOST_API
											+ "/api/2.0/catalog/story", param_,
											"GET");
						}

					}
				});
		task.execute();
	}

	/**
	 * Returns null for null or empty input, otherwise one CarlaClassicVo per story in the same
	 * order. Fields are copied one by one, except agefrom and ageto, which are fixed at 0.
	 */
	protected ArrayList<CarlaClassicVo> convert2CarlaClassicVoList(
			ArrayList<LeHotRecomStory> recommendStoryList) {
		if (recommendStoryList == null || recommendStoryList.size() == 0) {
			return null;
		}
		ArrayList<CarlaClassicVo> carlaClassicVoList = new ArrayList<CarlaClassicVo>();
		int size = recommendStoryList.size();
		for (int i = 0; i < size; i++) {
			LeHotRecomStory lhr = recommendStoryList.get(i);
			CarlaClassicVo ccv = new CarlaClassicVo();
			ccv.id = lhr.id;
			ccv.category_id = lhr.category_id;
			ccv.catalog = lhr.catalog;
			ccv.name = lhr.name;
			ccv.cover = lhr.cover;
			ccv.length = lhr.length;
			ccv.lines = lhr.lines;
			ccv.created_at = lhr.created_at;
			ccv.updated_at = lhr.updated_at;
			ccv.followers = lhr.followers;
			ccv.corner_icon = lhr.corner_icon;
			ccv.author = lhr.author;
			ccv.tags = lhr.tags;

			ccv.url = lhr.url;
			ccv.enabled = lhr.enabled;
			ccv.sort = lhr.sort;
			ccv.agefrom = 0;
			ccv.ageto = 0;
			ccv.deleted_at = lhr.deleted_at;

			carlaClassicVoList.add(ccv);
		}
		return carlaClassicVoList;
	}

	private void setView() {
		if (adapter == null) {
			adapter = new PrivateStoryAdapter(this, mArrayList);
			gridView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
			// Only later loads report refresh and load-more success with SUCCEED; the first load
			// just creates the adapter.
			pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		}
		// Shows the empty layout whenever the adapter has no rows, for example after a refresh
		// returns an empty page.
		if (adapter.getCount() == 0) {
			emptylayout.setVisibility(View.VISIBLE);
		} else {
			emptylayout.setVisibility(View.GONE);
		}
	}

	// 加载更多/刷新回调事件
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// A pull-down restarts at page 1 and replaces the list, without the loading dialog.
		mLastpage = 1;
		isrefreshlist = true;
		requestData1(false);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// A pull-up asks for the next page and appends it. The counter is raised before the
		// request and is rolled back on failure.
		mLastpage++;
		isrefreshlist = false;
		requestData1(false);
	}

	/**
	 * 进入录音页面
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignores taps while no items are loaded. The position is used directly as an index into
		// mArrayList.
		if (mArrayList == null || mArrayList.isEmpty()) {
			return;
		}

		Intent recode = new Intent();
		Bundle bundle = new Bundle();
		// The tapped story is handed to RecordActivity as a Serializable under "carlaclassic".
		bundle.putSerializable("carlaclassic", mArrayList.get(position));
		recode.putExtras(bundle);
		recode.setClass(PrivateStoryActivity.this, RecordActivity.class);
		startActivity(recode);
	}

	/**
	 * 远程登录
	 */
	@Override
	public void onRemoteLogin() {
		// Uses runOnUiThread so that the view update runs on the UI thread, whatever thread
		// delivers the callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (getDeviceView() != null) {
					getDeviceView().setPlaying(false);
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

	private void bindService() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPlayMedia(final PlayState playState, MediaType type,
			JSONObject data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any state other than Playing turns the indicator off.
				if (playState.equals(PlayState.Playing)) {
					getDeviceView().setPlaying(true);
				} else {
					getDeviceView().setPlaying(false);
				}
			}
		});

	}

	@Override
	public void onReceivedVoiceMessage(String streamUrl) {

	}

	@Override
	public void onDataReceived(String data) {
		
	}

	@Override
	public void onNetWorkDisconn() {
		// The device view is null-checked before its indicator is turned off.
		if (getDeviceView() != null) {
			getDeviceView().setPlaying(false);
		}
	}

}
