/*
 * Shows one level of an audio catalog as a list and, for song lists, plays tracks in place with a
 * progress bar. loadDataInit finds a p_id from the intent's name and the category tree held in
 * TabLessActivity, then fetches albums for it. If no albums come back, it fetches subcategories
 * for the same p_id. A tap on an item either plays it here through prepare2play, loads a deeper
 * level, or starts a player screen with the whole list. Playback state is kept in mediaPlayer,
 * id_position, playtime and currentMP4Position: prepare2play replaces the player and starts an
 * UIUpdateThread, which posts what 5 to the handler built by initHandler, while the buttons and
 * lifecycle callbacks pause, resume, skip and loop it.
 */
package com.dalvira.zhdd.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.adapter.SubCategoryListAdapter;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.CategoryItem2;
import com.dalvira.zhdd.model.SubCategoryItem;
import com.dalvira.zhdd.model.SubSubCategoryItem;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.DateUtils;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.droidparts.annotation.inject.InjectView;

public class SubItemCategoryActivity extends BaseActivity implements
		View.OnClickListener {

	@InjectView(id = R.id.list_image)
	private ListView list_image;
	@InjectView(id = R.id.list_content)
	private ListView list_content;
	/**
	 * Items of the level now shown, indexed by id_position for playback. It is null until the
	 * first response deserializes, and each load replaces it whole.
	 */
	private ArrayList<SubSubCategoryItem> listSubSubCategoryItem = null;

	@InjectView(id = R.id.scroll_vieww)
	private ScrollView scroll_vieww;
	@InjectView(id = R.id.tv_cont)
	private TextView tv_cont;

	@InjectView(id = R.id.seek)
	private SeekBar seekbar;
	@InjectView(id = R.id.usetime)
	private TextView usetime;
	@InjectView(id = R.id.endtime)
	private TextView endtime;
	@InjectView(click = true, id = R.id.prebtn)
	private ImageButton prebtn;
	@InjectView(click = true, id = R.id.play)
	private ImageButton play;
	@InjectView(click = true, id = R.id.nextbtn)
	private ImageButton nextbtn;
	@InjectView(click = true, id = R.id.replay)
	private ImageButton replay;
	/**
	 * Player for the current track. prepare2play creates it in its background step, and it is
	 * released and set to null before each replacement and in onDestroy, which is also what ends
	 * UIUpdateThread.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Last playback position in milliseconds, written by UIUpdateThread and read on the UI thread
	 * by the handler.
	 */
	int playtime;

	/**
	 * Single-track loop mode. prepare2play applies it to every new player, and the completion
	 * listener moves on only while it is off.
	 */
	boolean replayon = false;
	private boolean isEnable;
	/**
	 * Position in milliseconds saved on pause, used to seek back when play is pressed again or the
	 * screen resumes.
	 */
	private int currentMP4Position;
	/**
	 * Set by a pause from the play button, so that onResume does not restart the track.
	 */
	boolean isClickPause;

	/**
	 * Read from the intent and passed on unchanged to either player screen.
	 */
	private boolean hasplayswitch;
	/**
	 * When true, the first loaded list starts a random item at once.
	 */
	private boolean playnow;
	/**
	 * Chooses PlayingYouerDanciActivity over PlayingActivity when a leaf item is tapped.
	 */
	private boolean youerdanci;

	/**
	 * Built on the first successful load, then given each new list through setmList.
	 */
	private SubCategoryListAdapter mSubCategoryListAdapter;
	int id;

	private boolean isUnRegister = true;
	/**
	 * p_id found by the first request in loadDataInit; the fallback category request reuses it.
	 */
	int mId = 0;
	int ret = 0;

	// 当前播放项索引
	int id_position;
	/**
	 * 负责更新UI
	 */
	private class UIUpdateThread implements Runnable {
		/**
		 * Milliseconds between progress posts, matching the half-second refresh that the handler
		 * serves.
		 */
		long time = 500;

		@Override
		public void run() {
			// Runs until mediaPlayer becomes null, which happens in onDestroy or in prepare2play,
			// or until the player read here is released (an IllegalStateException below). The
			// field is read once a pass, as the UI thread may null it at any time.
			MediaPlayer player;
			while ((player = mediaPlayer) != null) {
				try {
					if (player.isPlaying()) {
						playtime = player.getCurrentPosition();

						// What 5 is the only code that initHandler's handler acts on.
						handler.sendEmptyMessage(5);
						try {
							Thread.sleep(time);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (IllegalStateException e) {
					break;
				}
			}
		}
	}

	private String mCatlogName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subcategory);

		playnow = super.getIntent().getBooleanExtra("playnow", false);
		youerdanci = super.getIntent().getBooleanExtra("youerdanci", false);
		list_content = (ListView) this.findViewById(R.id.list_content);
		loadDataInit();

		// Taps split three ways, on the current title and on item 0's child field. The index check
		// drops taps on rows past the loaded list.
		list_content
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						if (listSubSubCategoryItem != null
								&& position < listSubSubCategoryItem.size()) {

							// In song lists the tap plays the track on this screen instead of
							// opening another one.
							if (SubItemCategoryActivity.this.getTitleStr()
									.contains("儿童歌曲")) {

								id_position = position;
								prepare2play();

							} else {

								// 有子分类时，再加载下一层
								if (listSubSubCategoryItem.get(0).child != null) {

									// Whether item 0 has a child list decides for the whole list.
									// The tapped item's id becomes the p_id of an album request
									// for the next level, and its name becomes the new title.
									final int itemId = listSubSubCategoryItem
											.get(position).id;
									final String name = listSubSubCategoryItem
											.get(position).name;
									new CustomAsyncTask(
											SubItemCategoryActivity.this,
											new IAsyncTask() {
												@Override
												public void onRecieveData(
														Activity activity,
														ResponseResult result) {
													// The old list object is emptied before the response
													// replaces it. If deserializing throws, the emptied
													// list stays and an empty adapter is shown.
													if (listSubSubCategoryItem != null) {
														listSubSubCategoryItem
																.clear();
													}
													try {

														listSubSubCategoryItem = JsonSerializer
																.getInstance()
																.deserialize(
																		result.data,
																		ArrayList.class,
																		SubSubCategoryItem.class);
													} catch (Exception e) {

													}
													if (listSubSubCategoryItem != null) {
														// 设置适配
														if (mSubCategoryListAdapter == null) {
															mSubCategoryListAdapter = new SubCategoryListAdapter(
																	SubItemCategoryActivity.this,
																	listSubSubCategoryItem);

														} else {
															mSubCategoryListAdapter
																	.setmList(listSubSubCategoryItem);
														}
														if (list_content != null) {
															list_content
																	.setAdapter(mSubCategoryListAdapter);
														}

														mSubCategoryListAdapter
																.notifyDataSetChanged();
														SubItemCategoryActivity.this
																.setTitle(name);
														// A deeper level can itself be a song list, so the
														// handler is built here for its progress updates.
														if (name
																.contains("儿童歌曲")) {
															initHandler();
														}
													}

												}

												@Override
												public ResponseResult doInbackground(
														Activity activity) {
													HashMap<String, Object> param_ = new HashMap<String, Object>();
													param_.put("p_id", itemId);
													return HttpUtils
															.startRequest(
																	HttpUtils.HOST_API
																			+ "/api/2.0/catalog/xueban/album",
																	param_,
																	"GET");
												}
											}).execute();

								} else {

									// 否则，就直接播放
									if (youerdanci) {

										// Leaf items open a player screen with the whole list and
										// the tapped index, so the player can move through the
										// same items.
										Intent intent = new Intent();
										intent.putExtra("p_id",
												listSubSubCategoryItem.get(
														position).id);
										intent.putExtra(
												"listdata",
												listSubSubCategoryItem);// 将播放列表传递过去
										intent.putExtra("id_position", position);
										intent.putExtra("hasplayswitch",
												hasplayswitch);
										intent.setClass(
												SubItemCategoryActivity.this,
												PlayingYouerDanciActivity.class);
										intent.putExtra("titleflag",
												SubItemCategoryActivity.this
														.getTitleStr());
										startActivity(intent);

									} else {

										// Same extras as the branch above; only the target screen
										// differs.
										Intent intent = new Intent();
										intent.putExtra("p_id",
												listSubSubCategoryItem.get(
														position).id);

										intent.putExtra(
												"listdata",
												listSubSubCategoryItem);// 将播放列表传递过去
										intent.putExtra("id_position", position);
										intent.putExtra("hasplayswitch",
												hasplayswitch);
										intent.setClass(
												SubItemCategoryActivity.this,
												PlayingActivity.class);
										intent.putExtra("titleflag",
												SubItemCategoryActivity.this
														.getTitleStr());
										startActivity(intent);

									}
								}

							}
						}
					}

				});

	}



	/**
	 * Reads the name extra and sets it as the title. It then loads the list in two steps: an album
	 * request for the p_id matched in the category tree, then, if that yields nothing, a category
	 * request for the same p_id with items named with 识字 removed.
	 */
	private void loadDataInit() {
		Intent it = getIntent();
		if (it != null) {


			hasplayswitch = it.getBooleanExtra("hasplayswitch", false);

			final String name = it.getStringExtra("name");
			setTitle(name);

			// 音乐列表页面，使用handler每0.5秒更新一次进度
			if (name.contains("儿童歌曲")) {
				// The handler must exist before prepare2play starts an UIUpdateThread that posts
				// to it.
				initHandler();
			}
			mCatlogName = name;

			new CustomAsyncTask(this, new IAsyncTask() {
				@Override
				public void onRecieveData(Activity activity,
										  ResponseResult result) {
					if (listSubSubCategoryItem != null) {
						listSubSubCategoryItem.clear();
					}
					try {

						listSubSubCategoryItem = JsonSerializer.getInstance()
								.deserialize(result.data, ArrayList.class,
										SubSubCategoryItem.class);
					} catch (Exception e) {

					}
					if (listSubSubCategoryItem != null) {
						if (mSubCategoryListAdapter == null) {
							mSubCategoryListAdapter = new SubCategoryListAdapter(
									SubItemCategoryActivity.this,
									listSubSubCategoryItem);

						} else {
							mSubCategoryListAdapter
									.setmList(listSubSubCategoryItem);
						}
						if (list_content != null) {
							list_content.setAdapter(mSubCategoryListAdapter);

						}

						mSubCategoryListAdapter.notifyDataSetChanged();
					}
					if (playnow){
						// 随机播放列表中的一项
						if (listSubSubCategoryItem != null&& !listSubSubCategoryItem.isEmpty()) {

							int minnum = 0;
							int maxnum = listSubSubCategoryItem.size() - 1;
							Random rand = new Random();
							// nextInt(maxnum + 1) already lies in 0..maxnum, so the modulo and the
							// zero offset leave it as it is. With 4 items, maxnum is 3 and
							// id_position comes out as 0, 1, 2 or 3.
							id_position = rand.nextInt(maxnum + 1)
									% (maxnum - minnum + 1) + minnum;

							prepare2play();

						}
					}



					// When the album request gives no items, the same p_id is tried against the
					// category endpoint.
					if (listSubSubCategoryItem == null
							|| listSubSubCategoryItem.isEmpty()) {
						new CustomAsyncTask(SubItemCategoryActivity.this, new IAsyncTask() {

							@Override
							public void onRecieveData(Activity activity, ResponseResult result) {
								if (listSubSubCategoryItem != null) {
									listSubSubCategoryItem.clear();
								}
								try {

									listSubSubCategoryItem = JsonSerializer.getInstance().deserialize(result.data, ArrayList.class, SubSubCategoryItem.class);
								}catch(Exception e){

								}
								if (listSubSubCategoryItem != null) {
									// Matches are collected first and removed after the loop,
									// because removing inside a for-each over the same list would
									// throw ConcurrentModificationException.
									ArrayList<SubSubCategoryItem> delList=new ArrayList<SubSubCategoryItem>();
									for(SubSubCategoryItem item :listSubSubCategoryItem){
										if(Tools.isNotEmpty(item.name)&&item.name.contains("识字")){
											delList.add(item);
										}
									}
									listSubSubCategoryItem.removeAll(delList);
									// 设置适配
									if (mSubCategoryListAdapter == null) {
										mSubCategoryListAdapter = new SubCategoryListAdapter(SubItemCategoryActivity.this, listSubSubCategoryItem);

									} else {
										mSubCategoryListAdapter.setmList(listSubSubCategoryItem);
									}
									if (list_content != null) {
										list_content.setAdapter(mSubCategoryListAdapter);

									}

									mSubCategoryListAdapter.notifyDataSetChanged();
								}
							}

							@Override
							public ResponseResult doInbackground(Activity activity) {
								HashMap<String, Object> param_ = new HashMap<String, Object>();
								// mId is the p_id that the first request's background step stored.
								param_.put("p_id", mId);
								return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/catalog/xueban/category", param_, "GET");
							}
						}).execute();
					}

				}

				@Override
				public ResponseResult doInbackground(Activity activity) {
					// Load list datasource.
					int finalPid =0;

					// finalPid stays 0, and 0 is sent as p_id, when the category tree is null or
					// empty or when no branch matches.
					if (TabLessActivity.mCategoryItemInfo != null&&!TabLessActivity.mCategoryItemInfo.isEmpty()) {
						// Branches are tried in order, so a name holding two keys takes the first.
						// Each branch finds the first top-level group whose name holds a fixed
						// key, then the first child whose name holds the screen name or a fixed
						// key. The outer break stops at that group even when no child matched.
						if (name.contains("听我讲故事")) {
						for (CategoryItem2 item : TabLessActivity.mCategoryItemInfo) {
							if (item.name.contains("神童早教")) {
								if(item.child!=null&&!item.child.isEmpty()) {
									for (SubCategoryItem ii : item.child) {
										if (ii.name.contains(name)) {
											finalPid = ii.id;
											break;
										}
									}
								}
								break;
							}
						}
					}else  if (name.contains("国学早启蒙")) {
							for (CategoryItem2 item : TabLessActivity.mCategoryItemInfo) {
									if (item.name.contains("神童早教")) {
										if (item.child != null && !item.child.isEmpty()) {
											for (SubCategoryItem ii : item.child) {
												if (ii.name.contains(name)) {
													finalPid = ii.id;
													break;
												}
											}
										}
										break;
									}
								}
						}else if (name.contains("幼儿学单词")) {
							for (CategoryItem2 item : TabLessActivity.mCategoryItemInfo) {
								if (item.name.contains("智能百科")) {
									if(item.child!=null&&!item.child.isEmpty()) {
										for (SubCategoryItem ii : item.child) {
											if (ii.name.contains("幼儿单词")) {
												finalPid = ii.id;
												break;
											}
										}
									}
									break;
								}
							}
						}

						else if (name.contains("儿童歌谣")) {
								for (CategoryItem2 item : TabLessActivity.mCategoryItemInfo) {
									if (item.name.contains("神童早教")) {
										if (item.child != null && !item.child.isEmpty()) {
											for (SubCategoryItem ii : item.child) {
												if (ii.name.contains("陪我听童谣")) {
													finalPid = ii.id;
													break;
												}

											}
										}
										break;
									}
								}
							}else if (name.contains("背唐诗")) {
								for (CategoryItem2 item : TabLessActivity.mCategoryItemInfo) {
									if (item.name.contains("神童早教")) {
										if (item.child != null && !item.child.isEmpty()) {
											for (SubCategoryItem ii : item.child) {
												if (ii.name.contains("一起背唐诗")) {
													finalPid = ii.id;
													break;
												}

											}
										}
										break;
									}
								}
							}else if (name.contains("古诗欣赏")) {
								for (CategoryItem2 item : TabLessActivity.mCategoryItemInfo) {
									if (item.name.contains("天才少年")) {
										if (item.child != null && !item.child.isEmpty()) {
											for (SubCategoryItem ii : item.child) {
												if (ii.name.contains(name)) {
													finalPid = ii.id;
													break;
												}
											}
										}
										break;
									}
								}
							}else if (name.contains("世界名著")) {
								for (CategoryItem2 item : TabLessActivity.mCategoryItemInfo) {
									if (item.name.contains("天才少年")) {
										if (item.child != null) {
											for (SubCategoryItem ii : item.child) {
												if (ii.name.contains(name)) {
													finalPid = ii.id;
													break;
												}
											}
										}
										break;
									}
								}
							}else if (name.contains("成语典故")) {
								for (CategoryItem2 item : TabLessActivity.mCategoryItemInfo) {
									if (item.name.contains("天才少年")) {
										if (item.child != null) {
											for (SubCategoryItem ii : item.child) {
												if (ii.name.contains(name)) {
													finalPid = ii.id;
													break;
												}
											}
										}
										break;
									}
								}
							}else if(name.contains("脑筋急转弯")) {
								for (CategoryItem2 item : TabLessActivity.mCategoryItemInfo) {
									if(item.name.contains("天才少年")) {
										if (item.child != null) {
											for (SubCategoryItem ii : item.child) {
												if(ii.name.contains(name)) {
													finalPid = ii.id;
													break ;
												}
											}
										}
										break;
									}
								}
							}else if(name.contains("右脑识字")) {
								for (CategoryItem2 item : TabLessActivity.mCategoryItemInfo) {
									if(item.name.contains("智能百科")) {
										if (item.child != null) {
											for (SubCategoryItem ii : item.child) {
												if(ii.name.contains(name)) {
													finalPid = ii.id;
													break ;
												}
											}
										}
										break;
									}
								}
							}
						}


						HashMap<String, Object> param_ =  new HashMap<String, Object>();

						param_.put("p_id", finalPid);
						// Stored for the fallback category request made from onRecieveData.
						SubItemCategoryActivity.this.mId = finalPid;
						return HttpUtils.startRequest(HttpUtils.HOST_API
										+ "/api/2.0/catalog/xueban/album", param_,
								"GET");
				}
			}).execute();

		}

	}


	/**
	 * Clearing the field after release also ends any UIUpdateThread loop, which runs only while
	 * mediaPlayer is non-null.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Plays the item at id_position. The old player is released on the UI thread, and a new one is
	 * built and prepared in the background because prepare blocks until the source is ready.
	 * onPostExecute then sets up the seek bar and starts the progress thread. Callers set
	 * id_position first and keep it within the list.
	 */
	private void prepare2play() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer
							.setDataSource(listSubSubCategoryItem
									.get(id_position).voice);
					mediaPlayer.prepare();
					// Looping follows replayon, so the loop mode chosen earlier carries over to
					// the new track.
					mediaPlayer.setLooping(replayon);
					mediaPlayer.start();

					// On completion the index moves to the next item and wraps to 0 past the end,
					// but only while replayon is off.
					mediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									if (mediaPlayer != null) {
										play.setImageResource(R.drawable.xueban_play_start);
										// 不是单曲循环，才会看到跳转
										if (!replayon) {
											id_position++;
											if (id_position >= listSubSubCategoryItem
													.size()) {
												id_position = 0;
											}

											// After a wrap to 0, this check skips playback if the
											// list has been emptied meanwhile.
											if (id_position < listSubSubCategoryItem
													.size()) {
												prepare2play();
											}

										}
									}

								}

							});

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// The screen may have closed while the track prepared; its player goes then.
				if (isFinishing() && mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
				play.setImageResource(R.drawable.xueban_play_stop);
				if (Tools.isNotEmpty(mediaPlayer)) {
					// Duration is in milliseconds and the bar counts seconds. A 185000 ms track
					// gives a max of 185, and the handler sets progress as playtime / 1000 on the
					// same scale.
					seekbar.setMax(mediaPlayer.getDuration() / 1000);
					endtime.setText(DateUtils.getTime(mediaPlayer.getDuration()
							/ 1000));
					// Each player that gets this far has its own update thread. An earlier thread
					// ends once its player is released or the field is nulled.
					new Thread(new UIUpdateThread()).start();
				}

			}
		}.execute((Void[]) null);

	}

	/**
	 * Builds the handler that turns the what 5 posts from UIUpdateThread into the elapsed-time
	 * text and the seek bar progress. It is bound to the looper of the thread that creates it.
	 */
	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
						case 5: {
							// For example, a playtime of 62500 ms shows as 62 seconds in both the
							// text and the bar.
							usetime.setText(DateUtils.getTime(playtime / 1000));
							seekbar.setProgress(playtime / 1000);
							break;
						}
					}
				}
			}
		};

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			// Steps back and wraps to the last item. On an empty list, size - 1 is -1, the clamp
			// gives 0, and the size check below then skips playback.
			case R.id.prebtn:
				// Nothing to move through before the list has loaded.
				if (listSubSubCategoryItem == null) {
					break;
				}
				id_position--;
				if (id_position < 0) {
					id_position = listSubSubCategoryItem.size() - 1;
					if (id_position < 0) {
						id_position = 0;
					}
				}
				if (id_position < listSubSubCategoryItem.size()) {
					prepare2play();
				}

				break;
			case R.id.nextbtn:
				if (listSubSubCategoryItem == null) {
					break;
				}

				// Steps forward and wraps to 0 past the last item.
				id_position++;
				if (id_position >= listSubSubCategoryItem.size()) {
					id_position = 0;
				}
				if (id_position < listSubSubCategoryItem.size()) {

					prepare2play();

				}

				break;
			case R.id.play: {
				// Pausing saves the position and marks a user pause. The other branch seeks back
				// to that saved position before starting, and the icon swaps to match either way.
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.pause();
						currentMP4Position = mediaPlayer.getCurrentPosition();
						isClickPause = true;
						play.setImageResource(R.drawable.xueban_play_start);
					} else {
						mediaPlayer.seekTo(currentMP4Position);
						mediaPlayer.start();
						isClickPause = false;
						play.setImageResource(R.drawable.xueban_play_stop);
					}
				}
			}
			break;
			case R.id.replay:
				// The toggle also applies to a player already running, not only to the next one.
				replayon = !replayon;
				if (replayon) {
					if (mediaPlayer != null) {
						mediaPlayer.setLooping(true);
					}
					replay.setImageResource(R.drawable.xueban_play_replay_off);
				} else {
					if (mediaPlayer != null) {
						mediaPlayer.setLooping(false);
					}
					replay.setImageResource(R.drawable.xueban_play_replay_on);
				}
				break;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// The position is saved only while something plays, so after a user pause the position
		// stored by the play button is kept.
		isEnable = false;
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				currentMP4Position = mediaPlayer.getCurrentPosition();
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isClickPause) {// 用户手动暂停时不自动恢复播放
			// Restarts from the saved position after onPause. On first start mediaPlayer is null,
			// so nothing happens.
			if (mediaPlayer != null) {
				if (!mediaPlayer.isPlaying()) {
					mediaPlayer.seekTo(currentMP4Position);
					mediaPlayer.start();
					isClickPause = false;
				}
			}
		}

	}

}
