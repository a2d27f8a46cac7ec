/*
 * Shows one album's detail and episode list, and sends the user's episode actions to a remote
 * playback device. On creation it reads the album id or a serialized cartoon from the intent,
 * requests the album detail and the first episode page over HTTP, and attaches to the device
 * channel: the socket manager when LeConfig.marker is 2, the IM helper otherwise. Episode pages
 * accumulate in mArrayList, which backs the list adapter. Pull-down restarts at page 1, pull-up
 * asks for the next page, and setView builds the list on the first data or refreshes it after
 * that. Tapping a row asks the server to play that episode on the device, swipe-menu items request
 * a download or toggle a favorite, and adapter callbacks can add an episode to a per-day playlist
 * kept in SharedPreferences.
 */
package com.dalvira.zhdd.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.adapter.StoryNumberListAdapter;
import com.dalvira.zhdd.enums.MediaType;
import com.dalvira.zhdd.enums.PlayState;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.AlbumCollectionItem;
import com.dalvira.zhdd.model.AlbumItem;
import com.dalvira.zhdd.model.CartoonVo;
import com.dalvira.zhdd.model.LeMachine;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.model.PlaylistItem;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.pulltorefresh.PullToRefreshLayout;
import com.dalvira.zhdd.socket.DeviceStateListener;
import com.dalvira.zhdd.socket.SocketThreadManager;
import com.dalvira.zhdd.util.BlurTransformation;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.DateUtils;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ImHelper;
import com.dalvira.zhdd.util.ImageLoader;
import com.dalvira.zhdd.util.LeConfig;
import com.dalvira.zhdd.util.OnDataReceivedListener;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.RoundedTransformation;
import com.dalvira.zhdd.util.Tools;
import com.dalvira.zhdd.view.swipemenu.SwipeMenu;
import com.dalvira.zhdd.view.swipemenu.SwipeMenuCreator;
import com.dalvira.zhdd.view.swipemenu.SwipeMenuItem;
import com.dalvira.zhdd.view.swipemenu.SwipeMenuListView;
import com.dalvira.zhdd.view.visualizer.FrequencyDistributionBarView;
import com.dalvira.zhdd.widget.CustomDetailDialog;
import com.dalvira.zhdd.widget.CustomMarkingDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故事点播详情界面
 */

@SuppressLint("ClickableViewAccessibility")
public class StoryDetailActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,StoryNumberListAdapter.OnMenuClickListener,DeviceStateListener,OnDataReceivedListener{
	public CompoundButton currentButtonView;

    public int curPos = -2; // 当前播放的位置

    int lastPOS = 0;

    /**
     * User whose sno identifies the caller in the album, episode and favorite requests; taken from
     * the app at startup and restored with Tools.restoreLeUser inside a request task when the app
     * has none.
     */
    private LeUser leUser;

	/**
	 * Play-state bar; its animation is switched on and off by the device callbacks and by
	 * onResume.
	 */
	@InjectView(click = true, id = R.id.device_stateview)
	private FrequencyDistributionBarView device_stateview;

	@InjectView(click = true, id = R.id.backs)
	private View back;

	@InjectView(click = true, id = R.id.mydevice_layout)
	private RelativeLayout mDeviceLayout;

	@InjectView(click = true, id = R.id.marking_img)
	private ImageView mMarkingImg;//评分

	@InjectView(id = R.id.name)
	private TextView title; // 专辑名称

	@InjectView(id = R.id.img_cover)
	private ImageView img_cover; // 图片

	@InjectView(id = R.id.conver_blur_layout)
	private RelativeLayout mCoverBlurLayout; // 背景模糊布局

	@InjectView(id = R.id.storylist)
	private SwipeMenuListView storylist;   //故事列表

	@InjectView(id = R.id.storylist_pulltorefreshlayout)
	private PullToRefreshLayout storylistPullLayout;

	@InjectView(id = R.id.tab2)
	private RadioButton mTab2;

	/**
	 * Kept so that opening the details again first dismisses the dialog still on screen, leaving
	 * at most one.
	 */
	private CustomDetailDialog mCustomDetailDialog;

	private CustomMarkingDialog mMarkingDialog;

	private ImageLoader mImageLoader;

	private String content; // 故事简介
	private String coverUrl; // 图片
	private int sumhit; // 播放次数
	private String ctime; // 更新时间
	private String ageRange;//适合年龄段
	/**
	 * Album catalog from the detail response; it is sent as the category of episode favorite
	 * requests and stays null until requestData succeeds.
	 */
	private String catalog;

