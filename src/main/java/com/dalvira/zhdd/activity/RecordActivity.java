/*
 * Runs a dubbing screen for one story video. The first tap of the start button downloads the video
 * to the zhdd folder of external storage. Later taps run a countdown, then play the video while a
 * VoiceRecorder captures the user's voice and the lyrics scroll in step with playback. A
 * background UIUpdateThread polls the video MediaPlayer every 500 ms, feeds the lyric helper and
 * posts message 5 to the shared Handler, which also receives the download thread's messages 0 to
 * 3. mRecordState, the pause counter mPaused and the surface callback decide whether recording
 * starts fresh or the screen resets after a pause. Finishing converts the recording to MP3,
 * uploads it, submits the dub with the returned server path and opens StoryDubPlayActivity.
 */
package com.dalvira.zhdd.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.audioconverter.AndroidAudioConverter;
import com.dalvira.zhdd.audioconverter.callback.IConvertCallback;
import com.dalvira.zhdd.audioconverter.model.AudioFormat;
import com.dalvira.zhdd.enums.DownloadState;
import com.dalvira.zhdd.enums.MediaState;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.lyric.LyricAdapter;
import com.dalvira.zhdd.lyric.LyricListener;
import com.dalvira.zhdd.lyric.LyricLoadHelper;
import com.dalvira.zhdd.lyric.LyricSentence;
import com.dalvira.zhdd.model.CarlaClassicVo;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.DateUtils;
import com.dalvira.zhdd.util.FileUtils;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ImageLoader;
import com.dalvira.zhdd.util.LePreference;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;
import com.dalvira.zhdd.util.VoiceRecorder;
import com.dalvira.zhdd.view.CustomAnimationDrawableNew;
import com.dalvira.zhdd.widget.CustomCommonDialog;
import com.dalvira.zhdd.widget.CustomOneBtnDialog;
import com.dalvira.zhdd.widget.progressbar.DonutProgress;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The injected views marked click = true send their clicks to onClick below. The SurfaceHolder
 * callbacks start the video once startToRecord registers this class on the video surface.
 */
