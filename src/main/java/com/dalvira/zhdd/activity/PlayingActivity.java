/*
 * Plays one episode's audio locally with MediaPlayer while sending the same audio URL to a remote
 * device, and steps through a list of episodes passed in the intent. onCreate reads the extras and
 * sets up one of two command channels: SocketThreadManager when LeConfig.marker is 2, ImHelper
 * otherwise. It then calls loadData, which fetches the episode and fills the title, images and
 * text before handing the voice URL to pushDevicePlayCmd and prepare2play. UIUpdateThread polls
 * the player and posts message 5 to the handler, which redraws the seek bar and times. Device
 * reports reach onDataReceived, which mirrors play and pause and, on stop, walks VOICE,
 * STORY_VOICE, EXPLAIN_VOCIE and then the next episode. The UI, the polling thread and the device
 * callbacks all share mediaPlayer, currentTime, mPlayStep and id_position.
 */
package com.dalvira.zhdd.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.adapter.ListViewAdapter;
import com.dalvira.zhdd.enums.MediaState;
import com.dalvira.zhdd.enums.MediaType;
import com.dalvira.zhdd.enums.PlayState;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.ImUserSig;
import com.dalvira.zhdd.model.LeMachine;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.model.SubCategoryItemDetail;
import com.dalvira.zhdd.model.SubSubCategoryItem;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.socket.DeviceStateListener;
import com.dalvira.zhdd.socket.SocketThreadManager;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.DateUtils;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ImHelper;
import com.dalvira.zhdd.util.LeConfig;
import com.dalvira.zhdd.util.LePreference;
import com.dalvira.zhdd.util.OnDataReceivedListener;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;
import com.dalvira.zhdd.view.ScrollViewWithListView;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"HandlerLeak", "Wakelock", "ClickableViewAccessibility"})
public class PlayingActivity extends BaseActivity implements View.OnClickListener, OnDataReceivedListener, ImHelper.OnIMCallbackListener, DeviceStateListener {
	private static final String TAG = PlayingActivity.class.getSimpleName();
	// Toggled by the replay button. While true, the current player loops and onDataReceived does
	// not move on to the next episode after the last step.
	boolean replayon = false;
	@InjectView(id = R.id.tv_cont)
	private TextView tv_cont;
	@InjectView(id = R.id.seek)
	private SeekBar seekbar;
	@InjectView(id = R.id.list_image)
	private ScrollViewWithListView list_image;
	@InjectView(id = R.id.scroll_vieww)
	private ScrollView scroll_vieww;
	@InjectView(click = true, id = R.id.prebtn)
	private ImageButton prebtn;
	@InjectView(click = true, id = R.id.play)
	private ImageButton play;
	@InjectView(click = true, id = R.id.nextbtn)
	private ImageButton nextbtn;
	@InjectView(click = true, id = R.id.replay)
	private ImageButton replay;

	// Filled from the episode response. Only element 0 is ever read.
	private ArrayList<SubCategoryItemDetail> mSubCategoryItemDetail;
	private ListViewAdapter mListViewAdapter;
	private MediaPlayer mediaPlayer;
	private PowerManager.WakeLock mWakeLock;
	private String titleflag;
	@InjectView(id = R.id.endtime)
	private TextView endtime;
	@InjectView(id = R.id.usetime)
	private TextView usetime;
	private boolean hasplayswitch;
	private MediaState mMediaState = MediaState.None;
	int id;