    /**
     * Page number of the next episode request, starting at 1; refresh resets it to 1, and each
     * load-more or highlight lookahead adds one.
     */
    private int mLastpage = 1;

	/**
	 * Album passed as a serialized extra; when non-null its id replaces album_id in both the
	 * detail and the episode requests.
	 */
	CartoonVo mCartoonVo;

	/**
	 * Album id from the "id" extra; stays 0 when that extra is missing and the cartoon extra is
	 * used instead.
	 */
	private int album_id;
	/**
	 * Banner the screen was opened from, or -1 when there is none; any value of 0 or more makes
	 * play requests report reference banner with this id, otherwise they report reference push.
	 */
	private int mbanner_id;
    /**
     * Tells the next episode response to drop every row loaded so far; that response does not
     * reset it, only load-more or highlightPos does.
     */
    public boolean isrefreshlist = false;

	/**
	 * Counts from 1, so the row highlighted on load is mSort - 1; -1 (no extra) or 0 highlights
	 * row 0.
	 */
	private int mSort = -1; // 当前播放专辑的序号

	private StoryNumberListAdapter mNumberAdapter;

	/**
	 * Rows of the most recent page only; cleared at the start of each successful parse and then
	 * refilled.
	 */
	private ArrayList<AlbumItem> mAdapterList = null;

	/**
	 * Every loaded row in order; the adapter is built on this same list, so appending here and
	 * notifying the adapter is how new pages appear.
	 */
	private ArrayList<AlbumItem> mArrayList = null;

	/**
	 * Assigned only outside socket mode; otherwise it stays null and the IM branches in onResume
	 * and onDestroy do nothing.
	 */
	private ImHelper mImHelper;

	/**
	 * Album detail from requestData; setView compares its total with the loaded row count, and
	 * while it is null that comparison is skipped.
	 */
	private AlbumCollectionItem detailVo;

