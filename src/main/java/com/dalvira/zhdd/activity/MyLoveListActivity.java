/*
 * Shows the signed-in user's favorites on two view-pager pages, cartoon (page 0) and radio (page
 * 1), each a pull-to-refresh list with a placeholder for empty or failed loads. onCreate finds the
 * views and then calls loadStoryData, whose response handler always goes on to loadRadioData, so
 * both lists load in that order. Paging state lives in mLastpage/mLastpage2 and
 * isrefreshlist1/isrefreshlist2: a refresh goes back to page 1 and clears the accumulated list,
 * and a load-more moves to the next page and appends. The top-right button toggles an edit mode in
 * which the select and delete buttons act on the page that currIndex names, and deletion sends all
 * checked ids in one DELETE request.
 */
package com.dalvira.zhdd.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.adapter.MyLoveStoryAdapter;
import com.dalvira.zhdd.adapter.MyPagerAdapter;
import com.dalvira.zhdd.enums.SelectionMode;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.LeFavoriteItem;
import com.dalvira.zhdd.model.LeFavoriteItemWrapper;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.pulltorefresh.PullToRefreshLayout;
import com.dalvira.zhdd.pulltorefresh.PullableListView;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;
import com.dalvira.zhdd.view.RippleView;
import com.dalvira.zhdd.widget.CustomCommonDialog;
import com.dalvira.zhdd.widget.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.droidparts.annotation.inject.InjectView;