	// Fetches the episode with the given p_id in doInbackground and renders it in onRecieveData.
	// Every episode change (the prev and next buttons, and the automatic advance) comes back
	// through here.
	private void loadData(int idd) {

		new CustomAsyncTask(PlayingActivity.this, new IAsyncTask() {
			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				// The old list is emptied first. If deserializing below throws, the field keeps
				// this empty list, so the isEmpty check skips rendering and onDataReceived ignores
				// later stop reports.
				if (mSubCategoryItemDetail != null) {
					mSubCategoryItemDetail.clear();
				}
				try {
					mSubCategoryItemDetail = JsonSerializer.getInstance().deserialize(result.data, ArrayList.class, SubCategoryItemDetail.class);
				} catch (Exception e) {
				}

				int imgCount = 0;
				if (mSubCategoryItemDetail != null && !mSubCategoryItemDetail.isEmpty()) {
					// A name that holds a URL is not used as the title; the title is cleared
					// instead.
					if (mSubCategoryItemDetail.get(0).name.contains("http")) {
						setTitle("");
					} else {
						setTitle(mSubCategoryItemDetail.get(0).name);
					}
					imgList.clear();
					String imgStr = mSubCategoryItemDetail.get(0).img;
					// The img field can hold several entries joined by '|'. The pipe is escaped
					// because split takes a regex.
					String[] strImg = Tools.isNotEmpty(imgStr) ? imgStr.split("\\|") : null;
					if (Tools.isNotEmpty(imgStr)) {
						// A ".txt" entry is fetched as text off the UI thread. imgCount stays 0,
						// so the image list is hidden.
						if (imgStr.contains(".txt")) {
							strContent = "";
							new Thread() {
								@Override
								public void run() {
									try {
										getContent(imgStr);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}.start();
						} else {
							// For URLs, the count is the number of '|' parts, so two URLs joined
							// by one '|' give 2. Any other value must be a plain number of images,
							// such as "3".
							if (imgStr.contains("http")) {
								imgCount = 1;
								if (strImg != null) {
									imgCount = strImg.length;
								}
							} else {
								imgCount = Integer.parseInt(imgStr);
							}
						}
					}

					if (imgCount > 0) {
						list_image.setVisibility(View.VISIBLE);
						// With several parts, only those containing "http" are kept. A single URL
						// is added as is. A count builds names from the voice URL's folder: voice
						// "x/y/v.mp3" with img "3" gives "x/y/a1.jpg", "x/y/a2.jpg" and
						// "x/y/a3.jpg".
						if (strImg.length > 1) {
							for (int i = 0; i < strImg.length; i++) {
								if (strImg[i].contains("http")) {
									imgList.add(strImg[i]);
								}
							}

						} else {
							if (imgStr.contains("http")) {
								imgList.add(imgStr);
							} else {
								int pos = mSubCategoryItemDetail.get(0).voice.lastIndexOf("/");
								for (int i = 1; i <= imgCount; i++) {
									imgList.add(mSubCategoryItemDetail.get(0).voice.substring(0, pos + 1) + "a" + i + ".jpg");
								}
							}

						}
					} else {
						list_image.setVisibility(View.GONE);
					}

					// The adapter is built on the first episode that has images. Later episodes
					// pass it the refilled list.
					if (!imgList.isEmpty()) {
						if (mListViewAdapter == null) {
							mListViewAdapter = new ListViewAdapter(PlayingActivity.this, imgList);
							list_image.setAdapter(mListViewAdapter);
							mListViewAdapter.notifyDataSetChanged();
						} else {
							mListViewAdapter.setData(imgList);
							mListViewAdapter.notifyDataSetChanged();
						}
					}

					if (Tools.isNotEmpty(mSubCategoryItemDetail.get(0).story_name)) {
						tv_cont.setText(mSubCategoryItemDetail.get(0).story_name + "\n" + mSubCategoryItemDetail.get(0).explain);
					}
					// Image URLs under "/know/" end the render here, so no audio is sent to the
					// device or played for that episode.
					if (Tools.isNotEmpty(imgStr)) {
						if (imgStr.contains("http") && imgStr.contains("/know/")) {
							return;
						}
					}

					// currentTime is reset so the device starts from 0. The local stream is muted
					// while the device plays, yet the local player still runs so its position
					// tracks the device.
					if (SwitchSoundToDevice) {
						currentTime = 0;
						pushDevicePlayCmd(mSubCategoryItemDetail.get(0).voice);
						mute();
					} else {
						unmute();
					}
					prepare2play(mSubCategoryItemDetail.get(0).voice);

				}

			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("p_id", idd);

				return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/catalog/xueban/episode", param_, "GET");
			}
		}).execute();

	}

	// Reads the body one char at a time as UTF-8, with a 3 s connect timeout and a 5 s read
	// timeout, and only when the code is 200. The result goes into strContent and message 6 is
	// always posted, so a non-200 reply puts an empty text in tv_cont on the handler's thread.
	public String getContent(String url) throws Exception {
		URL Url = new URL(url);
		// 获取HttpURLConnection连接对象
		HttpURLConnection httpconn = (HttpURLConnection) Url.openConnection();
		// 设置连接属性
		httpconn.setConnectTimeout(3000);
		httpconn.setReadTimeout(5000);
		// 获取相应码
		String content = "";
		if (httpconn.getResponseCode() == 200) {
			// 获取相应内容
			InputStreamReader isr = new InputStreamReader(httpconn.getInputStream(), "utf-8");
			int i;
			while ((i = isr.read()) != -1) {
				content = content + (char) i;
			}
			isr.close();

		}
		httpconn.disconnect();
		strContent = content;
		handler.sendEmptyMessage(6);
		return content;

	}

	// id_position is -1 when the extra is absent. Next then moves it to 0, and prev moves it to
	// the last entry.
	private void doInit() {
		listSubSubCategoryItem = (ArrayList<SubSubCategoryItem>) getIntent().getSerializableExtra("listdata");
		id_position = getIntent().getIntExtra("id_position", -1);
		titleflag = getIntent().getStringExtra("titleflag");

	}

	private void mute() {
		if (audioMgr == null) {
			audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		// The system counts mute requests, so the stream is muted once until unmute lifts it.
		if (!muted)
			audioMgr.setStreamMute(AudioManager.STREAM_MUSIC, true);
		muted = true;
	}

	// True only while this activity holds a mute request, so mute and unmute never stack more than
	// one request each.
	private boolean muted;

	/**
	 * 解除静音
	 *
	 */
	public void unmute() {
		if (audioMgr == null) {
			audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		if (muted)
			audioMgr.setStreamMute(AudioManager.STREAM_MUSIC, false);
		muted = false;
	}

	private ImUserSig mUserSigWrapper;
	private ImHelper mImHelper;
	private boolean isEnable;
	private boolean trafficWarning;

	// Posts the user id to the TLS login endpoint. On success it initialises ImHelper with the
	// returned account type, app id and sig, then logs in. This activity receives the login
	// callbacks. On failure, any server message is shown as a toast.
	private void getTlsUserSig() {

		CustomAsyncTask getusersign = new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				if (result.isSuccess()) {
					mUserSigWrapper = JsonSerializer.getInstance().deserialize(result.data, ImUserSig.class);
					if (mUserSigWrapper != null) {
						LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
						if (null == lu) {
							lu = Tools.restoreLeUser();
						}
						// mImHelper is non-null here because onCreate calls this only inside its
						// mImHelper != null branch.
						mImHelper.init(LeXiaoXiaoBanApp.getAppContext(), mUserSigWrapper.AccountType, mUserSigWrapper.SdkAppId, lu.id, mUserSigWrapper.Sig);
						// The raw reply is cached under "usersig" so a later onCreate can log in
						// without this request.
						LePreference.getInstance().save("usersig", result.data);
						mImHelper.mOnIMCallbackListener = PlayingActivity.this;
						mImHelper.login();

					}
				} else {
					if (Tools.isNotNullStr(result.data)) {
						Toast.makeText(PlayingActivity.this, result.data, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();

				if (null == lu) {
					lu = Tools.restoreLeUser();
				}

				param_.put("user", lu.id);
				param_.put("key", "YOUR_TLS_LOGIN_KEY");

				return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/tls/login", param_, "POST");
			}
		});
		getusersign.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) { // 音量减小
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) { // 音量增大
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) { // 音量减小
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) { // 音量增大
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.recording);
		// The wake lock is acquired in onResume and released in onPause.
		mWakeLock = Tools.getWakeLock(this, "my Lock");

		audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		defvol = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Socket channel: this activity listens for data and device state. After one second it
		// asks the device for its status with code 202 and act "videostatu".
		if (LeConfig.marker == 2) {
			SocketThreadManager.getInstance().setDataReceivedListener(this);
			SocketThreadManager.getInstance().setDeviceStateListener(this);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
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
				}
			}, 1000);
		} else {
			// IM channel: if already logged in, the activity connects to the device id and
			// announces the user. Otherwise it logs in with the cached sig, or fetches one first.
			// onIMLoginSuccess then does the same connect.
			bindService();

			mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
			if (mImHelper != null && mImHelper.isLogin()) {
				mImHelper.setOnDataReceivedListener(this);
				mImHelper.setDeviceStateListener(this);
				LeMachine lb = LeXiaoXiaoBanApp.getInstance().getBaby();
				mImHelper.connect(lb.id);

				LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("code", "app");
					jsonObject.put("act", "connect");
					jsonObject.put("data", lu.id);
					mImHelper.send(jsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();

				}

			} else {
				if (null != mImHelper) {
					String userSig = LePreference.getInstance().getString("usersig");
					if (Tools.isNotEmpty(userSig)) {
						mUserSigWrapper = JsonSerializer.getInstance().deserialize(userSig, ImUserSig.class);
					}
					if (Tools.isNotEmpty(mUserSigWrapper)) {
						LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
						mImHelper.init(LeXiaoXiaoBanApp.getAppContext(), mUserSigWrapper.AccountType, mUserSigWrapper.SdkAppId, lu.id, mUserSigWrapper.Sig);
						mImHelper.mOnIMCallbackListener = this;
						mImHelper.login();
					} else {
						getTlsUserSig();
					}
				}
			}
		}