	@Override
	@TargetApi(11)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storydetail_layout);
		hideTitleView();
		bindService();
		// initialize must run before the two requests: it creates the row lists the episode
		// response writes into and sets the album id they send.
		initialize();
		initListener();
        requestData();
        getEpisode(false);

        // Marker 2 selects the socket channel; any other value uses the IM helper, which gets
        // listeners and a videostatu query only when it exists and is logged in.
        if(LeConfig.marker == 2) {
			SocketThreadManager.getInstance().setDataReceivedListener(this);
			SocketThreadManager.getInstance().setDeviceStateListener(this);
        }else{
			mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
			if (mImHelper != null && mImHelper.isLogin()) {
				mImHelper.setOnDataReceivedListener(this);
				mImHelper.setDeviceStateListener(this);
				try {
					JSONObject dataJson = new JSONObject();
					dataJson.put("code", "app");
					dataJson.put("act", "videostatu");
					mImHelper.send(dataJson.toString());

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

        // Pull-down starts again from page 1 and replaces the list; pull-up appends the next page
        // and tells setView to scroll to the end.
        storylistPullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                mLastpage = 1;
                isrefreshlist = true;
                getEpisode(false);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                mLastpage++;
                isrefreshlist = false;
                getEpisode(true);
            }
        });
    }

	private void bindService() {

	}

    /**
     * Fetches episode page mLastpage of the album and merges it into mArrayList. With 20 rows
     * loaded, a load-more that returns 15 items leaves mAdapterList at 15 and mArrayList at 35; a
     * refresh whose page 1 has 20 items clears mArrayList first and leaves 20.
     */
    private void getEpisode(final boolean isLoadMore) {
        new CustomAsyncTask(StoryDetailActivity.this, new IAsyncTask() {

            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                if (result.isSuccess()) {
                    try {
                        String data = new JSONObject(result.data)
                                .optString("data");
                        JSONArray array = new JSONArray(data);
                        if (mAdapterList != null) {
                            mAdapterList.clear();
                        }
                        // Refresh drops the accumulated rows before the new page 1 is added.
                        if (isrefreshlist) {
                            mArrayList.clear();
                        }

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = (JSONObject) array.opt(i);
                            if (Tools.isNotEmpty(obj.toString())) {
                                AlbumItem itemVo = JsonSerializer.getInstance()
                                        .deserialize(obj.toString(), AlbumItem.class);
                                mAdapterList.add(itemVo);
                            }
                        }
                    } catch (Exception e) {

                    }
                    // After a normal parse mAdapterList holds just this page, so this appends it
                    // behind the rows already shown.
                    mArrayList.addAll(mAdapterList);
                    setView(isLoadMore);
                } else {
                    if (Tools.isNotNullStr(result.data)) {
                        Toast.makeText(StoryDetailActivity.this, result.data,
                                Toast.LENGTH_SHORT).show();
                    }
                    // Either gesture may have started the request, so both the refresh and the
                    // load-more indicators end with FAIL; the page counter is not rolled back.
                    storylistPullLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    storylistPullLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                }
            }

            @Override
            public ResponseResult doInbackground(Activity activity) {
                // The app may have had no user at startup, so the stored one is restored here
                // before its sno is read.
                if (leUser == null) {
                    leUser = Tools.restoreLeUser();
                }
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("sno", leUser.sno);
				params.put("key", "YOUR_API_KEY");
                // The cartoon extra takes priority over album_id, the same rule requestData
                // follows.
                if(mCartoonVo!=null) {
                    params.put("album_id", mCartoonVo.id);
                }else {
                    params.put("album_id", album_id);
                }
				params.put("page", mLastpage);
                return HttpUtils.startRequest(HttpUtils.HOST_API
                                + "/api/2.0/catalog/episode",
                        params, "GET");
            }
        }).execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position indexes mArrayList directly; the rotate marker is cleared and the
        // row highlighted before the play request goes out.
        AlbumItem episodeVo= mArrayList.get(position);
        mNumberAdapter.setSelectedRotatePosition(-1);
        mNumberAdapter.setHighLightPosition(position);
        int sid=episodeVo.id;
        onStoryListClicked(sid);
    }

    @SuppressLint("SimpleDateFormat")
    private String getDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date();
        return formatter.format(curDate);
    }

    /**
     * Matches by EpisodeId alone; when Tools.isNotEmpty rejects the list, nothing counts as a
     * match.
     */
    private boolean isExists(List<PlaylistItem> list, PlaylistItem other) {
        if(Tools.isNotEmpty(list)) {
            for (PlaylistItem item : list) {
                if (item.EpisodeId == other.EpisodeId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stores the episode in today's playlist, newest first: a saved list [A, B] becomes [new, A,
     * B]. An episode already on today's list only shows a toast and nothing is written. order must
     * parse as a decimal int, or parseInt throws before anything is saved.
     */
    private void addToPlayList(int id,String name,String album_name,String subtitle,String reslen,String order) {
        PlaylistItem item = new PlaylistItem();
        item.EpisodeId = id;
        item.AddedTime = getDate();
        item.SubTitle = name;
		item.Order = Integer.parseInt(order);
		item.TimeRange = reslen;
        item.CollectionTitle = album_name;

        SharedPreferences prefs = getSharedPreferences("com.dalvira.zhdd.playlist", MODE_PRIVATE);
        String result = prefs.getString(getDate(), "");
        List<PlaylistItem> newList = new ArrayList<PlaylistItem>();
        newList.add(item);
        if (Tools.isNotEmpty(result)) {
            List<PlaylistItem> playlist = JsonSerializer.getInstance().deserialize(result, ArrayList.class,PlaylistItem.class);
            if (isExists(playlist, item)) {
                DateUtils.showToast(this, "已经加入过了!");
                return;
            } else {
                newList.addAll(playlist);
            }
        }
        String jsonString = JsonSerializer.getInstance().serialize(newList);
        prefs.edit().putString(getDate(), jsonString).apply();
        DateUtils.showToast(this, "添加成功");
    }

    /**
     * Sends an episode action to the server: code 1 asks the device to start downloading the
     * episode, and code 3 posts a favorite with category Album. Any other code returns null from
     * the background step, and the result check in onRecieveData allows for null.
     */
    private void videoOP(final int id,final int code){

        new CustomAsyncTask(StoryDetailActivity.this, new IAsyncTask() {

            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                if (result != null && result.isSuccess()) {
                    if (code == 1) {

                    } else if (code == 3) {

                    }
                }
            }

            @Override
            public ResponseResult doInbackground(Activity activity) {
                // Prefers the app's user and falls back to the stored one.
                LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
                if(lu ==null){
                    lu = Tools.restoreLeUser();
                }
                if (code == 1) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("sno", lu.sno);
                    params.put("act", "download");
                    params.put("op", "start");
                    // mode im is added whenever the IM channel is in use (marker not 2); playvideo
                    // follows the same rule.
                    if(LeConfig.marker != 2) {
                        params.put("mode", "im");
                    }
                    // -1 means no specific episode, so the id parameter is left out.
                    if(id!=-1){
                        params.put("id", String.valueOf(id));
                    }
                    params.put("key", "YOUR_API_KEY");
                    return HttpUtils.startRequest(HttpUtils.API_URL
                            + "/api/2.0/device/op", params, "GET");
                } else if (code == 3) {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("sno", lu.sno);
                    params.put("category", "Album");
                    params.put("key", "YOUR_API_KEY");
                    params.put("foreign_id", id);
                    return HttpUtils.startRequest(HttpUtils.API_URL
                            + "/api/2.0/member/favorite", params, "POST");
                }
                return null;
            }
        }).execute();
    }

	/**
	 * Adapter menu callbacks: add to today's playlist, download through videoOP code 1, favorite
	 * through videoOP code 3.
	 */
	@Override
    public void OnClickAddToList(int id, String name, String album_name, String subtitle, String reslen, String order) {
		addToPlayList(id, name, album_name, subtitle, reslen, order);
	}

	@Override
	public void OnClickStoryList(int id, String name, String subtitle, String reslen, String order) {
	}

	@Override
	public void OnClickDownload(int id, String name, String subtitle, String reslen, String order) {
        videoOP(id, 1);
   	}

	@Override
	public void OnClickFavorite(int id, String name, String subtitle, String reslen, String order) {
		videoOP(id, 3);
	}

	@Override
	public void OnClickTalk(int id, String name, String subtitle, String reslen, String order) {

	}

	/**
	 * Opens the swipe menu of that row, the same menu a swipe would reveal.
	 */
	@Override
	public void OnClickMore(int pos, AlbumItem ai,View loveStateImg) {
		storylist.smoothOpenMenu(pos, true);
	}

	/**
	 * Installs the creator that builds each row's swipe menu. In socket mode a row gets one item,
	 * the favorite heart; otherwise it gets download at index 0 and the heart at index 1. The
	 * click listener in setView tells the two layouts apart by item count, so changing the items
	 * here means changing it there too.
	 */
	private void initAndUpdateSwipeMenu(){
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu,final int pos) {
                if(LeConfig.marker == 2) {
					SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF0, 0xF0, 0xF0)));
					deleteItem.setWidth(Tools.getPixelByDip(StoryDetailActivity.this, 90));
					deleteItem.setIcon(R.drawable.love_normal);
					// The icon reflects the favorite flag at the time the menu is built, which is
					// why the favorite handlers install this creator again after changing the
					// flag.
					if (mArrayList.get(pos).favorite == true) {
						deleteItem.setIcon(R.drawable.love_pressed);
					} else {
						deleteItem.setIcon(R.drawable.love_normal);
					}
					menu.addMenuItem(deleteItem);
				}else {
					SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF0, 0xF0, 0xF0)));
					deleteItem.setWidth(Tools.getPixelByDip(StoryDetailActivity.this, 90));
					deleteItem.setIcon(R.drawable.download_normal);
					menu.addMenuItem(deleteItem);
					deleteItem = new SwipeMenuItem(getApplicationContext());
					deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF0, 0xF0, 0xF0)));
					deleteItem.setWidth(Tools.getPixelByDip(StoryDetailActivity.this, 90));
					if (mArrayList.get(pos).favorite == true) {
						deleteItem.setIcon(R.drawable.love_pressed);
					} else {
						deleteItem.setIcon(R.drawable.love_normal);
					}
					menu.addMenuItem(deleteItem);
				}
			}
		};

		storylist.setMenuCreator(creator);
	}

	/**
	 * Only the episode id reaches the request; the user id, machine id and action arguments are
	 * not used.
	 */
	private void sendDeviceDownloadMsg(String usrid,String machineId,AlbumItem ai,String downloadact){
		videoOP(ai.id, 1);
	}

	/**
	 * Called after each episode response. The first call builds the adapter over mArrayList and
	 * installs the menu, swipe and click handlers once; later calls notify the adapter and then
	 * scroll to the last row after a load-more or apply the highlight again.
	 */
	private void setView(final boolean isLoadMore) {
        if (mNumberAdapter == null) {
			mNumberAdapter = new StoryNumberListAdapter(mArrayList, this);
            mNumberAdapter.setOnMenuClickListener(this);
            storylist.setAdapter(mNumberAdapter);

			initAndUpdateSwipeMenu();

			 // step 2. listener item click event
			storylist.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {
					// Two items means the IM layout (download, favorite); one item means the
					// socket layout (favorite only).
					if(menu.getMenuItems().size()==2){
						switch (index) {
							case 0:
								LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
								LeMachine lm= LeXiaoXiaoBanApp.getInstance().getBaby();
								// The app's user and device must both be set, since their ids are
								// read here, even though the download request uses only the
								// episode id.
								sendDeviceDownloadMsg(lu.id,lm.id,mArrayList.get(position),"start");
								break;

							case 1:
								// Toggles the favorite on the server, and the response status
								// decides the new state: status 1 marks the row favorited, while 0
								// or a missing status clears it.
								new CustomAsyncTask(StoryDetailActivity.this, new IAsyncTask() {

									@Override
									public void onRecieveData(Activity activity, ResponseResult result) {
										boolean success=result.isSuccess();
										try {
											if(success){
												JSONObject jsonObject = new JSONObject(result.data);
												int status = 0;
												if (Tools.isNotEmpty(jsonObject)) {
													if (jsonObject.has("status")) {
														status = jsonObject.getInt("status");
													}
												}
												if (status == 1) {
													mArrayList.get(position).favorite= true;
													toastShow("收藏成功");
												} else {
													mArrayList.get(position).favorite= false;
													toastShow("取消收藏");
												}
												// Setting the adapter and the creator again makes
												// the list build its menus anew, so the heart icon
												// matches the changed flag.
												storylist.setAdapter(mNumberAdapter);
												initAndUpdateSwipeMenu();
												mNumberAdapter.notifyDataSetChanged();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public ResponseResult doInbackground(Activity activity) {
										HashMap<String, Object> params = new HashMap<String, Object>();
										// Uses leUser directly, so it relies on the user set at
										// startup or restored by an earlier request; catalog is
										// null until the album detail has arrived.
										params.put("sno", leUser.sno);
										params.put("key", "YOUR_API_KEY");
										params.put("category", catalog);
										params.put("foreign_id", mArrayList.get(position).id);
										return HttpUtils.startRequest(HttpUtils.HOST_API
														+ "/api/2.0/member/favorite",
												params, "POST");
									}
								}).execute();
								break;
						}
					}else{
						switch (index) {
							case 0:
								// Same favorite toggle as index 1 of the two-item layout.
								new CustomAsyncTask(StoryDetailActivity.this, new IAsyncTask() {

									@Override
									public void onRecieveData(Activity activity, ResponseResult result) {
										boolean success=result.isSuccess();
										try {
											if(success){
												JSONObject jsonObject = new JSONObject(result.data);
												int status = 0;
												if (Tools.isNotEmpty(jsonObject)) {
													if (jsonObject.has("status")) {
														status = jsonObject.getInt("status");
													}
												}
												if (status == 1) {
													mArrayList.get(position).favorite= true;
													toastShow("收藏成功");
												} else {
													mArrayList.get(position).favorite= false;
													toastShow("取消收藏");
												}
												storylist.setAdapter(mNumberAdapter);
												initAndUpdateSwipeMenu();
												mNumberAdapter.notifyDataSetChanged();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}

									@Override
									public ResponseResult doInbackground(Activity activity) {
										HashMap<String, Object> params = new HashMap<String, Object>();
										params.put("sno", leUser.sno);
										params.put("key", "YOUR_API_KEY");
										params.put("category", catalog);
										params.put("foreign_id", mArrayList.get(position).id);
										return HttpUtils.startRequest(HttpUtils.HOST_API
														+ "/api/2.0/member/favorite",
												params, "POST");
									}
								}).execute();
								break;
						}
					}
					return false;
				}
			});

			// step 3. listener 事件
			storylist.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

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

            storylist.setOnItemClickListener(this);

            if(mSort>0){
                highlightPos(mSort-1);
            }else{
                highlightPos(0);
            }
        } else {

            mNumberAdapter.notifyDataSetChanged();
            if(isLoadMore){
                // A load-more scrolls to the newest row, e.g. row 34 when 35 are loaded, instead
                // of moving the highlight.
                storylist.setSelection(mArrayList.size()-1);
            }else{
                if(mSort>0){
                    highlightPos(mSort-1);
                }else{
                    highlightPos(0);
                }
            }
            // When the loaded count equals the album total, DONE is passed to both finish calls,
            // otherwise SUCCEED. The first load goes through the other branch and calls neither.
            if (mArrayList != null && detailVo != null && mArrayList.size() == detailVo.getTotal()) {
                storylistPullLayout.refreshFinish(PullToRefreshLayout.DONE);
                storylistPullLayout.loadmoreFinish(PullToRefreshLayout.DONE);
            } else {
                storylistPullLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                storylistPullLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        }
	}

	/**
	 * Loads the album detail behind a loading indicator, then hands it to updateDetail. The
	 * episode request does not wait for this one, which is why setView checks detailVo for null.
	 */
	private void requestData() {
		showloading("加载中..");
		new CustomAsyncTask(StoryDetailActivity.this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				dismissLoading();
				// An empty body counts as failure, and any server message in data is shown as a
				// toast.
				if (result.isSuccess() && Tools.isNotNullStr(result.data)) {
					detailVo = JsonSerializer.getInstance().deserialize(
							result.data, AlbumCollectionItem.class);
					updateDetail();
				} else {
                    if (Tools.isNotNullStr(result.data)) {
                        toastShow(result.data);
                    }
                }
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				if(leUser==null){
					leUser = Tools.restoreLeUser();
				}
                params.put("sno", leUser.sno);
                params.put("key", "YOUR_API_KEY");
				if(mCartoonVo!=null) {
					return HttpUtils.startRequest(HttpUtils.HOST_API
									+ "/api/2.0/catalog/album/" + mCartoonVo.id,
							params, "GET");
				}else{
					return HttpUtils.startRequest(HttpUtils.HOST_API
									+ "/api/2.0/catalog/album/" + album_id,
							params, "GET");
				}
			}
		}).execute();
	}

	/**
	 * Copies the detail fields the details dialog reads, then loads two images: the rounded cover
	 * into img_cover and a blurred screenshot as the header background.
	 */
	protected void updateDetail() {
		title.setText(detailVo.getName());
		content = detailVo.getDescription();
		sumhit = detailVo.getPlay_count();
		ctime = detailVo.getCreated_at();
		ageRange = detailVo.getAge_interval();
		coverUrl = detailVo.getCover();
		catalog= detailVo.getCatalog();
		String blurBgUrl = detailVo.getScreenshot();

		if (Tools.isNotEmpty(coverUrl)) {
			Picasso.with(this)
			.load(coverUrl)
			.placeholder(getResources().getDrawable(R.drawable.default_cover))
			.error(getResources().getDrawable(R.drawable.default_cover))
			.transform(new RoundedTransformation(16, 16))
			.into(img_cover,new com.squareup.picasso.Callback() {
				@Override
				public void onSuccess() {
				}
				// When Picasso fails, the app's ImageLoader, created on first need, displays the
				// same URL in the same view.
				@Override public void onError() {
					if (mImageLoader == null) {
						mImageLoader = new ImageLoader(StoryDetailActivity.this);
					}
					mImageLoader.DisplayImage(coverUrl, img_cover, false);
				}
			});
		}
		if (Tools.isNotEmpty(blurBgUrl)) {
			Target mTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap,
                                           Picasso.LoadedFrom from) {
                    mCoverBlurLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

			Picasso.with(this)
					.load(blurBgUrl)
					.transform(
							new BlurTransformation(20)).into(
					mTarget);
			// Picasso holds its Target only weakly, so the tag keeps this one reachable until the
			// bitmap arrives; without it the background might never be set.
			mCoverBlurLayout.setTag(mTarget);
		}
	}

	private void initListener() {
		img_cover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDetailsDialog();
			}
		});
	}

	/**
	 * Creates both row lists, picks the album source and reads the entry extras. The "id" extra
	 * wins: the cartoon extra is read only when id is missing or -1, and when neither is present
	 * the requests go out for album 0. The receiver registered here is unregistered in onDestroy.
	 */
	private void initialize() {
		mAdapterList = new ArrayList<AlbumItem>();
		mArrayList = new ArrayList<AlbumItem>();
		leUser = LeXiaoXiaoBanApp.getInstance().getLeUser();
		Intent intent = getIntent();
		if (intent.getIntExtra("id", -1) != -1) {
			album_id = intent.getIntExtra("id", -1);
		}else{
			mCartoonVo = (CartoonVo) intent.getSerializableExtra("cartoon");
		}
		mbanner_id = intent.getIntExtra("banner_id", -1);
        mSort = intent.getIntExtra("sort", -1);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.dalvira.zhdd.playstatu");
		mFilter.addAction("state.changed.event");
		registerReceiver(mReceiver, mFilter);
	}

	private void showDetailsDialog() {
        Spannable UpdateTimeSpan =new SpannableString(getString(R.string.detail_updatetime) + ctime);
        Spannable AgeSpan= new SpannableString(getString(R.string.detail_age)+ageRange);
		Spannable IntroductionSpan =new SpannableString("故事简介:"+ content);

		// Characters 0 to 4 cover the four-character label 故事简介 without its colon; styleb covers
		// the colon and the description.
		IntroductionSpan.setSpan(
				new TextAppearanceSpan(this, R.style.stylea), 0, 4,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		IntroductionSpan.setSpan(
				new TextAppearanceSpan(this, R.style.styleb), 4,
				IntroductionSpan.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        UpdateTimeSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0,5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        UpdateTimeSpan.setSpan(new AbsoluteSizeSpan(16, true), 0,5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        UpdateTimeSpan.setSpan(new ForegroundColorSpan(Color.rgb(0,0,0)), 0,5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设计前景颜色

        AgeSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0,3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AgeSpan.setSpan(new AbsoluteSizeSpan(16, true), 0,3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AgeSpan.setSpan(new ForegroundColorSpan(Color.rgb(0,0,0)), 0,3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设计前景颜色

        UpdateTimeSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0,5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        UpdateTimeSpan.setSpan(new AbsoluteSizeSpan(16, true), 0,5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        UpdateTimeSpan.setSpan(new ForegroundColorSpan(Color.rgb(0,0,0)), 0,5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设计前景颜色

        AgeSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0,3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AgeSpan.setSpan(new AbsoluteSizeSpan(16, true), 0,3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        AgeSpan.setSpan(new ForegroundColorSpan(Color.rgb(0,0,0)), 0,3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设计前景颜色

		CustomDetailDialog.Builder customBuilder = new CustomDetailDialog.Builder(StoryDetailActivity.this);
		customBuilder
			.setTitle("详情")
			.setFitAges(AgeSpan.toString())
			.setPlayTimes("播放次数: " + sumhit + getString(R.string.detail_number))
			.setUpdateTime(UpdateTimeSpan.toString())
			.setStoryAbs(IntroductionSpan.toString())
			.setNegativeButton("", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
			});
		// A dialog still on screen is dismissed first so repeated taps leave only one; the new one
		// is shown only while the activity is not finishing.
		if(mCustomDetailDialog != null){
			mCustomDetailDialog.dismiss();
		}
		mCustomDetailDialog = customBuilder.create();
		if (!isFinishing()) {
			mCustomDetailDialog.show();
		}
	}
	
	@Override
	public void onResume() {
		// A disconnected device stops the bar's animation; a failed play request is what clears
		// that flag.
		if (!LeConfig.isDeviceConnect && device_stateview != null) {
			device_stateview.setPlaying(false);
		}
        // Each return to the screen asks the device for its state: a videostatu query with code
        // 202 over the socket, or a machineinfo query over IM when logged in.
        if(LeConfig.marker == 2) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("code", 202);
				jsonObject.put("act", "videostatu");
				SocketThreadManager.getInstance().send(jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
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
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backs:
			finish();
			break;
		case R.id.mydevice_layout:
			Intent intent = new Intent(this,DevicePropertyActivity.class);
			startActivity(intent);
			break;
		case R.id.marking_img:
			showMarkingDialog();
			break;
		}
	}
	
	/**
	 * Replaces any earlier rating dialog; the rating button dismisses it and shows a thank-you
	 * toast.
	 */
	private void showMarkingDialog() {
		if(mMarkingDialog != null){
			mMarkingDialog.dismiss();
		}
		CustomMarkingDialog.Builder customBuilder = new CustomMarkingDialog.Builder(this);
		  customBuilder
			.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
			}).setPositiveButton("评分", new android.content.DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					toastShow("感谢你的评分!");
				}
			});
		mMarkingDialog = customBuilder.create();
		if(!isFinishing()){
			mMarkingDialog.show();
		}
	}

    /**
     * Asks the server to play episode sid on the device. Any failure response is read as the
     * device being offline and clears the global LeConfig.isDeviceConnect, which onResume then
     * uses to stop the bar.
     */
    private void playvideo(final int sid, final String status) {
        new CustomAsyncTask(StoryDetailActivity.this, new IAsyncTask() {

            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                if (result.isSuccess()) {
                    DateUtils.showToast(StoryDetailActivity.this, "已推送到设备播放");
                } else {
                    LeConfig.isDeviceConnect = false;
                    DateUtils.showToast(StoryDetailActivity.this, "设备不在线");
                }
            }

            @Override
            public ResponseResult doInbackground(Activity activity) {
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("sno", mGlobalLeUser.sno);
                params.put("key", "YOUR_API_KEY");
                params.put("act", "play");
                params.put("op", "cartoon");
				params.put("type", "cartoon");
				if(LeConfig.marker != 2) {
					params.put("mode", "im");
				}
                // banner_id 0 still counts as a banner; only a negative value, such as the -1
                // default, reports push.
                if(mbanner_id>=0) {
                    params.put("reference", "banner");
                    params.put("banner_id", mbanner_id);
                }else{
					params.put("reference", "push");
				}
                if(sid!=-1){
                    params.put("id", String.valueOf(sid));
                }
                // ptype is the global play mode as it stands when the request is built.
                params.put("ptype", String.valueOf(LeConfig.PlayMode));
                return HttpUtils.startRequest(HttpUtils.API_URL
                        + "/api/2.0/device/op", params, "GET");
            }
        }).execute();
    }

    /**
     * Receives the two actions registered in initialize.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals("com.dalvira.zhdd.playstatu")){
			}else if(action.equals("state.changed.event")){
				// PlayState is looked up by ordinal, so the extra must be a valid index; the -1
				// default for a missing extra is out of range for values().
				int stateIndex = intent.getIntExtra("PlayState", -1);
				PlayState playState = PlayState.values()[stateIndex];
				if (playState.equals(PlayState.Pause)
						|| playState.equals(PlayState.Stop)) {
				} else if (playState
						.equals(PlayState.Playing)) {
				}
			}
		}
	};

    /**
     * Catalog of the loaded album, null until the detail request succeeds.
     */
    public String getCatalog() {
        return catalog;
    }

    /**
     * Takes a 0-based position. If that row is not loaded yet, it requests the next page instead.
     * setView calls back here when the page lands, so paging repeats until the row exists. For
     * example, sort 25 gives position 24: with 20 rows loaded, page 2 is fetched and then row 24
     * is highlighted. Paging stops once a page comes back empty.
     */
    public void highlightPos(int pos){
        // An empty first page leaves both lists empty, so nothing is highlighted and no further
        // page is requested.
        if (pos < mArrayList.size()) {
            storylist.setSelection(pos);
            mNumberAdapter.setHighLightPosition(pos);
        }else if (Tools.isNotEmpty(mAdapterList)) {
            mLastpage++;
            isrefreshlist = false;
            // false together with isrefreshlist false keeps the loaded rows, and setView then
            // applies the highlight instead of scrolling to the end.
            getEpisode(false);
        }
    }

    /**
     * Detaches from the same channel onCreate chose by LeConfig.marker, then unregisters the
     * receiver from initialize.
     */
    @Override
    public void onDestroy(){
		super.onDestroy();
		if(LeConfig.marker == 2) {
			SocketThreadManager.getInstance().removeDataReceivedListener(this);
			SocketThreadManager.getInstance().removeDeviceStateListener(this);
		}else {
			if (mImHelper != null && mImHelper.isLogin()) {
				mImHelper.removeDataReceivedListener(this);
				mImHelper.removeDeviceStateListener(this);
			}
		}
		unregisterReceiver(mReceiver);
	}

    /**
     * Entry for row taps: plays the episode on the device.
     */
    public void onStoryListClicked(int id){
        playvideo(id, "cartoon");
    }

	@Override
	public void onRemoteLogin() {
		// Stops the play bar, posting the change to the UI thread.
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

	/**
	 * Only Playing animates the bar; every other state, pause and stop included, stops it.
	 */
	@Override
	public void onPlayMedia(final PlayState playState, MediaType type, JSONObject songInfo) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (playState.equals(PlayState.Playing)) {
					device_stateview.setPlaying(true);
				} else {
					device_stateview.setPlaying(false);
				}
			}
		});
	}

	@Override
	public void onReceivedVoiceMessage(String streamUrl) {

	}

	/**
	 * Handles a device message on the UI thread. When code contains device and act contains
	 * downloadsize, data is a JSON string holding the queue size: 10 or more shows the limit
	 * toast, 9 or less the queued toast. Matching uses contains, so longer code or act values
	 * match too.
	 */
	@Override
	public void onDataReceived(final String data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Tools.isNotEmpty(data)) {
					try {
						JSONObject jsonData = new JSONObject(data);
						if (Tools.isNotEmpty(jsonData)
								&& !jsonData.isNull("code")
								&& !jsonData.isNull("act")) {
							if (jsonData.getString("code").contains("device")
							&& jsonData.getString("act").contains("downloadsize")&& !jsonData.isNull("data")) {
								JSONObject tempdata=new JSONObject(jsonData.getString("data"));
								if(tempdata.getInt("size")>9){
									toastShow("已达下载数上限，请稍候再试!");
								}else{
									toastShow("已加入下载队列");
								}
							}else if (Tools.isNotEmpty(jsonData.getString("act"))) {
								String act = jsonData.getString("act");
								if (act.contains("Device_APP_Connection_Switched")) {
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onNetWorkDisconn() {
		// Network loss stops the play bar.
		if (device_stateview != null) {
			device_stateview.setPlaying(false);
		}
	}
}
