/*
 * Previews a finished dubbing recording by playing a separate video file and audio file side by
 * side on a SurfaceView, and lets the user share the result or push it to a device. On open, the
 * screen reads the file paths and length from the Intent, sizes the video area and loads a strip
 * of recommended stories from the server. The first tap on the play button registers a surface
 * callback. surfaceCreated then prepares both MediaPlayers off the UI thread and starts them,
 * while UIUpdateThread polls the video position and mHandler updates the seek bar and time label.
 * Sharing muxes the recorded audio into the video with mp4parser, uploads the file and then
 * submits the returned server path; onPause releases both players and keeps their positions for
 * the next surface.
 */
package com.dalvira.zhdd.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.CarlaClassicVo;
import com.dalvira.zhdd.model.LeHotRecomStory;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.util.CommonUtil;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.DateUtils;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ImageLoader;
import com.dalvira.zhdd.util.LeConfig;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.droidparts.annotation.inject.InjectView;

/**
 * 表演录制完成后预览的界面
 *
 */
public class StoryDubPlayActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {
	private static final String TAG = StoryDubPlayActivity.class.getSimpleName();
	String share_data;

	String audioStreamingURL;// 声音的存放地址
	String videoStreamingURL;// 视频的存放地址
	private Button mPlayImageBtn;// 播放按钮
	private RelativeLayout mRootLayout;
	private RelativeLayout mVideoLayout;// 视频区域的view（总高度）

	// 记录声音
	private MediaPlayer audioMediaPlayer;
	// 记录视频
	private MediaPlayer videoMediaPlayer;

	private int mAudioPosition;// 暂停音频，保存的位置
	private int mVideoPosition;// 暂停视频，保存的位置

	/**
	 * Set by the first tap on the play button; until then taps on the video area do nothing and
	 * the play button takes the init path.
	 */
	private boolean mIsInitialized = false;
	/**
	 * True until the players have started once in surfaceCreated; after that a recreated surface
	 * seeks to the saved positions and pauses instead of playing from the start.
	 */
	private boolean mIsFirstTime = true;
	/**
	 * Chooses whether a tap on the video area pauses or continues playback.
	 */
	private boolean mIsPlaying = false;
	/**
	 * Kept by onPause and onResume; while true UIUpdateThread reports no progress.
	 */
	private boolean mIsPause = false;

	/**
	 * Milliseconds, written by UIUpdateThread and read by mHandler on the UI thread.
	 */
	private int mPlayedTime;

	/**
	 * Acquired in onResume and released in onPause, so it is held only while the screen is in the
	 * foreground.
	 */
	private PowerManager.WakeLock mWakeLock;

	// 进度条
	SeekBar pBar;
	/**
	 * Defaults to 0 when the extra is missing; playvideo leaves the id out only for -1, so 0 is
	 * still sent.
	 */
	int id;
	@InjectView(click = true, id = R.id.dub_play)
	private Button dub_play;

	private TextView start;
	private TextView end;
	/**
	 * Length in seconds, the same unit the seek bar and DateUtils.getTime are given.
	 */
	int reslen;

	private ImageLoader mImageLoader;
	ImageView dub_img;
	String pic;
	@InjectView(id = R.id.custom_channel)
	private LinearLayout custom_channel;
	/**
	 * Both default to -1; a banner_id of 0 or more makes playvideo report the request as coming
	 * from a banner.
	 */
	private int entity_id, banner_id;
	private LeUser mLeUser;
	private ArrayList<LeHotRecomStory> mRecommendStroyList = null;
	@InjectView(id = R.id.back, click = true)
	private ImageButton back;