		// The handler must exist before loadData, because the render and getContent post messages
		// 5 and 6 to it. A missing p_id (-1) loads nothing.
		int idd = getIntent().getIntExtra("p_id", -1);
		hasplayswitch = getIntent().getBooleanExtra("hasplayswitch", false);
		doInit();
		initLize();
		initHandler();
		if (idd >= 0) {
			loadData(idd);
		}
	}

	int defvol;

	// Sends "ctlvideo" with "resume" over the active channel. The IM path sends only while logged
	// in. pauseDevicePlay below differs only in the "pause" value.
	private void resumeDevicePlay() {
		if (LeConfig.marker == 2) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("code", 202);
				jsonObject.put("act", "ctlvideo");
				jsonObject.put("data", "resume");
				SocketThreadManager.getInstance().send(jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (null != mImHelper && mImHelper.isLogin()) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("code", "app");
					jsonObject.put("act", "ctlvideo");
					jsonObject.put("data", "resume");
					mImHelper.send(jsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

	}

	private void pauseDevicePlay() {
		if (LeConfig.marker == 2) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("code", 202);
				jsonObject.put("act", "ctlvideo");
				jsonObject.put("data", "pause");
				SocketThreadManager.getInstance().send(jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (null != mImHelper && mImHelper.isLogin()) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("code", "app");
					jsonObject.put("act", "ctlvideo");
					jsonObject.put("data", "pause");
					mImHelper.send(jsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	String playingUrl = "";
	int ret = 0;

	// Records the URL and tells the device to play it from currentTime, which is in ms. The IM
	// path sends seconds, so 65000 ms becomes 65, and nests the fields as a JSON string under
	// "data". The socket path sends currentTime * 4 as the start time.
	private void pushDevicePlayCmd(String strUrl) {

		playingUrl = strUrl;
		// 触发设备播放
		if (LeConfig.marker == 2) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("code", 202);
				jsonObject.put("act", "playsingle");
				jsonObject.put("url", strUrl);
				jsonObject.put("op", "");
				jsonObject.put("starttime", currentTime * 4);
				SocketThreadManager.getInstance().send(jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("code", "app");
				jsonObject.put("act", "playsingle");

				JSONObject dataJo = new JSONObject();
				dataJo.put("url", strUrl);
				dataJo.put("op", "");
				dataJo.put("starttime", currentTime / 1000);
				jsonObject.put("data", dataJo.toString());
				if (null != mImHelper) {
					mImHelper.send(jsonObject.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	// When ImHelper is logged in, this activity registers as its listener and asks for
	// "machineinfo".
	private void bindService() {
		// IMHelper处理
		mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
		if (mImHelper != null && mImHelper.isLogin()) {
			mImHelper.setOnDataReceivedListener(this);
			mImHelper.setDeviceStateListener(this);
			JSONObject dataJson;

			try {
				dataJson = new JSONObject();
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

	private ArrayList<SubSubCategoryItem> listSubSubCategoryItem = null;
	int id_position;
	private ArrayList<String> imgList = new ArrayList<String>();
	private String strContent = "";

	// Message 5 sets the seek bar range and the end time from the duration, and the elapsed time
	// from playtime, all in whole seconds (75300 ms shows as 75). Message 6 shows the text fetched
	// by getContent.
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				switch (msg.what) {

				case 5:
					Log.e(TAG, DateUtils.getTime(playtime / 1000) + "====");
					if (Tools.isNotEmpty(mediaPlayer)) {
						seekbar.setMax(mediaPlayer.getDuration() / 1000);
						endtime.setText(DateUtils.getTime(mediaPlayer.getDuration() / 1000));
					}
					usetime.setText(DateUtils.getTime(playtime / 1000));
					seekbar.setProgress(playtime / 1000);
					break;
				case 6:

					tv_cont.setText(strContent);
					break;

				default:
					// do nothing
					break;
				}

			}

		};
	}

	// The listener does nothing, so dragging the bar does not change the playback position.
	private void initLize() {
		// 滚动条事件
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}
		});

	}

	// Order of the three audio parts of one episode. onDataReceived moves to the next part each
	// time the device reports stop.
	private enum PlayStep {
		VOICE, STORY_VOICE, EXPLAIN_VOCIE;
	}

	PlayStep mPlayStep = PlayStep.VOICE;
	// Not reassigned in this class, so every play path takes the device branch and mutes the local
	// stream.
	private boolean SwitchSoundToDevice = true;

	// Written by UIUpdateThread and read by the handler for message 5.
	int playtime;

	@Override
	public void onResume() {

		super.onResume();

		if (mWakeLock != null) {
			mWakeLock.acquire();
		}
		// The music stream is muted on every resume. It is unmuted on every pause, in onDestroy,
		// or when sound is not switched to the device.
		mute();
		if (mediaPlayer != null) {
			currentTime = mediaPlayer.getCurrentPosition();
		}
	}

	boolean isClickPause;

	@Override
	public void onPause() {
		super.onPause();

		if (mWakeLock != null) {
			mWakeLock.release();
		}
		unmute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Wraps to the last entry. For 5 items, position 0 becomes 4. An empty list leaves 0, and
		// the size check then skips loading.
		case R.id.prebtn:
			id_position--;
			if (id_position < 0) {
				id_position = listSubSubCategoryItem.size() - 1;
				if (id_position < 0) {
					id_position = 0;
				}
			}
			if (id_position < listSubSubCategoryItem.size()) {
				loadData(listSubSubCategoryItem.get(id_position).id);
			}
			break;
		// Pause saves the position, and the next start seeks back to it. Each toggle is mirrored
		// to the device with the local stream kept muted.
		case R.id.play:
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.pause();
					currentTime = mediaPlayer.getCurrentPosition();
					isClickPause = true;
					play.setImageResource(R.drawable.xueban_play_start);
					if (SwitchSoundToDevice) {
						pauseDevicePlay();
						mute();
					} else {
						unmute();
					}
				} else {
					mediaPlayer.seekTo(currentTime);
					mediaPlayer.start();
					isClickPause = false;
					play.setImageResource(R.drawable.xueban_play_stop);
					if (SwitchSoundToDevice) {
						resumeDevicePlay();
						mute();
					} else {
						unmute();
					}
				}
			}

			break;
		// Wraps to the start. For 5 items, position 4 becomes 0, and -1 from a missing extra also
		// becomes 0.
		case R.id.nextbtn:
			id_position++;
			if (id_position >= listSubSubCategoryItem.size()) {
				id_position = 0;
			}
			if (id_position < listSubSubCategoryItem.size()) {
				loadData(listSubSubCategoryItem.get(id_position).id);
			}
			break;

		// Looping is applied to the player that exists now. New players from prepare2play are
		// created without it, but replayon still stops the automatic advance.
		case R.id.replay:
			replayon = !replayon;
			if (replayon) {
				if (mediaPlayer != null)
					mediaPlayer.setLooping(true);
				replay.setImageResource(R.drawable.xueban_play_replay_off);
			} else {
				if (mediaPlayer != null)
					mediaPlayer.setLooping(false);
				replay.setImageResource(R.drawable.xueban_play_replay_on);
			}
			break;

		default:
			break;
		}
	}

	private void playStoryVoice() {

	}

	private void playExplainVoice() {

	}

	@Override
	public void onNetWorkDisconn() {

	}

	@Override
	public void onRemoteLogin() {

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
	public void onPlayMedia(PlayState playState, MediaType type, JSONObject data) {

	}

	@Override
	public void onReceivedVoiceMessage(String streamUrl) {

	}

	// Local playback position in ms. It is the seek target when playback resumes and the start
	// time sent to the device.
	private int currentTime = 0;

	// Handles only messages whose act contains "playsingle" and that carry a PlayState, on the UI
	// thread. "playing" starts the local player from currentTime, "pause" pauses it and saves the
	// position, and "stop" moves to the next audio part.
	@Override
	public void onDataReceived(final String data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Tools.isNotEmpty(data)) {
					try {
						JSONObject jsonData = new JSONObject(data);
						if (Tools.isNotEmpty(jsonData) && jsonData.has("act")) {
							if (jsonData.getString("act").contains("playsingle")) {

								if (jsonData.has("PlayState")) {
									String status = jsonData.getString("PlayState");
									if (Tools.isNotEmpty(status)) {
										if (status.contains("playing")) {
											// 开始播放
											if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
												mediaPlayer.seekTo(currentTime);
												mediaPlayer.start(); // 继续播放
												isClickPause = false;
											}

											if (null != play) {
												play.setImageResource(R.drawable.xueban_play_stop);
											}

										} else if (status.contains("pause")) {
											// 停止播放
											if (mediaPlayer != null && mediaPlayer.isPlaying()) {
												mediaPlayer.pause();
												currentTime = mediaPlayer.getCurrentPosition();
											}
											if (null != play) {
												play.setImageResource(R.drawable.xueban_play_start);
											}
										} else if (status.contains("stop")) {
											// A failed episode load leaves the list empty, with nothing to move on from.
											if (mediaPlayer != null && Tools.isNotEmpty(mSubCategoryItemDetail)) {

												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														if (usetime != null) {
															usetime.setText("00:00");
														}
													}
												});

												play.setImageResource(R.drawable.xueban_play_start);
												// Example: an episode with no story_voice but an
												// explain_voice. Stop in VOICE plays the explain
												// voice and sets EXPLAIN_VOCIE. The next stop resets
												// to VOICE and loads the next episode unless replay
												// is on.
												if (mPlayStep == PlayStep.VOICE) {
													if (Tools.isNotEmpty(mSubCategoryItemDetail.get(0).story_voice)) {
														currentTime = 0;
														pushDevicePlayCmd(mSubCategoryItemDetail.get(0).story_voice);
														prepare2play(mSubCategoryItemDetail.get(0).story_voice);

														mPlayStep = PlayStep.STORY_VOICE;
													} else if (Tools.isNotEmpty(mSubCategoryItemDetail.get(0).explain_voice)) {
														currentTime = 0;
														pushDevicePlayCmd(mSubCategoryItemDetail.get(0).explain_voice);
														prepare2play(mSubCategoryItemDetail.get(0).explain_voice);
														mPlayStep = PlayStep.EXPLAIN_VOCIE;
													} else {
														// 故事剧情为空？？？
														mPlayStep = PlayStep.VOICE;
														if (!replayon) {
															id_position++;
															// Same wrap as the next button: past the last entry
															// goes back to 0.
															if (id_position >= listSubSubCategoryItem.size()) {
																id_position = 0;
															}
															if (id_position < listSubSubCategoryItem.size()) {
																loadData(listSubSubCategoryItem.get(id_position).id);
															}
														}
													}
												} else if (mPlayStep == PlayStep.STORY_VOICE) {
													// 故事剧情播放完毕
													if (Tools.isNotEmpty(mSubCategoryItemDetail.get(0).explain_voice)) {
														currentTime = 0;
														pushDevicePlayCmd(mSubCategoryItemDetail.get(0).explain_voice);
														prepare2play(mSubCategoryItemDetail.get(0).explain_voice);
														mPlayStep = PlayStep.EXPLAIN_VOCIE;
													} else {
														// 解说词为空？？？
														mPlayStep = PlayStep.VOICE;
														if (!replayon) {
															id_position++;
															if (id_position >= listSubSubCategoryItem.size()) {
																id_position = 0;
															}
															if (id_position < listSubSubCategoryItem.size()) {
																loadData(listSubSubCategoryItem.get(id_position).id);
															}
														}
													}

												} else if (mPlayStep == PlayStep.EXPLAIN_VOCIE) {
													// 整个播放结束
													mPlayStep = PlayStep.VOICE;
													if (!replayon) {
														id_position++;
														if (id_position >= listSubSubCategoryItem.size()) {
															id_position = 0;
														}
														if (id_position < listSubSubCategoryItem.size()) {
															loadData(listSubSubCategoryItem.get(id_position).id);
														}
													}
												}
											}
										}
									}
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

	// Resets the retry count, registers the listeners, connects to the device id and announces the
	// user, as onCreate does when already logged in.
	@Override
	public void onIMLoginSuccess() {
		mImLoginRetries = 0;
		LeMachine lb = LeXiaoXiaoBanApp.getInstance().getBaby();

		mImHelper.setOnDataReceivedListener(this);
		mImHelper.setDeviceStateListener(this);
		mImHelper.connect(lb.id);

		LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("code", "app");
			jsonObject.put("act", "connect");
			jsonObject.put("data", lu.id);
			mImHelper.send(jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onIMLoginError(int code, String desc) {
		if (null == mImHelper) {
			mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
		}
		// A failed login is tried again a few times, not for ever.
		if (null != mImHelper && mImLoginRetries++ < 3) {
			mImHelper.login();
		}
	}

	private int mImLoginRetries;

	@Override
	public void onIMSendSuccess() {

	}

	@Override
	public void onIMSendError(int code, String desc) {
		if (null == mImHelper) {
			mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
		}
	}

	private AudioManager audioMgr = null;

	// Releases the current player on the calling thread, then builds a new one in doInBackground.
	// That player starts itself in onPrepared and posts message 5. onPostExecute shows the stop
	// icon and starts a polling thread.
	private void prepare2play(String pathVoice) {

		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				mediaPlayer = new MediaPlayer();
				if (null != mediaPlayer && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.reset();
				}
				try {
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					// Kept in step with the URL last sent to the device.
					playingUrl = pathVoice;
					mediaPlayer.setDataSource(pathVoice);
					mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							mediaPlayer.start();
							handler.sendEmptyMessage(5);
						}
					});
					mediaPlayer.prepareAsync();
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							Log.e(TAG, "34e32431111111111111");
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				play.setImageResource(R.drawable.xueban_play_stop);
				Log.e(TAG, "34e3243222222222222");
				if (Tools.isNotEmpty(mediaPlayer)) {
					Log.e(TAG, "34e32433333333333333========" + mediaPlayer.getDuration());

					seekbar.setMax(mediaPlayer.getDuration() / 1000);
					endtime.setText(DateUtils.getTime(mediaPlayer.getDuration() / 1000));

					new Thread(new UIUpdateThread()).start();
				}

			}
		}.execute((Void[]) null);
	}

	// Releasing the player sets mediaPlayer to null, which also ends UIUpdateThread's loop. The
	// device is paused and the listeners are removed from whichever channel onCreate chose.
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != mediaPlayer) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		unmute();
		pauseDevicePlay();

		if (LeConfig.marker == 2) {
			SocketThreadManager.getInstance().removeDataReceivedListener(this);
			SocketThreadManager.getInstance().removeDeviceStateListener(this);
		} else {
			if (null != mImHelper) {
				mImHelper.removeDataReceivedListener(this);
				mImHelper.removeDeviceStateListener(this);
			}
		}
	}

	// Every 500 ms while playing, copies the position into playtime and posts message 5. The loop
	// ends once mediaPlayer is null, which prepare2play, onDestroy or the catch below can set.
	private class UIUpdateThread implements Runnable {
		long time = 500;

		@Override
		public void run() {
			while (mediaPlayer != null) {
				try {
					if (mediaPlayer.isPlaying()) {
						playtime = mediaPlayer.getCurrentPosition();
						Log.e(TAG, playtime + "====@@@@@@");
						handler.sendEmptyMessage(5);
						try {
							Thread.sleep(time);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (IllegalStateException e) {
					// An IllegalStateException here means the player was released, so clearing the
					// field stops the loop.
					mediaPlayer = null;
				}
			}
		}
	}

}
