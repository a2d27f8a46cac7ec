/*
 * Runs a word-lesson player that loads one catalogue episode over HTTP by id, shows its text and
 * images, and plays its voice clips on a local MediaPlayer while sending matching playback
 * commands to a paired device. The device is reached through SocketThreadManager when
 * LeConfig.marker is 2 and through the app's ImHelper otherwise, so every command has two message
 * shapes. loadData fills mSubCategoryItemDetail, strMusic and mIndex and starts prepare2play; each
 * clip's completion listener then picks the next clip, the story voice, the explain voice, or the
 * next episode in the intent's list. Local music is muted while the device plays, and onDestroy
 * undoes the mute, pauses the device and unregisters the listeners.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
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

@SuppressLint({ "HandlerLeak", "Wakelock", "ClickableViewAccessibility" })
public class PlayingYouerDanciActivity extends BaseActivity implements
		View.OnClickListener, OnDataReceivedListener,
		ImHelper.OnIMCallbackListener, DeviceStateListener {

	@InjectView(id = R.id.scroll_vieww)
	private ScrollView scroll_vieww;

	@InjectView(id = R.id.tv_cont)
	private TextView tv_cont;

	@InjectView(id = R.id.list_image)
	private ScrollViewWithListView list_image;

	@InjectView(click = true, id = R.id.prebtn)
	private ImageButton prebtn;

	@InjectView(click = true, id = R.id.nextbtn)
	private ImageButton nextbtn;

	@InjectView(click = true, id = R.id.play)
	private TextView play;

	@InjectView(click = true, id = R.id.replay)
	private ImageButton replay;
	boolean replayon = false;

	private MediaPlayer mediaPlayer;

	private MediaState mMediaState = MediaState.None;

	private boolean SwitchSoundToDevice = true;
	
	private boolean hasplayswitch;

	private ArrayList<SubSubCategoryItem> listSubSubCategoryItem = null;

	private PowerManager.WakeLock mWakeLock;

	private ArrayList<SubCategoryItemDetail> mSubCategoryItemDetail;

	private ListViewAdapter mListViewAdapter;

	private ArrayList<String> imgList = new ArrayList<String>();

	private String strContent = "";

	private int currentTime = 0;
	int playtime;

	private AudioManager audioMgr = null;
	int defvol;

	boolean isClickPause;

	private int mIndex = 0;
	private String[] strMusic;
	int id;
	int ret = 0;
	private boolean isCHN = true;
	private ImUserSig mUserSigWrapper;
	private boolean trafficWarning;
	private boolean isEnable;
	private ImHelper mImHelper;

	// Both volume keys are consumed by returning true, so the system volume does not change while
	// this screen is open; any other key goes to the base class.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN: {
				return true;
			}
			case KeyEvent.KEYCODE_VOLUME_UP: {
				return true;
			}
			default: {
				return super.onKeyDown(keyCode, event);
			}
		}
	}

	// Consumes the release of the same two keys that onKeyDown consumes.
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_DOWN: {
				// 阻止向系统发送按键被抬起的消息
				return true;
			}
			case KeyEvent.KEYCODE_VOLUME_UP: {
				// 阻止向系统发送按键被松开的消息
				return true;
			}
			default: {
				return super.onKeyUp(keyCode, event);
			}
		}
	}

	// Order matters here: the transport is registered first, doInit reads the playlist and
	// position that loadData and the completion chain depend on, and initHandler runs before
	// loadData so a text fetch started by loadData has a handler to post to.
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youerdanci);
		setTitle("幼儿单词");
		mWakeLock = Tools.getWakeLock(this, "my Lock");
		audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		defvol = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);

		// Marker 2 selects the socket transport; every other value uses the IM helper path,
		// including its login steps.
		if (LeConfig.marker == 2) {
			SocketThreadManager.getInstance().setDataReceivedListener(this);
			SocketThreadManager.getInstance().setDeviceStateListener(this);
			// One second after start the device is asked for its current video status over the
			// socket.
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
			// bindService registers listeners and requests machineinfo only when IM is already
			// logged in; that same branch below also connects to the current device id and
			// announces the user id with a connect message.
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
			} else if (mImHelper != null) {
				String userSig = LePreference.getInstance().getString(
						"usersig");
				if (Tools.isNotEmpty(userSig)) {
					mUserSigWrapper = JsonSerializer.getInstance()
							.deserialize(userSig, ImUserSig.class);
				}

				if (Tools.isNotEmpty(mUserSigWrapper)) {

					LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
					mImHelper.init(LeXiaoXiaoBanApp.getAppContext(),
							mUserSigWrapper.AccountType, mUserSigWrapper.SdkAppId,
							lu.id, mUserSigWrapper.Sig);
					mImHelper.mOnIMCallbackListener = this;
					mImHelper.login();
				} else {
					getTlsUserSig();
				}
			}
		}
		// The default of -1 means no episode is loaded when the intent carries no p_id.
		int idd = getIntent().getIntExtra("p_id", -1);
		hasplayswitch =getIntent().getBooleanExtra("hasplayswitch", false);
		doInit();
		initLize();
		initHandler();
		if (idd >= 0) {
			loadData(idd);
		}
	}

	// Sends a resume command to the device; the socket form uses the numeric code 202, and the IM
	// form uses code "app" and is sent only while logged in.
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
			if (mImHelper != null && mImHelper.isLogin()) {
				try {
					JSONObject jsonObject = new JSONObject();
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

	// Same message shape as resumeDevicePlay with "pause" as data; onDestroy calls it so the
	// device stops when the screen closes.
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
			if (mImHelper != null && mImHelper.isLogin()) {
				try {
					JSONObject jsonObject = new JSONObject();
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
	// Holds the last clip URL chosen; pushDevicePlayCmd, loadData and prepare2play all write it.
	private String playURL="";
	// Tells the device to play one clip from its start. With strMusic of three entries and mIndex
	// 2, Chinese mode sends strMusic[2] and English mode always sends strMusic[0]; an mIndex at or
	// past the array length sends nothing.
	private void pushDevicePlayCmd() {
		if (mIndex >= strMusic.length) {
			return;
		}
		
		if(!isCHN){
			playURL =strMusic[0];
		}else{
			playURL =strMusic[mIndex];
		}
		// The socket message carries url, op and starttime at the top level, while the IM message
		// nests them as a JSON string under data.
		if (LeConfig.marker == 2) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("code", 202);
				jsonObject.put("act", "playsingle");
				jsonObject.put("url", playURL);
				jsonObject.put("op", "");
				jsonObject.put("starttime", 0);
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
				dataJo.put("url", playURL);
				dataJo.put("op", "");
				dataJo.put("starttime", 0);
				jsonObject.put("data", dataJo.toString());
				if (mImHelper != null) {
					mImHelper.send(jsonObject.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// Reuses the application's IM helper; listeners are registered and machineinfo is requested
	// only when it is already logged in.
	private void bindService() {
		mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
		if (mImHelper != null && mImHelper.isLogin()) {
			mImHelper.setOnDataReceivedListener(this);
			mImHelper.setDeviceStateListener(this);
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

	// The Handler is created on the thread running onCreate, so its messages are handled on the
	// main thread. Message 6 comes from getContent on a worker thread and copies strContent into
	// the text view; any other code, such as 5 from the player, is ignored.
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
						case 6:
							tv_cont.setText(strContent);
							break;
						default:
							break;
					}
				}
			}
		};
	}

	private void initLize() {

	}

	// Posts the current user id to the TLS login endpoint on a background task, falling back to
	// the restored user when the app holds none. On success the IM helper is initialised and
	// logged in; on failure any non-empty server text is shown as a toast.
	private void getTlsUserSig() {
		new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public ResponseResult doInbackground(Activity context) {
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
				if (lu == null) {
					lu = Tools.restoreLeUser();
				}
				param_.put("user", lu.id);
				param_.put("key", "YOUR_TLS_KEY");
				return HttpUtils.startRequest(HttpUtils.API_URL
						+ "/api/2.0/tls/login", param_, "POST");
			}

			public void onRecieveData(Activity context, ResponseResult result) {
				if (result.isSuccess()) {
					mUserSigWrapper = JsonSerializer.getInstance()
							.deserialize(result.data, ImUserSig.class);
					if (mUserSigWrapper != null) {
						LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
						if (lu == null) {
							lu = Tools.restoreLeUser();
						}
						mImHelper.init(LeXiaoXiaoBanApp.getAppContext(),
								mUserSigWrapper.AccountType, mUserSigWrapper.SdkAppId,
								lu.id, mUserSigWrapper.Sig);
						// The raw response is cached so the next onCreate can log in without this
						// request.
						LePreference.getInstance().save("usersig", result.data);
						mImHelper.mOnIMCallbackListener = PlayingYouerDanciActivity.this;
						mImHelper.login();
					}
				} else {
					if (Tools.isNotNullStr(result.data)) {
						Toast.makeText(PlayingYouerDanciActivity.this, result.data, Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		}).execute();
	}

	// Fetches the episode for the given id and rebuilds the screen from the first element of the
	// returned list only. The old list is cleared first, so empty data or a parse error (swallowed
	// below) leaves an empty list and nothing further happens.
	private void loadData(final int idd) {
		new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public ResponseResult doInbackground(Activity context) {
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("p_id", idd);
				return HttpUtils.startRequest(
						HttpUtils.HOST_API + "/api/2.0/catalog/xueban/episode",
						param_, "GET");
			}

			public void onRecieveData(Activity context, ResponseResult result) {

				if (mSubCategoryItemDetail != null) {
					mSubCategoryItemDetail.clear();
				}

				if (Tools.isNotEmpty(result.data)) {
					try {
						mSubCategoryItemDetail = JsonSerializer
								.getInstance().deserialize(result.data,
										ArrayList.class, SubCategoryItemDetail.class);
					} catch (Exception e) {
					}
				}
				if (mSubCategoryItemDetail != null
						&& !mSubCategoryItemDetail.isEmpty()) {

					if (mSubCategoryItemDetail.get(0).name.contains("http")) {

					}

					imgList.clear();
					int imgCount = 0;
					// The img field selects the image mode: a value containing ".txt" is a text
					// file fetched on a new thread and shown through message 6; one containing
					// "http" gives one image per '|' part; any other value is read as a count of
					// images.
					final String imgStr = mSubCategoryItemDetail.get(0).img;
					String[] strImg = Tools.isNotEmpty(imgStr) ? imgStr.split("\\|") : null;

					if (Tools.isNotEmpty(imgStr)) {
						if(imgStr.contains(".txt")){
							strContent = "";
							new Thread() {
								public void run() {
									try {
										getContent(imgStr);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
									.start();
						}else if(imgStr.contains("http")){
							imgCount = 1;
							if(strImg!=null){
								imgCount = strImg.length;
							}
						}else{
							imgCount = Integer.parseInt(imgStr);
						}
					}
					// With several parts, only the parts containing "http" are kept.
					if (imgCount > 0) {
						list_image.setVisibility(View.VISIBLE);
						if(strImg.length>1){
							for(int i=0;i<strImg.length;i++){
								if(strImg[i].contains("http")){
									imgList.add(strImg[i]);
								}
							}
						}else{
							if(imgStr.contains("http")){
								imgList.add(imgStr);
							}else{
								// Numbered images sit beside the voice file: for voice "a/b/v.mp3"
								// and img "2", pos is 3 and the list becomes "a/b/a1.jpg" and
								// "a/b/a2.jpg".
								int pos = mSubCategoryItemDetail.get(0).voice
										.lastIndexOf("/");
								for (int i = 1; i <= imgCount; i++) {
									imgList.add(mSubCategoryItemDetail.get(0).voice
											.substring(0, pos + 1) + "a" + i + ".jpg");
								}
							}
						}
					} else {
						list_image.setVisibility(View.GONE);
					}

					// The adapter is created once and reused across episodes through setData.
					if (!imgList.isEmpty()) {
						if (mListViewAdapter == null) {
							mListViewAdapter = new ListViewAdapter(
									PlayingYouerDanciActivity.this, imgList);
							list_image.setAdapter(mListViewAdapter);
							mListViewAdapter.notifyDataSetChanged();
						} else {
							mListViewAdapter.setData(imgList);
							mListViewAdapter.notifyDataSetChanged();
						}
					}

					if (Tools
							.isNotEmpty(mSubCategoryItemDetail.get(0).story_name)) {
						tv_cont.setText(mSubCategoryItemDetail.get(0).story_name
								+ "\n" + mSubCategoryItemDetail.get(0).explain);
					}

					// The voice clips are split on '|' and played from the last one down. With
					// three clips mIndex starts at 2, and each completion moves it to 1, then 0.
					strMusic = mSubCategoryItemDetail.get(0).voice.split("\\|");
					mIndex = strMusic.length-1;
					// Playback starts unless img is a non-empty http value that also contains
					// "/know/"; such an episode shows content but plays nothing.
					if(!Tools.isNotEmpty(imgStr)||!imgStr.contains("http")||!imgStr.contains("/know/")){
						// The device is sent the clip and the local music stream is muted, while
						// the local player still runs and its completion drives the clip sequence.
						if (SwitchSoundToDevice) {
							currentTime = 0;
							pushDevicePlayCmd();
							// 关闭声音
							mute();
						} else {
							// 打开声音
							unmute();
						}
						// Local playback always uses strMusic[mIndex], even though in English mode
						// pushDevicePlayCmd sent strMusic[0] to the device.
						if(strMusic!=null&&mIndex<strMusic.length){
							playURL =strMusic[mIndex];
						}
						prepare2play(playURL);
					}
				}
			}
		}).execute();
	}
	/**
	 * 获取网络数据
	 * @param path
	 * @return
	 * @throws Exception
	 */
	public String getContent(String path) throws Exception {
		// Runs on the worker thread started by loadData and reads the body as UTF-8 one character
		// at a time. A response other than 200 leaves the content empty, and connection or read
		// failures after 3 s and 5 s are thrown to the caller. Either way the result lands in
		// strContent and message 6 updates the text view.
		URL Url = new URL(path);
		HttpURLConnection httpconn = (HttpURLConnection) Url.openConnection();
		httpconn.setConnectTimeout(3 * 1000);
		httpconn.setReadTimeout(5 * 1000);
		String content = "";
		if (httpconn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStreamReader isr = new InputStreamReader(
					httpconn.getInputStream(), "utf-8");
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
	int id_position;
	// Reads the episode list, the current position in it and titleflag from the intent. A missing
	// id_position stays -1, so the next button then moves to position 0.
	private void doInit() {
		listSubSubCategoryItem = (ArrayList<SubSubCategoryItem>) getIntent()
				.getSerializableExtra("listdata");
		id_position = getIntent().getIntExtra("id_position", -1);
		titleflag = getIntent().getStringExtra("titleflag");
	}


	/**
	 * 设置静音
	 */
	private void mute() {
		// The AudioManager is fetched again if the field is still null. The system counts mute
		// requests, so the stream is muted once until unmute lifts it.
		if (audioMgr == null) {
			audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		if (!muted)
			audioMgr.setStreamMute(AudioManager.STREAM_MUSIC, true);
		muted = true;
	}

	// True only while this activity holds the mute, so unmute lifts only a mute set here.
	private boolean muted;

	public void unmute() {
		if (audioMgr == null) {
			audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		if (muted)
			audioMgr.setStreamMute(AudioManager.STREAM_MUSIC, false);
		muted = false;
	}
	// The wake lock is taken here and released in onPause. The player's own position is read
	// before seeking, so playback continues from where it stopped unless isClickPause is set.
	@Override
	public void onResume() {
		super.onResume();
		if (mWakeLock != null) {
			mWakeLock.acquire();
		}
		if (mediaPlayer != null)
			currentTime = mediaPlayer.getCurrentPosition();
		if (!isClickPause) {
			if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
				mediaPlayer.seekTo(currentTime);
				mediaPlayer.start();
				isClickPause = false;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mWakeLock != null) {
			mWakeLock.release();
		}

	}

	// Prev and next wrap around the episode list. With a list of 4 at position 0, prev moves to 3;
	// with an empty list, size - 1 is -1, it is clamped to 0, and the size check then skips the
	// load. The play button only switches isCHN and its label, which affects the clips chosen
	// later. Replay switches looping on the current player and stops the completion chain from
	// moving to the next episode.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.prebtn:
				id_position--;
				if (id_position < 0) {
					id_position = listSubSubCategoryItem.size() - 1;
					if(id_position<0){
						id_position = 0;
					}
				}
				if (id_position < listSubSubCategoryItem.size()) {
					loadData(listSubSubCategoryItem.get(id_position).id);
				}
				break;
			case R.id.nextbtn:
				id_position++;
				if (id_position >= listSubSubCategoryItem.size()) {
					id_position = 0;
				}
				if (id_position < listSubSubCategoryItem.size()) {
					loadData(listSubSubCategoryItem.get(id_position).id);
				}
				break;
			case R.id.play:
				isCHN = !isCHN;
				if (isCHN) {
					play.setText("中");
				} else {
					play.setText("英");
				}
				break;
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
	private void playStoryVoice(){
	}
	
	private void playExplainVoice(){
	}
	// The device and IM callbacks from here down to onDataReceived have empty bodies, so incoming
	// device data and state changes have no effect on this screen.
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
	public void onPowerChanged(final int power) {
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
	public void onReceivedVoiceMessage(String path) {
	}

	@Override
	public void onDataReceived(String data) {
	}

	// Called after a login started in onCreate or getTlsUserSig. It registers this activity,
	// connects to the current device and announces the user id, the same steps onCreate takes when
	// IM is already logged in.
	@Override
	public void onIMLoginSuccess() {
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
	}

	@Override
	public void onIMSendSuccess() {
	}

	@Override
	public void onIMSendError(int code, String desc) {
	}

	// Stage of the chain for the current episode: a word clip, then the story voice, then the
	// explain voice.
	private enum PlayStep {VOICE, STORY_VOICE, EXPLAIN_VOCIE}

	private String titleflag;
	PlayStep mPlayStep = PlayStep.VOICE;

	// The previous player is stopped and released on the calling thread before the new one is
	// built on an AsyncTask thread. prepareAsync returns at once, and the player starts in
	// onPrepared.
	private void prepare2play(final String pathVoice) {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		AsyncTask<Void, Void, Void> newPlay = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				mediaPlayer = new MediaPlayer();
				if (mediaPlayer != null) {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
						mediaPlayer.reset();
					}
				}
				try {
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					playURL = pathVoice;
					mediaPlayer.setDataSource(pathVoice); // 设置数据源
					mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							if (mediaPlayer != null) {
								mediaPlayer.start();
								handler.sendEmptyMessage(5);
							}
						}
					});
					mediaPlayer.prepareAsync();// 初始化播放器
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
								}
							});
							// A failed next load leaves the list empty, with nothing to go on to.
							if (mediaPlayer != null && Tools.isNotEmpty(mSubCategoryItemDetail)) {
								// Completion steps: VOICE goes to the story voice if present, else
								// to the explain voice, else to the next lower clip (Chinese mode
								// only) or to the next episode. mPlayStep is set after
								// prepare2play returns, and the new player can complete only after
								// its asynchronous preparation. With three clips, no story or
								// explain voice, and Chinese mode, clips 2, 1 and 0 play, then the
								// index reaches -1 and the next episode loads. When a story voice
								// is present, only the clip at mIndex plays before it.
								if (mPlayStep == PlayStep.VOICE) {
									if(mSubCategoryItemDetail!=null&&Tools.isNotEmpty(mSubCategoryItemDetail.get(0).story_voice)){
										prepare2play(mSubCategoryItemDetail.get(0).story_voice);
										mPlayStep = PlayStep.STORY_VOICE;
									}else{
										if(mSubCategoryItemDetail!=null&&Tools.isNotEmpty(mSubCategoryItemDetail.get(0).explain_voice)){
											prepare2play(mSubCategoryItemDetail.get(0).explain_voice);
											mPlayStep = PlayStep.EXPLAIN_VOCIE;
										}else{
											mPlayStep = PlayStep.VOICE;
											// In English mode one clip plays, then the chain moves
											// to the next episode.
											if(isCHN){
												if(mIndex<=strMusic.length-1){
													mIndex--;
													if(mIndex>=0){
														currentTime = 0;
														if(SwitchSoundToDevice){
															pushDevicePlayCmd();
															mute();
														}else{
															unmute();
														}
														prepare2play(strMusic[mIndex]);
													}else{
														// With replay on, nothing further is queued, so
														// playback ends after the last clip.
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
												}else{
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
											}else{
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
								} else if (mPlayStep == PlayStep.STORY_VOICE) {
									// After the story voice, the explain voice plays if present;
									// otherwise the chain resets and moves to the next episode
									// unless replay is on.
									if (mSubCategoryItemDetail!=null && Tools.isNotEmpty(mSubCategoryItemDetail.get(0).explain_voice)) {
										prepare2play(mSubCategoryItemDetail.get(
												0).explain_voice);
										mPlayStep = PlayStep.EXPLAIN_VOCIE;
									} else {
										mPlayStep = PlayStep.VOICE;
										if (!replayon) {
											id_position++;
											if (id_position >= listSubSubCategoryItem.size()) {
												id_position = 0;
											}
											if (id_position < listSubSubCategoryItem.size()) {
												loadData(listSubSubCategoryItem
														.get(id_position).id);
											}
										}
									}
								} else if (mPlayStep == PlayStep.EXPLAIN_VOCIE) {
									// The explain voice is the last stage, so the step resets to
									// VOICE before the next episode loads.
									mPlayStep = PlayStep.VOICE;
									if (!replayon) {
										id_position++;
										if (id_position >= listSubSubCategoryItem.size()) {
											id_position = 0;
										}
										if (id_position < listSubSubCategoryItem.size()) {
											loadData(listSubSubCategoryItem
													.get(id_position).id);
										}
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

			protected void onPostExecute(Void result) {
				if (Tools.isNotEmpty(mediaPlayer)) {
				}
			};
		};
		newPlay.execute();
	}

	// While the field holds a player, this polls it every 500 ms during playback, storing the
	// position in playtime and posting message 5. An IllegalStateException clears the field, which
	// ends the loop.
	private class UIUpdateThread implements Runnable {
		long time = 500;

		@Override
		public void run() {
			while (mediaPlayer != null) {
				try {
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						if (mediaPlayer != null) {
							playtime = mediaPlayer.getCurrentPosition();
						}
						handler.sendEmptyMessage(5);
						try {
							Thread.sleep(time);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (IllegalStateException e) {
					mediaPlayer = null;
				}
			}
		}
	}

	// Releases the player, lifts any mute set here so the music stream is left audible, sends
	// pause to the device, and unregisters from the same transport that onCreate chose by
	// LeConfig.marker.
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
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
			if (mImHelper != null) {
				mImHelper.removeDataReceivedListener(this);
				mImHelper.removeDeviceStateListener(this);
			}
		}
	}
}