	/**
	 * Audio and video inputs that mixAudioVedio joins into one mp4; mp4PathPost later holds the
	 * server path the upload returns.
	 */
	private String mix_videopath;
	private String mix_audiopath;
	private String mp3PathPost;
	String mp4PathPost;
	private Button shareBtn;
	/**
	 * UIUpdateThread sends message 5 here because views may only be touched on the UI thread; the
	 * milliseconds are divided by 1000, so 65400 ms shows as 65 seconds and sets progress 65.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				start.setText(DateUtils.getTime(mPlayedTime / 1000));
				pBar.setProgress(mPlayedTime / 1000);

				break;

			default:
				break;
			}

		}
	};
	String name;

	SurfaceHolder surfaceHolder;
	SurfaceView surfaceView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_finish);
		hideTitleView();

		setTitle(getIntent().getStringExtra("name"));
		mWakeLock = Tools.getWakeLock(StoryDubPlayActivity.this, "preview clock");

		// initView must run first, as it assigns mVideoLayout and pBar, which setVideoHeight
		// changes.
		initView();
		setVideoHeight();
		loadRecommendStory();
	}

	/**
	 * Gives the video area a 4:3 height from the screen width, for example 1080 px wide gives 810
	 * px, and sets the seek bar's top margin to that height minus 10 dp so the bar sits over the
	 * bottom edge of the video.
	 */
	private void setVideoHeight() {
		// 获取屏幕宽度
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int w = metrics.widthPixels;
		int h = w * 3 / 4;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h);
		mVideoLayout.setLayoutParams(params);
		RelativeLayout.LayoutParams seekBarParams = (RelativeLayout.LayoutParams) pBar.getLayoutParams();
		seekBarParams.topMargin = h - Tools.getPixelByDip(this, 10);
		pBar.setLayoutParams(seekBarParams);
	}

	/**
	 * 加载推荐故事数据
	 *
	 */
	private void loadRecommendStory() {
		// The user is restored here and checked again in doInbackground, so the background request
		// reads sno from a restored user.
		if (mLeUser == null) {
			mLeUser = Tools.restoreLeUser();
		}

		CustomAsyncTask task = new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity fromActivity, ResponseResult result) {
				// A failed result leaves the list and the strip as they are; a success clears the
				// old list, and only a non-empty payload replaces it and rebuilds the views.
				if (result.isSuccess()) {
					if (mRecommendStroyList != null) {
						mRecommendStroyList.clear();
					}
					if (Tools.isNotEmpty(result.data)) {
						mRecommendStroyList = JsonSerializer.getInstance().deserialize(result.data, ArrayList.class, LeHotRecomStory.class);
						setRecommendStoryView(mRecommendStroyList);
					}
				}
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				if (mLeUser == null) {
					mLeUser = Tools.restoreLeUser();
				}
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("sno", mLeUser.sno);
				param_.put("key", "YOUR_API_KEY");
				return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/catalog/story/recommand", param_, "GET");
			}
		});
		task.execute();
	}

	/**
	 * Copies a recommended story into the CarlaClassicVo that RecordActivity reads from the
	 * carlaclassic extra; the age range has no source field and is set to 0 to 0, and a null story
	 * gives null.
	 */
	private CarlaClassicVo convert2CarlaClassicVo(LeHotRecomStory recommendStroy) {
		if (recommendStroy == null) {
			return null;
		}
		CarlaClassicVo ccv = new CarlaClassicVo();
		ccv.id = recommendStroy.id;
		ccv.category_id = recommendStroy.category_id;
		ccv.catalog = recommendStroy.catalog;
		ccv.name = recommendStroy.name;
		ccv.cover = recommendStroy.cover;
		ccv.url = recommendStroy.url;
		ccv.enabled = recommendStroy.enabled;
		ccv.sort = recommendStroy.sort;

		ccv.length = recommendStroy.length;
		ccv.agefrom = 0;
		ccv.ageto = 0;
		ccv.lines = recommendStroy.lines;

		ccv.created_at = recommendStroy.created_at;
		ccv.updated_at = recommendStroy.updated_at;
		ccv.deleted_at = recommendStroy.deleted_at;

		ccv.followers = recommendStroy.followers;
		ccv.corner_icon = recommendStroy.corner_icon;
		ccv.author = recommendStroy.author;
		ccv.tags = recommendStroy.tags;

		return ccv;
	}

	/**
	 * 设置故事推荐View
	 *
	 */
	@SuppressLint("InflateParams")
	private void setRecommendStoryView(List<LeHotRecomStory> rList) {
		// Rebuilds the strip from scratch, one inflated item per story, so a repeated load
		// replaces the items instead of adding to them.
		custom_channel.removeAllViews();
		int size = rList.size();
		for (int i = 0; i < size; i++) {
			final LeHotRecomStory lhr = rList.get(i);
			final View hChild = LayoutInflater.from(this).inflate(R.layout.horizontallist_item, null);
			final ImageView coverImg = (ImageView) hChild.findViewById(R.id.img);
			((ImageView) hChild.findViewById(R.id.play_state_img)).setVisibility(View.GONE);

			// Tapping a cover opens RecordActivity to dub that story.
			coverImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent recode = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("carlaclassic", convert2CarlaClassicVo(lhr));
					recode.putExtras(bundle);
					recode.setClass(StoryDubPlayActivity.this, RecordActivity.class);
					startActivity(recode);
				}
			});
			// 设置触摸状态
			coverImg.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);
			final TextView titleTv = (TextView) hChild.findViewById(R.id.tittle);
			titleTv.setText(lhr.name);
			if (Tools.isNotEmpty(lhr.cover)) {
				// Picasso shows the default cover while loading and on error; on error the cover
				// is fetched once more through ImageLoader, which is created if none exists yet.
				Picasso.with(this).load(lhr.cover).placeholder(getResources().getDrawable(R.drawable.default_cover)).error(getResources().getDrawable(R.drawable.default_cover)).into(coverImg, new com.squareup.picasso.Callback() {
					@Override
					public void onSuccess() {
					}

					@Override
					public void onError() {
						if (mImageLoader == null) {
							mImageLoader = new ImageLoader(StoryDubPlayActivity.this);
						}
						mImageLoader.DisplayImage(lhr.cover, coverImg, false);
					}
				});

			}
			// Each item fills the width with 5 dp margins on the left and right.
			LinearLayout.LayoutParams params_image = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params_image.setMargins(Tools.getPixelByDip(this, 5), 0, Tools.getPixelByDip(this, 5), 0);
			hChild.setLayoutParams(params_image);
			custom_channel.addView(hChild);
		}
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Reads every Intent extra and binds the views the other methods use, so it runs before
		// any playback or sharing.
		mVideoLayout = (RelativeLayout) findViewById(R.id.video_layout);
		pBar = (SeekBar) findViewById(R.id.playbar);
		start = (TextView) findViewById(R.id.start);
		start.setText("0:00");
		end = (TextView) findViewById(R.id.end);
		mPlayImageBtn = (Button) findViewById(R.id.preview_play_btn);

		mRootLayout = (RelativeLayout) findViewById(R.id.story_dub_play_layout);
		mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
			}
		});

		Intent intent = getIntent();
		// A positive length sets the end label and seek bar max at once; with 0 the label shows
		// 0:00, and onPostExecute leaves it, because it reads the video duration only when reslen
		// is positive.
		reslen = intent.getIntExtra("reslen", 0);
		if (reslen > 0) {
			end.setText("/" + DateUtils.getTime(reslen));
			pBar.setMax(reslen);
		} else {
			end.setText("0:00");
		}
		id = intent.getIntExtra("id", 0);

		mix_audiopath = intent.getStringExtra("mix_audiopath");
		mix_videopath = intent.getStringExtra("mix_videopath");
		mp3PathPost = intent.getStringExtra("mp3PathPost");
		entity_id = intent.getIntExtra("entity_id", -1);
		banner_id = intent.getIntExtra("banner_id", -1);
		dub_img = (ImageView) findViewById(R.id.video_image);
		pic = intent.getStringExtra("pic2");
		name = intent.getStringExtra("name");

		// 准备给音频播放器的数据
		audioStreamingURL = intent.getStringExtra("voice");
		// With no voice extra, the audio path falls back to the zhdd folder on external storage,
		// for example name abc gives zhdd/record_abc.mp3.
		if (audioStreamingURL == null) {
			audioStreamingURL = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zhdd/" + RECORD_PREFIX + name + EXTENSION;
		}

		videoStreamingURL = intent.getStringExtra("video");
		// The same fallback for the video gives zhdd/abc.mp4 for name abc.
		if (videoStreamingURL == null) {
			videoStreamingURL = Environment.getExternalStorageDirectory() + "/zhdd/" + name + ".mp4";
		}

		share_data = intent.getStringExtra("share_data");

		mImageLoader = new ImageLoader(this);
		mImageLoader.DisplayImage(pic, dub_img, false);

		// 分享按钮
		shareBtn = (Button) this.findViewById(R.id.shares);
		shareBtn.setOnClickListener(this);
		shareBtn.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);

		// 设置触摸状态
		if (dub_play != null) {
			dub_play.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);
		}
		// back and dub_play have click = true in their InjectView annotations and are handled by
		// this same onClick.
		mPlayImageBtn.setOnClickListener(this);
		mVideoLayout.setOnClickListener(this);

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The values are those captured in onPause, in milliseconds.
		super.onSaveInstanceState(savedInstanceState);
		// 保存数据
		savedInstanceState.putInt("audio_position", mAudioPosition);
		savedInstanceState.putInt("video_position", mVideoPosition);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// 恢复数据
		mAudioPosition = savedInstanceState.getInt("audio_position");
		mVideoPosition = savedInstanceState.getInt("video_position");
	}

	@Override
	public void onResume() {
		// Making the surface visible again lets it be recreated, and surfaceCreated then builds
		// new players.
		super.onResume();
		if (surfaceView != null) {
			surfaceView.setVisibility(View.VISIBLE);
		}
		mIsPause = false;
		if (mWakeLock != null) {
			mWakeLock.acquire();
		}
	}

	@Override
	public void onPause() {
		// Hiding the surface destroys it, and both players are released below, which also ends
		// UIUpdateThread's loop once videoMediaPlayer is null.
		super.onPause();
		if (surfaceView != null) {
			surfaceView.setVisibility(View.GONE);
		}
		mIsPause = true;
		if (mWakeLock != null) {
			mWakeLock.release();
		}

		// 保存数据，声音，视频的播放进度
		// 1.释放声音
		if (audioMediaPlayer != null) {
			// The position is read before stop and release, because a released player cannot
			// report it.
			mAudioPosition = audioMediaPlayer.getCurrentPosition();
			audioMediaPlayer.stop();
			audioMediaPlayer.release();
			audioMediaPlayer = null;
		}
		// 2.释放视频
		if (videoMediaPlayer != null) {
			mVideoPosition = videoMediaPlayer.getCurrentPosition();
			videoMediaPlayer.stop();
			videoMediaPlayer.release();
			videoMediaPlayer = null;
		}
	}

	/**
	 * Second step of sharing: sends the uploaded file's server path as merge_av with PUT, and
	 * closes the screen whatever the result, after showing the error text on failure.
	 */
	private void submitDubStory()

	{
		CustomAsyncTask task = new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public void onRecieveData(Activity fromActivity, ResponseResult result) {
				dismissLoading();
				if (!result.isSuccess()) {
					dismissLoading();
					toastShow(result.data);
				}
				finish();
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("sno", lu.sno);
				param_.put("merge_av", mp4PathPost);
				param_.put("key", "YOUR_API_KEY");
				return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/dub", param_, "PUT");
			}
		});
		task.execute("请检查网络连接!");
	}

	/**
	 * Uploads the file under the field name Filedata with module dub/story; on success the result
	 * data is kept as the server path and passed on to submitDubStory, while on failure the
	 * loading view is hidden and the message is shown.
	 */
	private void uploadVedioFile(final String filePath)

	{
		CustomAsyncTask task = new CustomAsyncTask(StoryDubPlayActivity.this, new IAsyncTask() {
			@Override
			public void onRecieveData(Activity fromActivity, ResponseResult result) {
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
				LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("key", "YOUR_API_KEY");
				param_.put("mobile", lu.id);
				param_.put("module", "dub/story");
				return HttpUtils.startUploadRequest(HttpUtils.API_URL + "/api/2.0/uploader", param_, "Filedata", filePath, "POST");
			}
		});
		task.execute("请检查网络连接!");
	}

	private void mixAudioVedio() {
		// The output goes to a folder named after the package on external storage, and any earlier
		// mixfinalvideo.mp4 is deleted before the worker thread writes a new one.
		final String pathBase = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getPackageName();
		File mp4File = new File(pathBase + "/mixfinalvideo.mp4");
		if (mp4File.exists()) {
			mp4File.delete();
		}
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					String audioEnglish = mix_audiopath;
					String video = mix_videopath;

					Movie countVideo = MovieCreator.build(video);

					Movie countAudioEnglish = MovieCreator.build(audioEnglish);

					// The first track of the recorded audio file is used as the dub.
					Track audioTrackEnglish = countAudioEnglish.getTracks().get(0);

					// A file with at most one track gets the audio appended; otherwise the audio
					// is inserted at index 1 of the track list, right after the first track.
					if (countVideo.getTracks().size() <= 1) {
						countVideo.addTrack(audioTrackEnglish);
					} else {
						countVideo.getTracks().add(1, audioTrackEnglish);
					}
					// DefaultMp4Builder builds the combined container, which is written through
					// the file's channel.
					Container out = new DefaultMp4Builder().build(countVideo);

					FileOutputStream fos = new FileOutputStream(new File(pathBase + "/mixfinalvideo.mp4"));
					out.writeContainer(fos.getChannel());
					fos.close();

					// The upload starts from this worker thread, only after the file is fully
					// written and closed.
					uploadVedioFile(pathBase + "/mixfinalvideo.mp4");
				} catch (Exception e) {
					// A failure to parse, mix or write only hides the loading view, and no message
					// is shown.
					runOnUiThread(new Runnable() {
						public void run() {
							dismissLoading();
						}
					});
				}
			}
		};
		thread.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.video_layout:
			// Taps count only after init, and are ignored while the loading view is up, that is
			// while the players are being prepared.
			if (mIsInitialized) {
				// 加载中...
				if (isShowLoading()) {
					return;
				}
				if (mIsPlaying) {
					previewRecord(id, "pause");
				} else {
					previewRecord(id, "continue");
				}
			}
			break;
		case R.id.preview_play_btn:
			// The first tap only sets up the surface, and playback starts in surfaceCreated; later
			// taps resume.
			if (!mIsInitialized) {
				mIsInitialized = true;
				previewRecord(id, "init");
			} else {
				previewRecord(id, "continue");
			}
			break;
		case R.id.dub_play:
			playvideo(id);
			break;
		case R.id.shares:

			// The loading view stays up until the upload or submit finishes or the mix fails.
			showloading("");
			toastShow("请稍候");
			mixAudioVedio();
			break;

		default:
			break;
		}
	}

	private void previewRecord(int playId, String action) {
		// init runs only when an audio path is known; it registers this activity as the surface
		// callback so that players are built once the surface exists. continue and pause toggle
		// the players, the play button and the surface alpha between 1.0 and 0.7, and any other
		// action does nothing.
		if (action.equals("init") && Tools.isNotEmpty(audioStreamingURL)) {

			// MediaPlayer 声音
			surfaceView = (SurfaceView) findViewById(R.id.preview_video);
			surfaceView.setVisibility(View.VISIBLE);
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(this);
			// Needed on older Android versions for MediaPlayer to draw on the surface; newer
			// versions set it automatically.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		} else if (action.equals("continue")) {
			// 开始播放音频
			mPlayImageBtn.setVisibility(View.GONE);
			mIsPlaying = true;
			surfaceView.setAlpha(1.0f);
			if (audioMediaPlayer != null)
				audioMediaPlayer.start();
			if (videoMediaPlayer != null)
				videoMediaPlayer.start();

		} else if (action.equals("pause")) {
			// 停止播放音频
			mPlayImageBtn.setVisibility(View.VISIBLE);
			mIsPlaying = false;
			surfaceView.setAlpha(0.7f);
			if (audioMediaPlayer != null)
				audioMediaPlayer.pause();
			if (videoMediaPlayer != null)
				videoMediaPlayer.pause();

		}
	}

	/**
	 * Asks the server to play the dub on the user's device: mode im is sent unless marker is 2, id
	 * is left out only for -1, and reference is banner with banner_id when that is 0 or more,
	 * otherwise push. A success toast depends on the connection flag, and a failure clears that
	 * flag.
	 */
	private void playvideo(final int sid) {
		CustomAsyncTask task = new CustomAsyncTask(this, new IAsyncTask() {
			@Override
			public void onRecieveData(Activity fromActivity, ResponseResult result) {
				if (result.isSuccess()) {
					if (LeConfig.isDeviceConnect) {
						toastShow("已推送到设备播放!");
					} else {
						toastShow("未连接到设备，请检查设备联网情况！");
					}

				} else {
					LeConfig.isDeviceConnect = false;
					toastShow("设备不在线");
				}

			}

			@Override
			public ResponseResult doInbackground(final Activity activity) {
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("sno", mGlobalLeUser.sno);
				param_.put("act", "play");
				param_.put("op", "dub");
				if (LeConfig.marker != 2) {
					param_.put("mode", "im");
				}
				if (sid != -1) {
					param_.put("id", String.valueOf(sid));
				}
				param_.put("key", "YOUR_API_KEY");
				if (banner_id >= 0) {
					param_.put("reference", "banner");
					param_.put("banner_id", banner_id);
				} else {
					param_.put("reference", "push");
				}
				param_.put("ptype", String.valueOf(LeConfig.PlayMode));
				return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/device/op", param_, "GET");
			}
		});
		task.execute();
	}

	// ============================= Sufacehodler 回调事件 ===================================
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// prepare blocks, so the players are built in doInBackground, with the loading view shown
		// from onPreExecute until onPostExecute.
		new AsyncTask<Void, Void, Void>() {

			protected void onPreExecute() {
				mPlayImageBtn.setVisibility(View.GONE);

				showloading("");
				// Players left from an earlier surface are released before new ones are made, so
				// only one pair exists at a time.
				if (videoMediaPlayer != null) { // 释放上次视频相关的媒体资源
					videoMediaPlayer.release();
					videoMediaPlayer = null;
				}
				if (audioMediaPlayer != null) { // 释放上次音频相关的媒体资源
					audioMediaPlayer.release();
					audioMediaPlayer = null;
				}

			}

			@Override
			protected Void doInBackground(Void... params) {
				try {

					// The video player is bound to this surface's holder before its source is set
					// and prepared.
					videoMediaPlayer = new MediaPlayer();
					videoMediaPlayer.setDisplay(surfaceHolder);
					videoMediaPlayer.setDataSource(videoStreamingURL);
					videoMediaPlayer.prepare();// 准备播放视频

					audioMediaPlayer = new MediaPlayer();
					audioMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
					audioMediaPlayer.setDataSource(audioStreamingURL);
					audioMediaPlayer.prepare();

				} catch (Exception ex) {
					ex.printStackTrace();
					// Players that failed to prepare are released, so none is played.
					if (videoMediaPlayer != null) {
						videoMediaPlayer.release();
						videoMediaPlayer = null;
					}
					if (audioMediaPlayer != null) {
						audioMediaPlayer.release();
						audioMediaPlayer = null;
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				dismissLoading();
				mIsPlaying = true;
				mPlayImageBtn.setVisibility(View.GONE);
				// The duration is in milliseconds, so 95300 ms becomes 95 seconds for both the
				// label and the seek bar max.
				if (reslen > 0) {
					if (videoMediaPlayer != null) {
						int seconds = videoMediaPlayer.getDuration() / 1000;
						end.setText("/" + DateUtils.getTime(seconds));
						pBar.setMax(seconds);
					}
				}
				// Playback and the progress thread start only when both players prepared; if
				// either failed, the catch block released both, and nothing plays.
				if (videoMediaPlayer != null && audioMediaPlayer != null) {
					//开启线程，返回播放进度
					new Thread(new UIUpdateThread()).start();

					// On a recreated surface the players seek to the positions kept in onPause and
					// are then paused, so the user resumes with a tap.
					if (mIsFirstTime) {
						videoMediaPlayer.start();
						audioMediaPlayer.start();
						mIsFirstTime = false;
					} else {
						videoMediaPlayer.start();
						videoMediaPlayer.seekTo(mVideoPosition);
						audioMediaPlayer.start();
						audioMediaPlayer.seekTo(mAudioPosition);

						// 恢复到保存的位置后暂停
						previewRecord(id, "pause");
					}

				}
			}
		}.execute();

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The players are only stopped here; releasing them is left to onPause and to the next
		// onPreExecute.
		if (videoMediaPlayer != null) {
			videoMediaPlayer.stop();
		}
		if (audioMediaPlayer != null) {
			audioMediaPlayer.stop();
		}
	}

	/**
	 * Polls the video player's position every 500 ms while it plays and hands it to mHandler.
	 */
	class UIUpdateThread implements Runnable {
		long time = 500;

		@Override
		public void run() {
			// The loop ends once videoMediaPlayer is null, which happens either in onPause or on
			// interrupt, or once the player read here has been released. The field is read once
			// a pass, as onPause may release and null it at any time.
			MediaPlayer player;
			while ((player = videoMediaPlayer) != null) {
				try {
					if (!mIsPause) {
						// The thread sleeps only after a report, so a paused player is checked
						// again without a wait.
						if (player.isPlaying()) {
							mPlayedTime = player.getCurrentPosition();
							mHandler.sendEmptyMessage(5);
							Thread.sleep(time);
						}
					}
				} catch (InterruptedException e) {
					videoMediaPlayer = null;
					e.printStackTrace();
				} catch (IllegalStateException e) {
					break;
				}
			}
		}
	}

	/**
	 * Together with RECORD_PREFIX, builds the fallback audio file name in initView.
	 */
	static final String EXTENSION = ".mp3";
	private static final String RECORD_PREFIX = "record_";
}