@SuppressLint({ "HandlerLeak", "Wakelock", "ClickableViewAccessibility" })
public class RecordActivity extends BaseActivity implements View.OnClickListener,
		SurfaceHolder.Callback {
	private LeUser leUser;

	@InjectView(click = true, id = R.id.start)
	private Button startrecord;
	@InjectView(click = true, id = R.id.finish)
	private Button finish;
	@InjectView(click = true, id = R.id.record_again)
	private Button record_again;

	@InjectView(click = true, id = R.id.play)
	private Button play;
	@InjectView(click = true, id = R.id.backbtn)
	private ImageButton back;
	@InjectView(click = true, id = R.id.yuanyin_btn)
	private ImageView yuanyin_btn;

	@InjectView(id = R.id.sv_video)
	private SurfaceView surfaceView;
	@InjectView(id = R.id.usetime)
	private TextView usetime;
	@InjectView(id = R.id.endtime)
	private TextView endtime;
	@InjectView(id = R.id.title)
	private TextView title;
	@InjectView(id = R.id.seek)
	private SeekBar seekbar;
	@InjectView(id = R.id.volume_seek)
	private SeekBar seekbarVolume;
	@InjectView(id = R.id.shareimg)
	private ImageView shareimg;

	@InjectView(id = R.id.download_progress)
	private DonutProgress mDownloadProgress;

	@InjectView(id = R.id.img_djsbg)
	private ImageView img_djsbg;
	@InjectView(id = R.id.img_djsnumber)
	private ImageView img_djsnumber;

	// Frame animation taken from img_djsnumber's drawable for the countdown digits. mCustomAnim
	// wraps it to get a callback when the last frame ends.
	private AnimationDrawable mAnim;
	private CustomAnimationDrawableNew mCustomAnim;

	private ImageLoader mImageLoader;

	// Holds the download thread so onPause can interrupt it while mDownloadState is Begin or
	// Downloading. mDownloadState changes only in handler messages 0 to 3, on the UI thread.
	private Thread mDownloadingThread;
	private DownloadState mDownloadState = DownloadState.None;
	private MediaState mMediaState = MediaState.None;

	// Video player while recording and in the preview. UIUpdateThread keeps polling it until it
	// becomes null. mp3Player plays the recorded voice in the preview.
	private MediaPlayer mediaPlayer;
	private SurfaceHolder surfaceHolder;
	private MediaPlayer mp3Player;

	private AudioManager audioMgr = null;

	private PowerManager.WakeLock mWakeLock;

	// NO_RECORD becomes RECORDING when the countdown ends. RECORDING becomes RECORD_FINISH when
	// the start button is tapped again, when the video completes or when the activity pauses.
	// Record again and a reset after a pause set it back to NO_RECORD.
	public enum RecordState {
		NO_RECORD, RECORDING, RECORD_FINISH
	}

	private RecordState mRecordState = RecordState.NO_RECORD;

	// True until the first toggle of yuanyin_btn. A toggle from true selects track 2, or mutes the
	// music stream when the video has fewer than 3 tracks. A toggle from false selects track 1 and
	// unmutes.
	private boolean bHasBgAudio = true;

	// Track list of the video prepared for recording. Index 2 is selected only when it reports an
	// audio track type.
	private MediaPlayer.TrackInfo[] mTrackInfo;

	// 要下载文件的网址
	private URL downloadurl = null;
	// 文件存储路径
	private String fileurl;
	// 文件大小
	private int fileSize = 0;
	// Bytes written so far, updated by the download thread and read by handler message 1 together
	// with fileSize.
	private int downloadSize;

	// The fields below are copied from carlaClassicVo in initLize. id names the lyric file and
	// name names the video file, both under zhdd.
	private String lines;
	int id;
	int reslen;
	private CarlaClassicVo carlaClassicVo;
	private String picurl;
	private String name;
	private String url;

	// Set when category_id contains ";11;". It chooses the yuanyin or yin icon set and, in the
	// recover path, triggers an automatic audio toggle.
	private boolean isChildSong;
	// Set before the mobile-network warning is posted so it is shown only once. The warning's
	// cancel button clears it again.
	private boolean trafficWarning;

	// Current video position in milliseconds, written by UIUpdateThread and read by handler
	// message 5.
	int playtime;
	private int mbanner_id;

	// Server paths returned by the upload calls. submitDubStory sends mp3PathPost as av, and sends
	// mp4PathPost as merge_av only when it is not empty.
	private String mp3PathPost = "";
	private String mp4PathPost = "";

	// 记录暂停次数（用来区分是首次启动还是暂停后的恢复）
	private int mPaused = 0;
	// Tip sound played before the countdown. onPause and onDestroy stop and release it.
	private MediaPlayer notificationPlayer;
	// Set by the countdown's finish callback and cleared at the end of every onResume. onResume
	// therefore sees true only if the countdown finished since the last resume.
	private boolean mCountDownAnimationFinished = false;

	// Recreated by every initLize call, so the file name the recorder reports belongs to the most
	// recent instance.
	private VoiceRecorder mVoiceRecorder;

	// 歌词解析器
	private LyricLoadHelper mLyricLoadHelper;
	// 歌词适配器
	private LyricAdapter mLyricAdapter;

	@InjectView(id = R.id.lyricshow)
	private ListView mLrcListView;
	@InjectView(id = R.id.lyric_pagelabel)
	private TextView lyric_pagelabel;
	@InjectView(id = R.id.toplay)
	private RelativeLayout mTopVideoLayout;

	// The lyric helper delivers parsed sentences and the index of the current sentence through
	// these two callbacks.
	private final LyricListener mLyricListener = new LyricListener() {

		@Override
		public void onLyricLoaded(List<LyricSentence> lyricSentences, int index) {
			if (lyricSentences == null) {
				return;
			}

			// With at least two sentences, remainTime takes the second sentence's start time,
			// clamped at 0. For example, a start of 4200 gives 4200 and a negative start gives 0.
			if (lyricSentences.size() > 1) {
				remainTime = lyricSentences.get(1).getStartTime();
				if (remainTime < 0) {
					remainTime = 0;
				}
			}
			mLyricAdapter.setLyric(lyricSentences);
			mLyricAdapter.setCurrentSentenceIndex(index);
			mLyricAdapter.notifyDataSetChanged();
		}

		@Override
		public void onLyricSentenceChanged(final int indexOfCurSentence) {
			// notifyTime is called from UIUpdateThread, so adapter and list changes are moved onto
			// the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLyricAdapter.setCurrentSentenceIndex(indexOfCurSentence);
					mLyricAdapter.notifyDataSetChanged();
					// An offset of half the list height places the current sentence's top at the
					// middle of the list, scrolling over 500 ms.
					mLrcListView.smoothScrollToPositionFromTop(
							indexOfCurSentence, mLrcListView.getHeight() / 2,
							500);
				}
			});
		}
	};
	// Start time of the second lyric sentence, set in onLyricLoaded.
	private long remainTime;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recording2);
		// onResume acquires this wake lock and onPause releases it, so the screen stays on only
		// while the activity is in the foreground.
		mWakeLock = Tools.getWakeLock(this, "my Lock");
		hideTitleView();
		// initLize reads the intent extras and builds the lyric adapter and recorder that the
		// countdown callback below uses later.
		initLize();
		initHandler();
		initListener();
		// The cast needs img_djsnumber's drawable in the layout to be an AnimationDrawable.
		mAnim = (AnimationDrawable) img_djsnumber.getDrawable();

		mCustomAnim = new CustomAnimationDrawableNew(mAnim) {

			@Override
			public void onAnimationFinish() {
				img_djsnumber.setVisibility(View.GONE);
				img_djsbg.setVisibility(View.GONE);

				// mPaused is 0 only before the first onPause. The first start registers the
				// surface callback; later starts reuse the existing holder.
				if (mPaused == 0) {
					startToRecord();
				} else {
					startToRecordFromRecover();
				}

				// Re-enables the start button that startCountDownAnimation disabled, so the next
				// tap can stop the recording.
				findViewById(R.id.start).setClickable(true);
				mCountDownAnimationFinished = true;
			}
		};

		// The volume bar runs ten steps per volume level. Dragging to progress 45 sets music
		// volume 45 / 10 = 4.
		seekbarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC,
						progress / 10, AudioManager.FLAG_PLAY_SOUND);
			}
		});

		// audioMgr must be assigned before the setProgress call below, because setProgress fires
		// the listener above, which uses it.
		audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		defvol = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Mirrors the current level onto the bar. A volume of 7 gives progress 70.
		seekbarVolume.setProgress(defvol * 10);

		// 设置视频height
		setVideoHeight();

		// 创建文件夹
		File mFolder = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/" + getPackageName());
		// File.delete removes a directory only when it is empty. For a non-empty folder the delete
		// does nothing and mkdir is skipped.
		if (mFolder.exists()) {
			mFolder.delete();
		}
		if (!mFolder.exists()) {
			mFolder.mkdir();
		}
	}

	// Sets muted so that onDestroy can restore the music stream.
	private void mute() {
		if (audioMgr == null) {
			audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}

		audioMgr.setStreamMute(AudioManager.STREAM_MUSIC, true);
		muted = true;
	}

	private boolean muted;

	public void unmute() {
		if (audioMgr == null) {
			audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}

		audioMgr.setStreamMute(AudioManager.STREAM_MUSIC, false);
		muted = false;
	}

	// Adding the callback and showing the surface leads to surfaceCreated, which, with mPaused at
	// 0, prepares and starts the video on a background task. Voice recording and the lyric
	// countdown start right away.
	private void startToRecord() {
		mRecordState = RecordState.RECORDING;
		startrecord.setBackgroundResource(R.drawable.recordfinish_btn);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.setVisibility(View.VISIBLE);

		// 启动语音录制
		mVoiceRecorder.startRecording(name);

		mLyricAdapter.startCountDown();
	}

	// Used after a pause. It reuses the surfaceHolder kept from an earlier startToRecord and
	// prepares the video synchronously on the UI thread.
	private void startToRecordFromRecover() {
		mRecordState = RecordState.RECORDING;
		startrecord.setBackgroundResource(R.drawable.recordfinish_btn);
		surfaceView.setVisibility(View.VISIBLE);

		mediaPlayer = new MediaPlayer();
		fileurl = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/zhdd/" + name + ".mp4";

		try {
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setDataSource(fileurl);
			mediaPlayer.prepare();
			mTrackInfo = mediaPlayer.getTrackInfo();
			mediaPlayer.start();
			// Track 2 is selected only when at least three tracks exist and that one reports the
			// audio type.
			if ((null != mTrackInfo) && (mTrackInfo.length >= 3)) {
				MediaPlayer.TrackInfo info = mTrackInfo[2];
				int trackType = info.getTrackType();
				if (MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO == trackType) {
					mediaPlayer.selectTrack(2);
				}
			}
			// The click runs the yuanyin_btn branch of onClick, which flips bHasBgAudio and swaps
			// the icon.
			if ((null != mTrackInfo) && (mTrackInfo.length >= 3)
					&& isChildSong)
				yuanyin_btn.performClick();

			// 播放结束时结束录音
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				// When the video ends, clicking start while RECORDING stops the recording. The
				// listener is then cleared so completion is handled only once.
				public void onCompletion(MediaPlayer arg0) {
					startrecord.performClick();
					if (mediaPlayer != null)
						mediaPlayer.setOnCompletionListener(null);
				}
			});
			// Starts polling the new player. Polling ends when the player is released and the
			// field is set to null.
			if (Tools.isNotEmpty(mediaPlayer))
				new Thread(new UIUpdateThread()).start();

			// 启动语音录制
			mVoiceRecorder.startRecording(name);

			mLyricAdapter.startCountDown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	int defvol;

	// Gives the video area a 4:3 height. A 1080-pixel-wide screen gets h = 1080 * 3 / 4 = 810. The
	// seek bar sits 10 dp above the bottom of that area.
	private void setVideoHeight() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int w = dm.widthPixels;
		int h = w * 3 / 4;

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, h);
		mTopVideoLayout.setLayoutParams(params);

		RelativeLayout.LayoutParams seekBarParams = (RelativeLayout.LayoutParams) seekbar
				.getLayoutParams();
		seekBarParams.topMargin = h
				- Tools.getPixelByDip(RecordActivity.this, 10);
		seekbar.setLayoutParams(seekBarParams);
	}

	// Messages 0 to 3 come from the download thread and message 5 from UIUpdateThread. Message 6
	// has no sender in this class. The handler is built on the UI thread, so every case may touch
	// views.
	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Message codes: 0 = download begins, 1 = progress, 2 = download finished, 3 =
				// download failed, 5 = playback time, 6 = push succeeded.
				if (Thread.currentThread().isInterrupted())
					return;

				switch (msg.what) {
				case 0:
					mDownloadProgress.setMax(100);
					mDownloadProgress.setVisibility(View.VISIBLE);
					startrecord.setClickable(false);
					shareimg.setAlpha(0);
					mDownloadState = DownloadState.Begin;
					break;
				case 1:
					// Progress is a percentage of the content length. For 2,048,000 of 8,192,000
					// bytes the result is 25.
					int currentProgress = (int) ((double) downloadSize
							/ fileSize * 100);
					mDownloadProgress.setProgress(currentProgress);
					// The cover image fades in with the download. Progress 25 gives alpha 25 * 255
					// / 100.0 = 63.75, truncated to 63.
					int currentAlpha = (int) (currentProgress * 255 / 100.0);
					shareimg.setAlpha(currentAlpha);
					mDownloadState = DownloadState.Downloading;

					break;
				case 2:
					mDownloadState = DownloadState.Finished;
					startrecord.setClickable(true);
					toastShow("下载完毕，再次点击【开始】进行配音");
					mDownloadProgress.setVisibility(View.GONE);
					break;
				case 3:
					// Start downloads again on the next tap.
					mDownloadState = DownloadState.None;
					startrecord.setClickable(true);
					toastShow("下载失败，请重新点击【开始】");
					mDownloadProgress.setVisibility(View.GONE);
					break;
				case 5:
					// playtime is in milliseconds. 65,400 becomes 65 seconds for both the label
					// and the seek bar, whose max is also in seconds.
					usetime.setText(DateUtils.getTime(playtime / 1000));
					seekbar.setProgress(playtime / 1000);
					break;
				case 6:
					dismissLoading();
					DateUtils.showToast(getApplicationContext(),
							getString(R.string.push_OK));
					break;
				default:
					break;
				}
			}

		};
	}

	// Start stays unclickable for the whole countdown. The animation begins after 1000 ms, and its
	// finish callback in onCreate starts recording.
	private void startCountDownAnimation() {
		findViewById(R.id.start).setClickable(false);
		img_djsnumber.setVisibility(View.VISIBLE);
		img_djsnumber.postDelayed(new Runnable() {
			@Override
			public void run() {
				mAnim.start();
				mCustomAnim.start();
			}
		}, 1000);
	}

	// 初始化data
	private void initLize() {

		// 最上面，一直显示
		yuanyin_btn.bringToFront();

		// Runs from onCreate, from record again and from the pause resets. Each run rebuilds the
		// lyric helper, adapter and recorder and rewrites the lyric file. The intent must carry a
		// non-null carlaclassic extra.
		leUser = LeXiaoXiaoBanApp.getInstance().getLeUser();
		carlaClassicVo = (CarlaClassicVo) getIntent().getSerializableExtra(
				"carlaclassic");
		mbanner_id = getIntent().getIntExtra("banner_id", -1);
		// The category string is matched with the separators included, so only the whole entry 11
		// counts.
		if (carlaClassicVo.category_id.contains(";11;")) {
			isChildSong = true;
		}
		if (isChildSong) {
			this.yuanyin_btn.setImageResource(R.drawable.yuanyin_clickable);
		} else {
			this.yuanyin_btn.setImageResource(R.drawable.yin_clickable);
		}
		
		finish.setVisibility(View.INVISIBLE);
		play.setVisibility(View.INVISIBLE);
		record_again.setVisibility(View.INVISIBLE);

		// 初始化歌词控制器
		mLyricLoadHelper = new LyricLoadHelper();
		mLyricLoadHelper.setLyricListener(mLyricListener);
		// 初始化歌词适配器
		mLyricAdapter = new LyricAdapter(this);
		// Stops the parent layout from stealing vertical drags between ACTION_DOWN and ACTION_UP,
		// so the lyric list can scroll inside it.
		mLrcListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// 告诉父布局不要拦截触摸事件
					v.getParent().requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
					v.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				// The event is forwarded to the list by hand and then reported as consumed, so the
				// list still scrolls.
				v.onTouchEvent(event);
				return true;
			}
		});
		mLrcListView.setAdapter(mLyricAdapter);
		mLrcListView.startAnimation(AnimationUtils.loadAnimation(this,
				android.R.anim.fade_in));

		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});

		// The Handler is created here on the UI thread, so the recorder's callbacks run there.
		mVoiceRecorder = new VoiceRecorder(new Handler());

		id = carlaClassicVo.id;
		picurl = carlaClassicVo.cover;
		name = carlaClassicVo.name;

		url = carlaClassicVo.url;

		lines = carlaClassicVo.lines;
		usetime.setText("0:00");
		reslen = carlaClassicVo.length;
		// reslen is shown and used as the seek-bar maximum in seconds. surfaceCreated later
		// replaces both with the real video duration / 1000.
		endtime.setText("/" + DateUtils.getTime(reslen));
		seekbar.setMax(reslen);

		// 保存歌词
		saveLyric(lines);

		// 加载歌词
		String lrcPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/zhdd/" + id + ".lrc";

		title.setText(name);

		// Reads the file that saveLyric has just written to the same zhdd/<id>.lrc path, so the
		// save must come first. Results arrive through mLyricListener.
		mLyricLoadHelper.loadLyric(lrcPath);
		mImageLoader = new ImageLoader(this);
		mImageLoader.DisplayImage(picurl, shareimg, false);

		// Set by the dialog's second button, which suppresses the headset hint on later visits.
		final boolean isNoTip = LePreference.getInstance().getBoolean(
				"notipagain", false);

		AudioManager localAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Only a wired headset is checked.
		boolean isMicOn = localAudioManager
				.isWiredHeadsetOn();
		if (!isMicOn && !isNoTip) {
			CustomCommonDialog.Builder cdb = new CustomCommonDialog.Builder(
					this)
					.setMessageTitle("温馨提示")
					.setMessage("\n使用耳机创作，效果更佳")
					.setNegativeButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							})
					.setPositiveButton("不再提醒",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									LePreference.getInstance().save(
											"notipagain", true);
								}
							});

			CustomCommonDialog cd = cdb.create();
			cd.setCancelable(false);
			cd.setCanceledOnTouchOutside(false);
			cd.show();
		}
	}

	// Only play, finish and record again are hidden or made unclickable. They become available
	// after a recording stops.
	private void initListener() {
		play.setClickable(false);
		play.setVisibility(View.INVISIBLE);
		yuanyin_btn.setClickable(true);
		finish.setClickable(false);
		finish.setVisibility(View.INVISIBLE);
		record_again.setVisibility(View.INVISIBLE);
	}

	// Runs after onCreate and after every pause. mLyricAdapter is null only if initLize has not
	// yet run.
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (mWakeLock != null)
			mWakeLock.acquire();

		if (mLyricAdapter != null)
			mLyricAdapter.resumeCountDown();

		// 暂停后恢复且倒计时未完成时，重置录音界面
		if (mPaused != 0 && !mCountDownAnimationFinished) {
			// Reached when returning from a pause without the countdown having finished. The
			// recording UI goes back to NO_RECORD so the user must tap start again. The toast
			// appears only if the video file already exists.
			String FilePath = Environment.getExternalStorageDirectory()
					+ "/zhdd/" + name + ".mp4";
			File file = new File(FilePath);
			if (file.exists()) {
				showToastLong(RecordActivity.this, "请点击开始录音!");
			}
			initLize();
			seekbar.setProgress(0);
			startrecord.setBackgroundResource(R.drawable.startrecord_btn);
			play.setVisibility(View.INVISIBLE);
			finish.setVisibility(View.INVISIBLE);
			play.setVisibility(View.INVISIBLE);
			yuanyin_btn.setClickable(true);
			record_again.setVisibility(View.INVISIBLE);
			mRecordState = RecordState.NO_RECORD;
			findViewById(R.id.start).setClickable(true);
		}

		// Cleared here so that the check above reflects only the next foreground period.
		mCountDownAnimationFinished = false;
	}

	@Override
	public void onPause() {
		// Incremented before anything else, so surfaceCreated and the countdown callback take
		// their after-pause branches from now on.
		mPaused++;
		super.onPause();
		MobclickAgent.onPause(this);
		if (mWakeLock != null)
			mWakeLock.release();

		// A paused download is stopped and its partial file deleted, so a later tap offers the
		// download again instead of finding a half-written video.
		if (mDownloadState.equals(DownloadState.Begin)
				|| mDownloadState.equals(DownloadState.Downloading)) {
			mDownloadingThread.interrupt();
			String FilePath = Environment.getExternalStorageDirectory()
					+ "/zhdd/" + name + ".mp4";
			File file = new File(FilePath);
			if (file.exists()) {
				file.delete();
			}
		}
		// A recording in progress ends here: the video is released and the voice recorder is
		// stopped if it is still running.
		if (mRecordState == RecordState.RECORDING) {
			// 停止视频播放
			mRecordState = RecordState.RECORD_FINISH;
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			if (mVoiceRecorder.isRecording()) {
				mVoiceRecorder.stopRecoding();
			}
		}

		if (mAnim != null)
			mAnim.stop();

		if (mCustomAnim != null)
			mCustomAnim.stop();

		if (mLyricAdapter != null) {
			mLyricAdapter.abortCountDown();
		}

		if (notificationPlayer != null) {
			notificationPlayer.stop();
			notificationPlayer.release();
			notificationPlayer = null;
		}

		img_djsnumber.setVisibility(View.GONE);
		img_djsbg.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {

		// For start, the presence of the video file decides between the download flow and the
		// record flow.
		switch (v.getId()) {
		case R.id.start:
			String FilePath = Environment.getExternalStorageDirectory() + "/"
					+ "zhdd/" + name + ".mp4";
			File file = new File(FilePath);
			if (!file.exists()) {
				// The download is refused when Tools.getSDFreeSize reports less than 200 for an
				// existing SD card.
				if (Tools.ExistSDCard() && Tools.getSDFreeSize() < 200) {
					CustomOneBtnDialog cd = new CustomOneBtnDialog.Builder(this)
							.setMessage("手机剩余空间不够，请清理后再试！")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create();
					cd.setCancelable(false);
					cd.setCanceledOnTouchOutside(false);
					cd.show();
				} else {
					CustomCommonDialog.Builder cdb = new CustomCommonDialog.Builder(
							this)
							.setTitle("提示")
							.setMessage("还没下载该故事，是否现在开始下载？")
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									})
							.setPositiveButton("下载",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();

											// The mobile-network warning is shown only on the
											// first download attempt without Wi-Fi. Otherwise the
											// download thread starts at once.
											if (!trafficWarning
													&& !Tools
															.isWifiConnected(RecordActivity.this)
													&& handler != null) {
												trafficWarning = true;

												handler.post(new Runnable() {
													public void run() {
														if (isFinishing()) {
															return;
														}

														CustomCommonDialog.Builder cdb = new CustomCommonDialog.Builder(
																RecordActivity.this)
																.setTitle("温馨提示")
																.setMessage(
																		"您当前使用移动网络，继续下载将产生流量费用，敬请留意")
																.setNegativeButton(
																		"继续下载",
																		new DialogInterface.OnClickListener() {
																			public void onClick(
																					DialogInterface dialog,
																					int which) {
																				// Runs on its own thread because downloadFile does
																				// blocking network and file I/O and reports through
																				// handler messages.
																				mDownloadingThread = new Thread() {
																					@Override
																					public void run() {
																						try {
																							downloadFile(
																									url,
																									"zhdd/",
																									name
																											+ ".mp4");
																						} catch (IOException e) {
																							e.printStackTrace();
																						}
																					}
																				};
																				mDownloadingThread
																						.start();
																				dialog.dismiss();
																			}
																		})
																.setPositiveButton(
																		"取消",
																		new DialogInterface.OnClickListener() {
																			public void onClick(
																					DialogInterface dialog,
																					int which) {
																				trafficWarning = false;
																				dialog.dismiss();

																			}
																		});

														if (!isFinishing()) {
															cdb.create().show();
														}
													}
												});
											} else {
												// url is passed through Tools.replaceBlank before
												// downloadFile encodes it.
												mDownloadingThread = new Thread() {
													@Override
													public void run() {
														try {
															downloadFile(
																	Tools.replaceBlank(url),
																	"zhdd/",
																	name
																			+ ".mp4");
														} catch (IOException e) {
															e.printStackTrace();
														}
													}
												};
												mDownloadingThread.start();
												dialog.dismiss();
											}
										}
									});
					if (!isFinishing()) {
						cdb.create().show();
					}
				}
			} else {

				// Shows the countdown overlay and plays the tip sound. Recording itself starts in
				// the animation's finish callback.
				if (mRecordState == RecordState.NO_RECORD) {
					img_djsnumber.setVisibility(View.VISIBLE);
					img_djsbg.setVisibility(View.VISIBLE);

					// 开启录音前提示音
					notificationPlayer = MediaPlayer.create(this,
							R.raw.luyin_tips);
					notificationPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					notificationPlayer.start();

					// 开始倒计时
					startCountDownAnimation();
				} else if (mRecordState == RecordState.RECORDING) {
					// Stops only while the recorder is active. After the stop, preview, finish and
					// record again become available and the audio toggle is locked.
					if (mVoiceRecorder.isRecording()) {
						// 停止视频播放
						mRecordState = RecordState.RECORD_FINISH;
						if (mediaPlayer != null) {
							mediaPlayer.stop();
							mediaPlayer.release();
							mediaPlayer = null;
						}

						if (mLyricAdapter != null) {
							mLyricAdapter.abortCountDown();
						}

						// 停止语音录制
						mVoiceRecorder.stopRecoding();

						play.setClickable(true);
						play.setVisibility(View.VISIBLE);
						finish.setClickable(true);
						finish.setVisibility(View.VISIBLE);

						play.setVisibility(View.VISIBLE);
						yuanyin_btn.setClickable(false);
						record_again.setVisibility(View.VISIBLE);
					}

				}
			}
			break;

		case R.id.play:
			// Each of the three listed states starts a fresh preview.
			if (mMediaState.equals(MediaState.None)
					|| mMediaState.equals(MediaState.Playing)
					|| mMediaState.equals(MediaState.Pause)) {
				mMediaState = MediaState.Playing;

				// Players are released here only if they are playing.
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
				}
				if (mp3Player != null && mp3Player.isPlaying()) {
					mp3Player.stop();
					mp3Player.release();
					mp3Player = null;
				}

				// 拿到视频文件和录音文件
				mediaPlayer = new MediaPlayer();
				mp3Player = new MediaPlayer();
				mediaPlayer.setDisplay(surfaceHolder);

				try {
					mediaPlayer.setDataSource(Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/zhdd/" + name + ".mp4");
					mediaPlayer.prepare();
					// The video is silenced, so the preview's sound comes from mp3Player, which
					// plays the recorded voice.
					mediaPlayer.setVolume(0, 0);
					mediaPlayer.start();

					MediaPlayer.TrackInfo[] trackInfos = mediaPlayer.getTrackInfo();
					int tracks = trackInfos.length;
					if (tracks >= 3) {
						MediaPlayer.TrackInfo info = trackInfos[2];
						int trackType = info.getTrackType();
						if (MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO == trackType) {
							mediaPlayer.selectTrack(2);
						}
					}

					// Plays the file the current VoiceRecorder reports, which is the latest
					// recording.
					mp3Player.setDataSource(mVoiceRecorder.getVoiceFileName());
					mp3Player.prepare();
					mp3Player.start();

					new Thread(new UIUpdateThread()).start();

				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				} catch (SecurityException e1) {
					e1.printStackTrace();
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			break;

		case R.id.backbtn:
			finish();
			break;

		// 原音切换
		case R.id.yuanyin_btn:
			// Only acts while a video player exists. Each tap flips bHasBgAudio and swaps the icon
			// between the clickable and not-clickable images.
			if (mediaPlayer != null) {
				MediaPlayer.TrackInfo[] trackInfos = mediaPlayer.getTrackInfo();
				int tracks = trackInfos.length;
				if (bHasBgAudio) {
					if (tracks >= 3) {
						MediaPlayer.TrackInfo info = trackInfos[2];
						int trackType = info.getTrackType();
						if (MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO == trackType) {
							mediaPlayer.selectTrack(2);
						}
					} else {
						mute();
					}

					bHasBgAudio = false;

					if (isChildSong)
						this.yuanyin_btn
								.setImageResource(R.drawable.yuanyin_notclickable);
					else
						this.yuanyin_btn
								.setImageResource(R.drawable.yin_notclickable);
				} else {
					// Goes back to track 1 and restores the music stream that the other branch
					// muted when fewer than 3 tracks were present.
					mediaPlayer.selectTrack(1);
					bHasBgAudio = true;
					if (tracks < 3) {
						unmute();
					}

					if (isChildSong)
						this.yuanyin_btn
								.setImageResource(R.drawable.yuanyin_clickable);
					else
						this.yuanyin_btn
								.setImageResource(R.drawable.yin_clickable);
				}
			}
			break;

		case R.id.finish:
			// The loading indicator stays up through conversion, upload and submission. Each
			// failure path dismisses it.
			showloading("");
			convert2Mp3(mVoiceRecorder.getVoiceFileName());
			break;

		case R.id.record_again:
			// Resets to NO_RECORD without touching the downloaded video. Both animations go back
			// to frame 0 so the next countdown starts from its first digit.
			initLize();
			seekbar.setProgress(0);
			surfaceView.setVisibility(View.GONE);
			startrecord.setBackgroundResource(R.drawable.startrecord_btn);
			play.setVisibility(View.INVISIBLE);
			finish.setVisibility(View.INVISIBLE);
			play.setVisibility(View.INVISIBLE);
			yuanyin_btn.setClickable(true);
			record_again.setVisibility(View.INVISIBLE);
			mRecordState = RecordState.NO_RECORD;

			mAnim.stop();
			mCustomAnim.stop();
			mAnim.selectDrawable(0);
			mCustomAnim.selectDrawable(0);
			break;
		}

	}

	// Converts the recorded file to MP3 and chains on success to uploadAudioFile, then
	// submitDubStory. An empty path returns silently; a missing file shows a toast.
	private void convert2Mp3(String wavFile) {
		if (Tools.isEmpty(wavFile)) {
			return;
		}

		final File wavFileSrc = new File(wavFile);
		if (!wavFileSrc.exists()) {
			toastShow("生成音频文件失败，请重新试听！");
			return;
		}

		IConvertCallback callback = new IConvertCallback() {

			@Override
			public void onFailure(Exception error) {
				dismissLoading();
				toastShow("生成音频文件失败，请重新试听！");
			}

			@Override
			public void onSuccess(File mp3File) {
				// The upload path is derived from the recorder's file name, not from the mp3File
				// argument. For example, .../x.amr becomes .../x.mp3.
				uploadAudioFile(mVoiceRecorder.getVoiceFileName().replace(
						".amr", ".mp3"));
			}
		};

		AndroidAudioConverter.with(this).setFile(wavFileSrc)
				.setFormat(AudioFormat.MP3).setCallback(callback).convert();
	}

	/**
	 * 从服务器下载文件
	 * 
	 * @return 0-成功；1-文件已存在；-1-失败
	 */
	public int downloadFile(String urlStr, String path, String fileName) throws IOException {
		downloadurl = new URL(URLEncoder.encode(urlStr).replace("%3A", ":")
				.replace("%2F", "/"));
		InputStream inputstream = null;
		HttpURLConnection urlconn = null;

		// Exceptions thrown while opening the connection or its stream come before the try. They
		// go to the caller, and no handler message is sent.
		urlconn = (HttpURLConnection) downloadurl.openConnection();
		inputstream = urlconn.getInputStream();
		try {
			FileUtils fileutils = new FileUtils();
			// An existing file returns 1 before any message is sent, so the download state stays
			// unchanged.
			if (fileutils.isFileExist(path + fileName)) {
				return 1;
			} else {

				if (!fileutils.isFileExist(path))
					fileutils.createSDDir(path);
			}

			File file = fileutils.createSDFile(path + fileName);
			OutputStream outputStream = new FileOutputStream(file);

			byte[] buffer = new byte[4096];

			// The content length comes from the response header, and message 0 shows the progress
			// ring before any bytes are read.
			fileSize = urlconn.getContentLength();
			handler.sendEmptyMessage(0);
			int temp;
			downloadSize = 0;
			while ((temp = inputstream.read(buffer)) != -1) {
				// onPause interrupts this thread to stop the download.
				if (Thread.currentThread().isInterrupted()) {
					outputStream.close();
					throw new IOException("download stopped");
				}
				outputStream.write(buffer, 0, temp);
				downloadSize += temp;

				System.out.println("=======downloadSize=====" + downloadSize);

				// One progress message is sent per chunk of up to 4096 bytes read.
				handler.sendEmptyMessage(1);
			}

			// 保存文件
			outputStream.flush();

			// Message 2 marks the download Finished and re-enables start, so the next tap finds
			// the file and starts the countdown.
			handler.sendEmptyMessage(2);

			if (file == null)
				return -1;

			inputstream.close();

			outputStream.close();

		} catch (Exception e) {
			e.printStackTrace();
			// A partial file would pass the exists check as a finished download.
			new File(Environment.getExternalStorageDirectory() + "/" + path + fileName).delete();
			handler.sendEmptyMessage(3);
			return -1;
		}

		return 0;
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		// Called once the surface exists. A first start prepares the video off the UI thread.
		// After a pause, the screen resets to NO_RECORD instead.
		if (mPaused == 0) {
			AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// The player and mTrackInfo are created on the background thread and read in
					// onPostExecute, after doInBackground returns.
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setDisplay(surfaceHolder);
					fileurl = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/zhdd/" + name + ".mp4";

					try {
						mediaPlayer.setDataSource(fileurl);
						mediaPlayer.prepare();
						mTrackInfo = mediaPlayer.getTrackInfo();
						mediaPlayer.start();

						if (mTrackInfo.length >= 3) {
							MediaPlayer.TrackInfo info = mTrackInfo[2];
							int trackType = info.getTrackType();
							if (MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO == trackType) {
								mediaPlayer.selectTrack(2);
							}
						}

						mediaPlayer
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									public void onCompletion(MediaPlayer arg0) {
										startrecord.performClick();
										if (mediaPlayer != null) {
											mediaPlayer
													.setOnCompletionListener(null);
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
					// Runs on the UI thread. The seek bar and end label switch to the real
					// duration in seconds, and polling starts.
					if (Tools.isNotEmpty(mediaPlayer)) {
						seekbar.setMax(mediaPlayer.getDuration() / 1000);
						endtime.setText(" / "
								+ DateUtils.getTime(mediaPlayer.getDuration() / 1000));
						new Thread(new UIUpdateThread()).start();
					}

					// With three or more tracks, the automatic toggle applies the yuanyin_btn
					// branch of onClick.
					if (mTrackInfo != null && mTrackInfo.length >= 3) {
						yuanyin_btn.performClick();
					}
				}
			};

			task.execute();
		} else {
			// A new surface after a pause, such as on return from the background, does not resume
			// the video; the user must tap start again.
			showToastLong(RecordActivity.this, "请点击开始录音!");
			initLize();
			seekbar.setProgress(0);
			startrecord.setBackgroundResource(R.drawable.startrecord_btn);
			play.setVisibility(View.INVISIBLE);
			finish.setVisibility(View.INVISIBLE);
			play.setVisibility(View.INVISIBLE);
			yuanyin_btn.setClickable(true);
			record_again.setVisibility(View.INVISIBLE);
			mRecordState = RecordState.NO_RECORD;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
		// Players are only stopped here. Release happens in onPause, on the next preview or in
		// onDestroy.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		if (mp3Player != null && mp3Player.isPlaying()) {
			mp3Player.stop();
		}
	}

	// Sends the playback position to the lyric helper and the UI every 500 ms. It stops when
	// mediaPlayer becomes null because another path released it, or when a call fails with
	// IllegalStateException.
	private class UIUpdateThread implements Runnable {

		/**
		 * Milliseconds between polls while the player is playing.
		 */
		long time = 500;

		@Override
		public void run() {
			// The field is read once a pass, as the UI thread may replace or null it at any time.
			MediaPlayer player;
			while ((player = mediaPlayer) != null) {
				try {
					// Position, lyric time and message 5 are updated only while the player is
					// playing.
					if (player.isPlaying()) {
						playtime = player.getCurrentPosition();

						mLyricLoadHelper.notifyTime(playtime);
						handler.sendEmptyMessage(5);
						try {
							Thread.sleep(time);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} catch (IllegalStateException e) { // mediaPlayer 已释放时会抛出异常
					break; // 新的播放器另起线程
				}
			}
		}
	}

	// Turns the JSON lyric array into a text file at zhdd/<id>.lrc. Each object that has "time"
	// becomes one line: its time value followed directly by its "cont" value and a newline. For
	// example, time "T" and cont "C" give the line "TC".
	public void saveLyric(String lrcJsonStr) {
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/zhdd/" + id + ".lrc");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		try {
			JSONArray ja = new JSONArray(lrcJsonStr);

			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);

				// Objects without "time" are skipped. getString throws JSONException when "cont"
				// is missing.
				if (jo.has("time")) {
					fos.write((jo.getString("time") + jo.getString("cont") + "\n")
							.getBytes());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		try {
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Uploads the MP3 as multipart field "Filedata" under module dub/story. On success, the
	// returned path is stored in mp3PathPost before submitDubStory runs.
	private void uploadAudioFile(final String pathAudio) {
		new CustomAsyncTask(RecordActivity.this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				// 提交音频
				if (result.isSuccess()) {
					mp3PathPost = result.data;
					submitDubStory();
				} else {
					dismissLoading();
					toastShow(result.data);
				}
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("key", "YOUR_API_KEY");
				param_.put("mobile", leUser.id);
				param_.put("module", "dub/story");

				return HttpUtils.startUploadRequest(HttpUtils.API_URL + "/api/2.0/uploader", param_,
						"Filedata", pathAudio, "POST");
			}
		}).execute("请检查网络连接!");
	}

	// Same upload as for audio, storing the returned path in mp4PathPost and then calling
	// submitDubStory.
	private void uploadVedioFile(final String pathVideo) {
		new CustomAsyncTask(RecordActivity.this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				// 提交视频
				if (result.isSuccess()) {
					mp4PathPost = result.data;

					submitDubStory();
				} else {
					dismissLoading();
					toastShow(result.data);
				}
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("key", "YOUR_API_KEY");
				param_.put("mobile", leUser.id);
				param_.put("module", "dub/story");

				return HttpUtils.startUploadRequest(HttpUtils.API_URL + "/api/2.0/uploader", param_,
						"Filedata", pathVideo, "POST");
			}
		}).execute("请检查网络连接!");
	}

	// Registers the dub with the server using the uploaded paths. On success, it opens
	// StoryDubPlayActivity with the local recording, the original video and the new id.
	private void submitDubStory() {
		new CustomAsyncTask(RecordActivity.this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				dismissLoading();

				if (result.isSuccess()) {
					toastShow("上传成功");
					int localId = 0;
					try {
						// The server's data is taken as the new dub id. A non-numeric value leaves
						// it at 0.
						localId = Integer.parseInt(result.data);
					} catch (NumberFormatException ex) {
						ex.printStackTrace();
					}
					// 跳转到播放界面
					Intent intent = new Intent();
					intent.putExtra("name", name);
					intent.putExtra("pic2", picurl);
					intent.putExtra("id", localId);
					intent.putExtra("share_data", "配音故事");
					intent.putExtra("reslen", reslen);
					intent.putExtra("banner_id", mbanner_id);

					String audioEnglish = mVoiceRecorder.getVoiceFileName();

					String videoOriginal = Environment
							.getExternalStorageDirectory().getAbsolutePath()
							+ "/zhdd/" + name + ".mp4";

					intent.putExtra("mix_audiopath", audioEnglish);
					intent.putExtra("mix_videopath", videoOriginal); // 原音故事
					intent.putExtra("entity_id", id);
					intent.putExtra("mp3PathPost", mp3PathPost);

					intent.setClass(RecordActivity.this,
							StoryDubPlayActivity.class);
					RecordActivity.this.startActivity(intent);
				} else {
					dismissLoading();
					toastShow(result.data);
				}
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("sno", leUser.sno);
				param_.put("entity_id", id);
				param_.put("av", mp3PathPost);
				if (Tools.isNotEmpty(mp4PathPost))
					param_.put("merge_av", mp4PathPost);
				param_.put("catalog", "story");
				param_.put("key", "YOUR_API_KEY");

				return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/dub", param_, "POST");
			}
		}).execute("请检查网络连接!");
	}

	// 重写onDestroy方法，在界面销毁时，释放资源
	@Override
	public void onDestroy() {
		// Releases every player this screen may still hold. Each field is set to null after
		// release. A stream muted for the original sound toggle is unmuted.
		super.onDestroy();
		if (muted) {
			unmute();
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (mp3Player != null) {
			mp3Player.stop();
			mp3Player.release();
			mp3Player = null;
		}
		if (notificationPlayer != null) {
			notificationPlayer.stop();
			notificationPlayer.release();
			notificationPlayer = null;
		}
	}
}