@SuppressLint({"InflateParams", "HandlerLeak"})
public class MyLoveListActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	// Tab indicator under the two tab labels; initialize makes it half the screen wide and
	// onPageSelected slides it between the halves.
	@InjectView(id = R.id.beacon)
	private ImageView beacon;
	@InjectView(id = R.id.toplyt)
	private LinearLayout toplyt;
	@InjectView(id = R.id.bealyt)
	private LinearLayout bealyt;
	@InjectView(id = R.id.vpager)
	private MyViewPager vpager;
	@InjectView(id = R.id.tv_cartoon)
	private TextView tv_cartoon;
	@InjectView(id = R.id.tv_radio)
	private TextView tv_radio;
	@InjectView(id = R.id.bottomlyt)
	private LinearLayout bottomlyts;
	@InjectView(id = R.id.delete,click = true)
	private Button delete;

	@InjectView(id = R.id.select,click = true)
	private Button select;
	@InjectView(id = R.id.select_cartoon,click = true)
	private RelativeLayout select_cartoon;
	@InjectView(id = R.id.select_radio,click = true)
	private RelativeLayout select_radio;
	private LayoutInflater mInflater;
	private List<View> views;

	// Inflated in initialize and handed to the pager in this order, so pager position 0 is the
	// cartoon page and 1 is the radio page, matching the values currIndex takes.
	private View page1,page2;
	private int screenW;
	private ViewGroup.LayoutParams params;
	// Distance the beacon slides, equal to half the screen width; on a 1080 px wide screen the
	// beacon is 540 px wide and moves 540 px.
	private int offset = 0;
	// Last selected pager page, 0 or 1; edit mode, select-all and delete all use it to choose
	// between the cartoon and radio adapters and lists.
	private int currIndex = 0;
	private DisplayMetrics dm = null;
	private LinearLayout emptylayout1,emptylayout2;

	private PullToRefreshLayout refreshLayout1,refreshLayout2;

	private RippleView reloadRippleView1,reloadRippleView2;
	private ImageView img_defaultfail1,img_defaultfail2;
	private Button btnReload1,btnReload2;
	private ListView listView1;
	private PullableListView listView2;
	private LeUser mLeUser;
	// Page numbers sent as the "page" request parameter; refresh and reload set them back to 1,
	// load-more adds 1.
	private int mLastpage = 1,mLastpage2 = 1;
	// Both pages use MyLoveStoryAdapter; each adapter is created on the first fill call for its
	// page and only notified after that.
	private MyLoveStoryAdapter mStoryAdapter,mRadioAdapter;
	// The *AdapterList fields hold only the items of the latest response, while mStoryArrayList
	// and mRadioArrayList accumulate every loaded page; the adapters are built on the accumulated
	// lists, so item clicks and deletes index into those.
	private ArrayList<LeFavoriteItem> mStoryAdapterList,mRadioAdapterList,mStoryArrayList,mRadioArrayList;
	// When true, the next successful response for that list clears the accumulated items before
	// appending, which turns it into a full reload instead of an append.
	public boolean isrefreshlist1 = false ,isrefreshlist2 = false;
	// Last parsed response for each list; its total is compared with the accumulated size to
	// decide between DONE and SUCCEED.
	private LeFavoriteItemWrapper mLeFavoriteItemWrapper1,mLeFavoriteItemWrapper2;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters below: initialize finds the page views and reads the user that
		// initListener, InitViewPager and the first request depend on, so it must run before them.
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.mylovelist);
		setTitle("我的收藏");
		// Sets up the edit toggle on the inherited top-right button before the lists exist; its
		// handler checks the adapters for null because they are only created once data arrives.
		initUpRightBtn();
		initialize();
		initHandler();
		initListener();
		InitViewPager();
		// Starts the cartoon request; the radio request follows from its response handler.
		loadStoryData();
	}


	// Deletes one favorite by its id; on success it leaves edit mode, shows the tab strip and back
	// button again, hides the top-right button, and reloads both lists from page 1, since
	// loadStoryData goes on to the radio list.
	private void deleteFavorite(final LeFavoriteItem item) {
		new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				if (result.isSuccess()) {
					toastShow("删除成功");
					bottomlyts.setVisibility(View.GONE);
					vpager.setScanScroll(true);
					if (currIndex == 0 && mStoryAdapter != null) {
						mStoryAdapter.setEditor(false);
						mStoryAdapter.notifyDataSetChanged();
					} else if (currIndex == 1 && mRadioAdapter != null) {
						mRadioAdapter.setEditor(false);
						mRadioAdapter.notifyDataSetChanged();
					}
					toplyt.setVisibility(View.VISIBLE);
					bealyt.setVisibility(View.VISIBLE);
					getbtn_right().setVisibility(View.GONE);
					mBackImageButton.setVisibility(View.VISIBLE);
					mLastpage = 1;
					isrefreshlist1 = true;
					isrefreshlist2 = true;
					loadStoryData();
				} else {
					toastShow(result.data);
				}
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				HashMap<String, Object> requestParams = new HashMap<String, Object>();
				requestParams.put("sno", mLeUser.sno);
				requestParams.put("key", "YOUR_API_KEY");
				// The item id is appended to the path, and the user's sno goes along as a
				// parameter.
				return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/member/favorite/" + item.id, requestParams, "DELETE");
			}
		}).execute();
	}


	// First call creates the adapter over mStoryArrayList and attaches it; later calls only
	// notify, because the adapter already holds the same list that loadStoryData appends to.
	private void fillLoveStoryList(boolean loadFail) {
		if (mStoryAdapter == null) {
			if (mStoryArrayList != null && !mStoryArrayList.isEmpty()) {
				mStoryAdapter = new MyLoveStoryAdapter(MyLoveListActivity.this,mStoryArrayList);
			} else {
				mStoryAdapter = new MyLoveStoryAdapter(MyLoveListActivity.this,mStoryArrayList);
			}
			listView1.setAdapter(mStoryAdapter);
		} else {
			mStoryAdapter.notifyDataSetChanged();
			// Once every item the server reports in total has been loaded, both finish calls get DONE
			// instead of SUCCEED.
			if (mStoryArrayList!=null&&mLeFavoriteItemWrapper1!=null&&mStoryArrayList.size()==mLeFavoriteItemWrapper1.total) {
				refreshLayout1.refreshFinish(PullToRefreshLayout.DONE);
				refreshLayout1.loadmoreFinish(PullToRefreshLayout.DONE);
			}else {
				refreshLayout1.refreshFinish(PullToRefreshLayout.SUCCEED);
				refreshLayout1.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}

		// Placeholder rule: a failed load shows the failure image with the reload button, a
		// successful but empty result shows the empty image without it, and any items hide the
		// placeholder.
		if (loadFail) {
			emptylayout1.setVisibility(View.VISIBLE);
			btnReload1.setVisibility(View.VISIBLE);
			img_defaultfail1.setBackgroundResource(R.drawable.defailt_fail);
		} else if (mStoryAdapter.getCount() == 0) {
			emptylayout1.setVisibility(View.VISIBLE);
			btnReload1.setVisibility(View.GONE);
			img_defaultfail1.setBackgroundResource(R.drawable.empty_mylove);
		} else {
			emptylayout1.setVisibility(View.GONE);
		}
	}

	// Radio-page twin of fillLoveStoryList, working on mRadioAdapter, mRadioArrayList,
	// refreshLayout2 and the second page's placeholder views.
	private void fillLoveRadioList(boolean loadFail) {
		if (mRadioAdapter == null) {
			if (mRadioArrayList != null&&!mRadioArrayList.isEmpty()) {
				mRadioAdapter = new MyLoveStoryAdapter(MyLoveListActivity.this,mRadioArrayList) ;
			}else{
				mRadioAdapter = new MyLoveStoryAdapter(MyLoveListActivity.this,mRadioArrayList);
			}
			listView2.setAdapter(mRadioAdapter);
		} else {
			mRadioAdapter.notifyDataSetChanged();
			// Same total check as the cartoon list: DONE when all reported items are loaded, SUCCEED
			// otherwise.
			if (mRadioArrayList!=null&&mLeFavoriteItemWrapper2!=null&&mRadioArrayList.size()==mLeFavoriteItemWrapper2.total) {
				refreshLayout2.refreshFinish(PullToRefreshLayout.DONE);
				refreshLayout2.loadmoreFinish(PullToRefreshLayout.DONE);
			}else {
				refreshLayout2.refreshFinish(PullToRefreshLayout.SUCCEED);
				refreshLayout2.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		}
		// Same three-way placeholder choice as the cartoon page: failure image with reload, empty
		// image without reload, or hidden.
		if (loadFail) {
			emptylayout2.setVisibility(View.VISIBLE);
			btnReload2.setVisibility(View.VISIBLE);
			img_defaultfail2.setBackgroundResource(R.drawable.defailt_fail);
		} else if (mRadioAdapter.getCount() == 0) {
			emptylayout2.setVisibility(View.VISIBLE);
			btnReload2.setVisibility(View.GONE);
			img_defaultfail2.setBackgroundResource(R.drawable.empty_mylove);
		} else {
			emptylayout2.setVisibility(View.GONE);
		}
	}


	// Requests page mLastpage of cartoon favorites; a success with a non-empty body appends the
	// parsed items to mStoryArrayList, clearing it first when isrefreshlist1 is set, and any other
	// result clears the list and shows the failure placeholder.
	private void loadStoryData() {
		new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				if (result.isSuccess() && Tools.isNotNullStr(result.data)) {
					// Empties the previous page's list before mStoryAdapterList is pointed at the
					// newly parsed data.
					if (mStoryAdapterList != null) {
						mStoryAdapterList.clear();
					}

					// On a refresh the accumulated list is emptied here, so page 1 replaces
					// everything; on load-more it is kept and the new page is added after it.
					if (isrefreshlist1) {
						mStoryArrayList.clear();
					}
					mLeFavoriteItemWrapper1 = JsonSerializer.getInstance().deserialize(result.data, LeFavoriteItemWrapper.class);
					mStoryAdapterList = (ArrayList<LeFavoriteItem>) mLeFavoriteItemWrapper1.data;
					// A page with no items adds nothing, so the DONE/SUCCEED check then compares
					// the unchanged size with the new total.
					if (Tools.isNotEmpty(mStoryAdapterList)) {
						mStoryArrayList.addAll(mStoryAdapterList);
					}

					fillLoveStoryList(false);
				} else {
					// A failed or empty-bodied response discards every loaded item, not just the
					// requested page.
					mStoryArrayList.clear();
					fillLoveStoryList(true);
				}
				// Radio always loads after the cartoon response, success or not, again from its
				// first page.
				mLastpage2 = 1;
				isrefreshlist2 = true;
				loadRadioData();
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {

				HashMap<String, Object> requestParams = new HashMap<String, Object>();
				requestParams.put("page", mLastpage);
				requestParams.put("sno", mLeUser.sno);
				requestParams.put("key", "YOUR_API_KEY");
				// The "category" parameter is the only difference from the radio request, which
				// sends "radio" instead.
				requestParams.put("category", "cartoon");
				return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/favorite", requestParams, "GET");
			}
		}).execute();


	}

	// Same flow as loadStoryData for the radio category, driven by mLastpage2 and isrefreshlist2,
	// and it triggers no further request.
	private void loadRadioData() {
		new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {

				if (result.isSuccess() && Tools.isNotNullStr(result.data)) {

					if (mRadioAdapterList != null) {
						mRadioAdapterList.clear();
					}

					if (isrefreshlist2) {
						mRadioArrayList.clear();
					}
					mLeFavoriteItemWrapper2 = JsonSerializer.getInstance().deserialize(result.data, LeFavoriteItemWrapper.class);
					mRadioAdapterList = (ArrayList<LeFavoriteItem>) mLeFavoriteItemWrapper2.data;
					if (Tools.isNotEmpty(mRadioAdapterList)) {
						mRadioArrayList.addAll(mRadioAdapterList);
					}

					fillLoveRadioList(false);
				} else {
					mRadioArrayList.clear();
					fillLoveRadioList(true);
				}
				// Cleared after every response, success or failure, so only a request explicitly
				// marked as a refresh empties the list.
				isrefreshlist2 = false;
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {

				HashMap<String, Object> requestParams = new HashMap<String, Object>();
				requestParams.put("page", mLastpage2);
				requestParams.put("sno", mLeUser.sno);
				requestParams.put("key", "YOUR_API_KEY");
				requestParams.put("category", "radio");
				return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/favorite", requestParams, "GET");
			}
		}).execute();
	}

	// The four lists are created here because the response handlers call clear and addAll on them
	// without null checks.
	private void initialize() {
		mLeUser = LeXiaoXiaoBanApp.getInstance().getLeUser();
		mStoryAdapterList = new ArrayList<LeFavoriteItem>();
		mRadioAdapterList = new ArrayList<LeFavoriteItem>();
		mStoryArrayList = new ArrayList<LeFavoriteItem>();
		mRadioArrayList = new ArrayList<LeFavoriteItem>();
		dm = new DisplayMetrics();
		// Reads the screen width to size the beacon to one tab, half the screen.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		params = beacon.getLayoutParams();
		params.width = screenW / 2;
		beacon.setLayoutParams(params);
		views = new ArrayList<View>();
		mInflater = LayoutInflater.from(this);

		// Both page layouts use the same view ids, so each lookup is done on its own inflated page
		// rather than on the activity.
		page1 = mInflater.inflate(R.layout.pagelayout3, null);
		emptylayout1 = (LinearLayout) page1.findViewById(R.id.emptylayout);
		reloadRippleView1 = (RippleView) page1.findViewById(R.id.reloadRippleView);
		refreshLayout1 = (PullToRefreshLayout) page1.findViewById(R.id.refresh_view);
		img_defaultfail1 = (ImageView) page1.findViewById(R.id.img_defaultfail);
		btnReload1 =  (Button) page1.findViewById(R.id.reload);
		listView1 = (ListView) page1.findViewById(R.id.content_views);

		page2 = mInflater.inflate(R.layout.pagelayout4, null);
		emptylayout2 = (LinearLayout) page2.findViewById(R.id.emptylayout);
		reloadRippleView2= (RippleView) page2.findViewById(R.id.reloadRippleView);
		refreshLayout2 = (PullToRefreshLayout) page2.findViewById(R.id.refresh_view);
		listView2 = (PullableListView) page2.findViewById(R.id.content_views);
		img_defaultfail2 = (ImageView) page2.findViewById(R.id.img_defaultfail);
		btnReload2 =  (Button) page2.findViewById(R.id.reload);

		views.add(page1);
		views.add(page2);

		// Same half-width value as the beacon, so one slide moves it exactly one tab over.
		offset = screenW / 2;
	}

	private void InitViewPager() {
		vpager.setAdapter(new MyPagerAdapter(views));
		vpager.setCurrentItem(0);
	}

	// Gives the inherited handler field a Handler that only passes messages on to the base
	// implementation.
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
			}
		};
	}

	// Registers the pager's page listener plus, for each page, refresh, load-more, reload and
	// item-click handlers that all work on that page's own fields.
	private void initListener() {
		vpager.setOnPageChangeListener(this);
		refreshLayout1.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Refresh: page 1 with isrefreshlist1 set, so the response replaces the list;
				// loadStoryData also reloads the radio list from page 1.
				mLastpage = 1;
				isrefreshlist1 = true;
				loadStoryData();
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Load-more: after page 1 the page goes to 2 and isrefreshlist1 is cleared, so the
				// page-2 items are appended after the page-1 items.
				mLastpage+=1;
				isrefreshlist1 = false;
				loadStoryData();
			}
		});

		refreshLayout2.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				mLastpage2 = 1;
				isrefreshlist2 = true;
				loadRadioData();
			}
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				mLastpage2+=1;
				isrefreshlist2 = false;
				loadRadioData();
			}
		});

		// The reload button on the failure placeholder behaves like a pull-down refresh of its
		// page.
		reloadRippleView1.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleView rippleView) {
				mLastpage = 1;
				isrefreshlist1 = true;
				loadStoryData();
			}
		});
		reloadRippleView2.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			@Override
			public void onComplete(RippleView rippleView) {
				mLastpage2 =1;
				isrefreshlist2 = true;
				loadRadioData();
			}
		});

		// The clicked position indexes the accumulated list; the item's album_id and sort are
		// passed to StoryDetailActivity as "id" and "sort".
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(MyLoveListActivity.this,StoryDetailActivity.class);
				intent.putExtra("id", mStoryArrayList.get(position).episode.album_id);
				intent.putExtra("sort", mStoryArrayList.get(position).episode.sort);
				startActivity(intent);
			}
		});
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(MyLoveListActivity.this,StoryDetailActivity.class);
				intent.putExtra("id", mRadioArrayList.get(position).episode.album_id);
				intent.putExtra("sort",mRadioArrayList.get(position).episode.sort);
				startActivity(intent);
			}
		});
	}


	@Override
	public void onPageScrollStateChanged(int pos) {
	}

	@Override
	public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
	}

	// Slides the beacon only when the page really changes, judged by the old currIndex, and
	// highlights the selected tab's label; for example going from 0 to 1 with a 540 px offset
	// animates from 0 to 540.
	@Override
	public void onPageSelected(int pos) {
		Animation animation = null;
		switch (pos) {
		case 0:
			if (currIndex == 1) {
				animation = new TranslateAnimation(offset, 0, 0, 0);
			}
			tv_cartoon.setTextColor(getResources().getColor(R.color.litread));
			tv_radio.setTextColor(getResources().getColor(R.color.black));
			break;
		case 1:

			if (currIndex == 0) {
				animation = new TranslateAnimation(0, offset, 0, 0);
			}
			tv_cartoon.setTextColor(getResources().getColor(R.color.black));
			tv_radio.setTextColor(getResources().getColor(R.color.litread));
			break;

		}
		// Updated after the switch, because the animation choice above needs the previous value.
		currIndex = pos;
		if (animation != null) {
			// A TranslateAnimation does not move the view's layout, so fill-after keeps the beacon
			// drawn at its end position instead of jumping back.
			animation.setFillAfter(true);
			animation.setDuration(200);
			beacon.startAnimation(animation);
		}

	}
	// Shows the top-right edit button; clicking it toggles edit mode, and whether the bottom
	// delete bar is currently shown serves as the edit-mode flag.
	private void initUpRightBtn() {
		getbtn_right().setVisibility(View.VISIBLE);
		getbtn_right().setBackgroundResource(R.drawable.edit_btn);
		getbtn_right().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Entering edit mode: shows the bottom bar, swaps the icon, calls
				// setScanScroll(false) on the pager, turns on editing only in the current page's
				// adapter, and hides the tab strip and back button.
				if (!bottomlyts.isShown()) {
					bottomlyts.setVisibility(View.VISIBLE);
					getbtn_right().setBackgroundResource(R.drawable.cancle);
					vpager.setScanScroll(false);
					if (currIndex == 0 && mStoryAdapter != null) {
						mStoryAdapter.setEditor(true);
						mStoryAdapter.notifyDataSetChanged();
					} else if (currIndex == 1 && mRadioAdapter != null) {
						mRadioAdapter.setEditor(true);
						mRadioAdapter.notifyDataSetChanged();
					}
					toplyt.setVisibility(View.GONE);
					bealyt.setVisibility(View.GONE);
					mBackImageButton.setVisibility(View.INVISIBLE);
				} else {
					// Leaving edit mode reverses each step and also clears isChecked on every item
					// of the current page's list, so the next edit starts with nothing selected.
					bottomlyts.setVisibility(View.GONE);
					vpager.setScanScroll(true);
					if (currIndex == 0 && mStoryAdapter != null) {
						mStoryAdapter.setEditor(false);
						mStoryAdapter.notifyDataSetChanged();
						if (mStoryArrayList != null) {
							for (LeFavoriteItem item : mStoryArrayList) {
								item.isChecked = false;
							}
						}

				} else if (currIndex == 1 && mRadioAdapter != null) {
						mRadioAdapter.setEditor(false);
						if (mRadioArrayList != null) {
							for (LeFavoriteItem item : mRadioArrayList) {
								item.isChecked = false;
							}
						}
						mRadioAdapter.notifyDataSetChanged();
					}
					toplyt.setVisibility(View.VISIBLE);
					bealyt.setVisibility(View.VISIBLE);
					getbtn_right().setBackgroundResource(R.drawable.edit_btn);
					mBackImageButton.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	// Handles the tab headers, which switch the pager, and the select and delete buttons, which
	// act on the page given by currIndex.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_cartoon:
			vpager.setCurrentItem(0);
			break;
		case R.id.select_radio:
			vpager.setCurrentItem(1);
			break;
		case R.id.select:
			// Select-all toggles on the button's current label, so the literals compared here must
			// stay identical to the ones passed to setText below.
			if (select.getText().toString().equals("全选")) {
				if (currIndex == 0 && mStoryAdapter != null) {
					mStoryAdapter.setSelectMode(SelectionMode.SELECT_ALL);
					mStoryAdapter.notifyDataSetChanged();
				} else if (currIndex == 1 && mRadioAdapter != null) {
					mRadioAdapter.setSelectMode(SelectionMode.SELECT_ALL);
					mRadioAdapter.notifyDataSetChanged();
				}
				select.setText("取消全选");
			} else if (select.getText().toString().equals("取消全选")) {
				if (currIndex == 0 && mStoryAdapter != null) {
					mStoryAdapter.setSelectMode(SelectionMode.DESELECT_ALL);
					mStoryAdapter.notifyDataSetChanged();
				} else if (currIndex == 1 && mRadioAdapter != null) {
					mRadioAdapter.setSelectMode(SelectionMode.DESELECT_ALL);
					mRadioAdapter.notifyDataSetChanged();
				}
				select.setText("全选");
			}
			break;
		case R.id.delete:
			// Any currIndex other than 0 goes to the radio list.
			if (currIndex == 0) {
					deleteStory();
			}else {
				deleteRadio();
			}
			break;
		default:
			break;
		}
	}

	// Counts the checked, non-null radio items first; with none checked it only shows a toast and
	// opens no dialog.
	private void deleteRadio() {
		int selectCount = 0;
		if (mRadioArrayList != null) {
			Iterator<LeFavoriteItem> itemIterator = mRadioArrayList.iterator();

			while (itemIterator.hasNext()) {
				LeFavoriteItem item = itemIterator.next();
				if (item != null && item.isChecked) {
					selectCount++;
				}
			}
		}
		if (selectCount > 0) {
			CustomCommonDialog.Builder cdb = new CustomCommonDialog.Builder(this).setMessage("确定删除吗？").setTitle("删除提示")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// On confirm, collects the checked items and joins their ids with ';',
							// e.g. ids 7 and 12 give "7;12;", trimmed to "7;12" below.
							if (mRadioArrayList != null && !mRadioArrayList.isEmpty()) {
								final List<LeFavoriteItem> selectedRecordings = new ArrayList<LeFavoriteItem>();
								String storyIds = "";
								Iterator<LeFavoriteItem> itemIterator = mRadioArrayList.iterator();
								while (itemIterator.hasNext()) {
									LeFavoriteItem item = itemIterator.next();
									if (item.isChecked) {

										selectedRecordings.add(item);
										storyIds += item.id;
										storyIds +=";";
									}
								}

								// Removes the trailing separator; with no items checked the string
								// stays empty and no request is sent.
								if (Tools.isNotEmpty(storyIds)) {
									storyIds = storyIds.substring(0, storyIds.length() - 1);
								}
								if (selectedRecordings.size() > 0) {
									showloading("");
									final String finalStoryIds = storyIds;
									// One DELETE request covers every selected id, placed in the
									// path after "favorite/".
									new CustomAsyncTask(MyLoveListActivity.this, new IAsyncTask() {
										@Override
										public void onRecieveData(Activity activity, ResponseResult result) {
											// Removes each collected item from the adapter, clears
											// its selection, shows result.data when it is
											// non-empty, then hides the loading indicator.
											Iterator<LeFavoriteItem> rItemIterator = selectedRecordings.iterator();
											while (rItemIterator.hasNext()) {
												LeFavoriteItem rItem = rItemIterator.next();
												mRadioAdapter.remove(rItem);
											}
											mRadioAdapter.removeSelection();
											if (Tools.isNotNullStr(result.data)) {
												Toast.makeText(MyLoveListActivity.this, result.data, Toast.LENGTH_SHORT).show();
											}
											dismissLoading();
										}

										@Override
										public ResponseResult doInbackground(Activity activity) {

											// Restores the user when the field is null, since sno
											// is read on the next line.
											if (mLeUser == null) {
												mLeUser = Tools.restoreLeUser();
											}

											HashMap<String, Object> requestParams = new HashMap<String, Object>();
											requestParams.put("sno", mLeUser.sno);
											requestParams.put("key", "YOUR_API_KEY");
											return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/member/favorite/" + finalStoryIds,
													requestParams, "DELETE");
										}
									}).execute();
								}
								dialog.dismiss();
							}
						}
					});
			cdb.create().show();
		} else {
			toastShow("未选中任何条目!");
		}
	}
	// Cartoon-page twin of deleteRadio, using mStoryArrayList and mStoryAdapter, with the same
	// count, confirm, id joining and single DELETE request.
	private void deleteStory() {
		int selectCount = 0;
		if (mStoryArrayList != null) {
			Iterator<LeFavoriteItem> itemIterator = mStoryArrayList.iterator();
			while (itemIterator.hasNext()) {
				LeFavoriteItem item = itemIterator.next();
				if (item != null && item.isChecked) {
					selectCount++;
				}
			}
		}
		if (selectCount > 0) {
			CustomCommonDialog.Builder cdb = new CustomCommonDialog.Builder(this).setMessage("确定删除吗？").setTitle("删除提示")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (mStoryArrayList != null && !mStoryArrayList.isEmpty()) {
								final List<LeFavoriteItem> selectedRecordings = new ArrayList<LeFavoriteItem>();
								String storyIds = "";
								Iterator<LeFavoriteItem> itemIterator = mStoryArrayList.iterator();
								while (itemIterator.hasNext()) {
									LeFavoriteItem item = itemIterator.next();
									if (item.isChecked) {

										selectedRecordings.add(item);
										storyIds += item.id;
										storyIds +=";";
									}
								}

								if (Tools.isNotEmpty(storyIds)) {
									storyIds = storyIds.substring(0, storyIds.length() - 1);
								}
								if (selectedRecordings.size() > 0) {
									showloading("");
									final String finalStoryIds = storyIds;
									new CustomAsyncTask(MyLoveListActivity.this, new IAsyncTask() {
										@Override
										public void onRecieveData(Activity activity, ResponseResult result) {
											// Unlike the radio version, the loading indicator is
											// hidden before the adapter is updated.
											dismissLoading();
											Iterator<LeFavoriteItem> rItemIterator = selectedRecordings.iterator();
											while (rItemIterator.hasNext()) {
												LeFavoriteItem rItem = rItemIterator.next();
												mStoryAdapter.remove(rItem);
											}
											mStoryAdapter.removeSelection();

											if (Tools.isNotNullStr(result.data)) {
												Toast.makeText(MyLoveListActivity.this, result.data, Toast.LENGTH_SHORT).show();
											}
										}

										@Override
										public ResponseResult doInbackground(Activity activity) {

											if (mLeUser == null) {
												mLeUser = Tools.restoreLeUser();
											}

											HashMap<String, Object> requestParams = new HashMap<String, Object>();
											requestParams.put("sno", mLeUser.sno);
											requestParams.put("key", "YOUR_API_KEY");
											return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/member/favorite/" + finalStoryIds,
													requestParams, "DELETE");
										}
									}).execute();
								}
								dialog.dismiss();
							}
						}
					});
			cdb.create().show();
		} else {
			toastShow("未选中任何条目!");
		}
	}
}
