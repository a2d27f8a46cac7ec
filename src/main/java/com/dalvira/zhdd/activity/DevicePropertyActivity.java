/*
 * Shows the state of one playback device and sends it commands over one of two transports, chosen
 * by LeConfig.marker. With marker 2 the JSON commands go through SocketThreadManager with code
 * 202; any other value uses the IM helper with code "app". Power-off, factory reset, volume and
 * timed shutdown go over HTTP to device/op instead. Replies come back through onDataReceived,
 * onPlayMedia, onConnectionChanged and two broadcasts, and they fill the battery, storage, title
 * and cover views. The global LeConfig.isDeviceConnect is set and cleared by these callbacks and
 * gates every command. Listeners are attached in onCreate and removed in onDestroy, the receiver
 * lives from onResume to onPause, and a 15-second watchdog marks the device offline when
 * machineinfo replies stop.
 */
package com.dalvira.zhdd.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.enums.MediaType;
import com.dalvira.zhdd.enums.PlayState;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.CarlaClassicVo;
import com.dalvira.zhdd.model.CartoonVo;
import com.dalvira.zhdd.model.LeMachine;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.model.SocketMachineInfo;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.service.CountDownService;
import com.dalvira.zhdd.socket.DeviceStateListener;
import com.dalvira.zhdd.socket.SocketThreadManager;
import com.dalvira.zhdd.util.BlurTransformation;
import com.dalvira.zhdd.util.CommonUtil;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ImHelper;
import com.dalvira.zhdd.util.ImHelper.OnIMCallbackListener;
import com.dalvira.zhdd.util.LeConfig;
import com.dalvira.zhdd.util.LePreference;
import com.dalvira.zhdd.util.LeXiaoXiaoBanLog;
import com.dalvira.zhdd.util.OnDataReceivedListener;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.ServiceUtils;
import com.dalvira.zhdd.util.Tools;
import com.dalvira.zhdd.view.BatteryIndicator;
import com.dalvira.zhdd.view.HSeekBar;
import com.dalvira.zhdd.view.MusicPlayView;
import com.dalvira.zhdd.view.StorageIndicator;
import com.dalvira.zhdd.view.scrollview.ObservableScrollView;
import com.dalvira.zhdd.view.scrollview.OnScrollChangedCallback;
import com.dalvira.zhdd.widget.CustomCommonDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso.LoadedFrom;
import com.squareup.picasso.Target;
import com.tencent.TIMConnListener;
import com.tencent.TIMManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.util.async.Async;

/**
 * The activity itself implements the seek-bar, click, scroll, device-state, data and IM callbacks.
 * So this one instance is what gets registered with SocketThreadManager or ImHelper in onCreate,
 * and onDestroy must remove it from the same one.
 */
@SuppressLint("HandlerLeak")
public class DevicePropertyActivity extends BaseActivity implements
		OnSeekBarChangeListener, OnClickListener, OnScrollChangedCallback,
		DeviceStateListener, OnDataReceivedListener, OnIMCallbackListener {

	private static final String TAG = DevicePropertyActivity.class
			.getSimpleName();

	/**
	 * Passed as the key parameter on the HTTP requests below that build their own parameter map,
	 * except the album lookup, and into HttpUtils.operateDevice.
	 */
	private static final String API_KEY = "YOUR_API_KEY";

	@InjectView(id = R.id.head)
	private RelativeLayout head;

	@InjectView(id = R.id.scrollview)
	private ObservableScrollView mScrollView;

	@InjectView(id = R.id.battery_indicator)
	private BatteryIndicator mBatteryIndicator;

	@InjectView(id = R.id.storage_indicator)
	private StorageIndicator mStorageIndicator;

	@InjectView(id = R.id.macIdTextView)
	private TextView mMacIdTextView;

	@InjectView(id = R.id.layout_media_play_view)
	private MusicPlayView mPlayView;

	@InjectView(click = true, id = R.id.prebtn)
	private ImageButton prebtn;

	@InjectView(click = true, id = R.id.nextbtn)
	private ImageButton nextbtn;

	@InjectView(click = true, id = R.id.rewindbtn)
	private ImageButton rewindbtn;

	@InjectView(click = true, id = R.id.forward)
	private ImageButton forward;

	@InjectView(click = true, id = R.id.play)
	private ImageButton play;

	@InjectView(id = R.id.currentVersionTextView)
	private TextView mVersionTextView;

	@InjectView(id = R.id.powerTextView)
	private TextView mPowerTextView;

	@InjectView(id = R.id.validUntilToTextView)
	private TextView mValidUntilToTextView;

	@InjectView(click = true, id = R.id.shutdownRelativeLayout)
	private View shutdownRelativeLayout;

	@InjectView(click = true, id = R.id.activatioinStateRelativeLayout)
	private View activatioinStateRelativeLayout;

	@InjectView(id = R.id.upgradeDeviceRelativeLayout)
	private RelativeLayout mUpgradeDeviceRelativeLayout;

	@InjectView(id = R.id.recoveryRelativeLayout)
	private RelativeLayout mRecoveryRelativeLayout;

	@InjectView(id = R.id.bindOtherDeviceRelativeLayout)
	private RelativeLayout mBindOtherDeviceRelativeLayout;

	@InjectView(click = true, id = R.id.vol_down)
	private View vol_down;

	@InjectView(click = true, id = R.id.vol_up)
	private View vol_up;

	@InjectView(id = R.id.tv_title)
	private TextView tv_title;

	@InjectView(id = R.id.shutdownTxt)
	private TextView mShutDownTxt;

	@InjectView(id = R.id.activationStateTextView)
	private TextView mActivationStateTextView;

	@InjectView(click = true, id = R.id.back)
	private View back;

	@InjectView(id = R.id.storageTextView)
	private TextView storageTextView;

	@InjectView(click = true, id = R.id.playmode)
	private ImageView imgPlayMode;

	@InjectView(id = R.id.img_headbg)
	private ImageView img_headbg;

	@InjectView(id = R.id.playbackryl)
	private RelativeLayout playbackryl;

	@InjectView(id = R.id.countDownView)
	private HSeekBar mCountDownView;

	@InjectView(click = true, id = R.id.volume_seek)
	private SeekBar volume_seek;

	@InjectView(click = true, id = R.id.connect2WifiLayout)
	private RelativeLayout mConnectWifiLayout;

	@InjectView(click = true, id = R.id.breath_light_layout)
	private RelativeLayout mBreathLightLayout;

	@InjectView(id = R.id.switch_notification_textview)
	private TextView mSwitchNotificationTextView;

	/**
	 * Last seconds-left value taken from a countdown broadcast by updateGUI; it stays 0 until such
	 * a broadcast carries extras.
	 */
	private long mRemainningSeconds = 0;
	/**
	 * Watchdog restarted after each IM machineinfo request and cancelled when a machineinfo reply
	 * arrives; null while not running.
	 */
	private CountDownTimer mCountDownTimer;
	/**
	 * Drawable ids for the three play modes, indexed by mCurrentPlayMode.
	 */
	private int[] playMode;
	/**
	 * Index 0..2 into playMode; the mode number sent to the device and stored under playmode is
	 * this index plus one, so index 2 is mode 3.
	 */
	private int mCurrentPlayMode = 2;
	/**
	 * Episode number from the last orderid field; when above 0 it is appended to the album or
	 * story name in the title.
	 */
	private int mSort;
	/**
	 * Title that onScroll puts back when the header has not faded in, so every title change also
	 * writes it here or scrolling would revert the title.
	 */
	private String strTitle;
	private TranslateAnimation mSlideUpAnimation;
	private ImageView imageCover;
	private Animation mBottomUpAnimation;
	private LeMachine mLeBaby;
	private TextView wifiStateTv;
	private LeUser mLeUser;
	private BroadcastReceiver mReceiver = null;
	/**
	 * Parent and video ids of the item whose title and cover were last loaded; zeroed on each
	 * disconnect so the next play event with a type field reloads both.
	 */
	private int lastParentid;
	private int lastVideoId;
	private final boolean mIsDeviceOnline = false;

	private ImHelper mImHelper;
	/**
	 * Ids the device reports for the current item in onPlayMedia; a -1 in either one changes how
	 * the title and the play-mode button are handled there.
	 */
	private int VideoId;
	private int Parentid;
	/**
	 * Last state reported by onPlayMedia; the play button, the play-mode button and onResume
	 * branch on it.
	 */
	private PlayState mPlayState = PlayState.None;
	private MediaType mMediaType = MediaType.None;
	/**
	 * Times of the last accepted and the latest release of the countdown bar, compared against
	 * TIME_GAP; current_timestamp is also saved as custom_close_at when the shutdown request
	 * succeeds.
	 */
	private long last_timestamp;
	private long current_timestamp;

	// Marks the device as disconnected if no machine info arrives within 15 seconds
	private void startCountdownTimer() {
		// 15 000 ms total with 1 000 ms ticks, and only onFinish acts. imageCover is assigned in
		// initView during onResume, which runs before this timer can first finish.
		mCountDownTimer = new CountDownTimer(15000, 1000) {

			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				// Clearing the global flag makes the command handlers skip sending until a login,
				// heartbeat, connect or machineinfo message sets it again.
				LeConfig.isDeviceConnect = false;
				if (mPlayView != null && mPlayView.isPlay()) {
					mPlayView.pause();
				}
				wifiStateTv.setText("\u8bbe\u5907\u672a\u8fde\u63a5");
				mPowerTextView.setText("--%");
				storageTextView.setText("N/A");
				strTitle = "\u8bbe\u5907\u672a\u8fde\u63a5";
				tv_title.setText("\u8bbe\u5907\u672a\u8fde\u63a5");
				// Zeroing these makes the next play event that has a type field count as a new
				// item, so its title and cover are loaded again.
				lastParentid = 0;
				lastVideoId = 0;
				imageCover
						.setImageResource(R.drawable.device_property_defaultcover);
				playbackryl
						.setBackgroundResource(R.drawable.device_property_defaultcoverbig);
			}
		}.start();
	}

	/**
	 * Does nothing when no timer exists, and nulling the field lets start and stop calls be paired
	 * in any order.
	 */
	private void stopCountdownTimer() {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_property_layout);
		hideTitleView();
		// marker 2 selects the socket transport, where commands carry the numeric code 202; any
		// other value selects the IM helper, where they carry the string code app.
		if (LeConfig.marker == 2) {
			// The listeners are registered before the first send so that the machineinfo reply
			// reaches onDataReceived.
			SocketThreadManager.getInstance().setDataReceivedListener(this);
			SocketThreadManager.getInstance().setDeviceStateListener(this);
			try {
				JSONObject dataJson = new JSONObject();
				dataJson.put("code", 202);
				dataJson.put("act", "machineinfo");
				SocketThreadManager.getInstance().send(dataJson.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The connect request goes out half a second after the machineinfo request, posted on
			// mHandler2.
			mHandler2.postDelayed(new Runnable() {

				@Override
				public void run() {
					SocketThreadManager.getInstance().requestConnectDevice();
				}
			}, 500);
		} else {
			mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
			// Without a logged-in helper no listener is registered here, and neither the watchdog
			// nor the 15-second poll starts.
			if (mImHelper != null && mImHelper.isLogin()) {
				mImHelper.setOnDataReceivedListener(this);
				mImHelper.setDeviceStateListener(this);
				try {
					JSONObject dataJson = new JSONObject();
					dataJson.put("code", "app");
					dataJson.put("act", "machineinfo");
					mImHelper.send(dataJson.toString());
					// Restarting the watchdog after each send gives the reply 15 seconds to
					// arrive; the machineinfo branch of onDataReceived cancels it.
					stopCountdownTimer();
					startCountdownTimer();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Starts the repeating poll in runnable, which reposts itself every 15 seconds
				// until onDestroy clears mHandler.
				mHandler.postDelayed(runnable, 15000);
			}
		}

		// wifiStateTv is looked up here rather than injected. The watchdog started above only
		// reads it when it finishes, which is after this assignment.
		wifiStateTv = (TextView) findViewById(R.id.wifiStateTv);
		// The starting labels follow the global connection flag as it stands now; later events
		// overwrite them.
		if (LeConfig.isDeviceConnect) {
			wifiStateTv.setText("\u8bbe\u5907\u5df2\u8fde\u63a5");
			tv_title.setText("\u5f53\u524d\u6682\u65e0\u64ad\u653e");
			strTitle = "\u5f53\u524d\u6682\u65e0\u64ad\u653e";
		} else {
			wifiStateTv.setText("\u8bbe\u5907\u672a\u8fde\u63a5");
			tv_title.setText("\u8bbe\u5907\u672a\u8fde\u63a5");
			strTitle = "\u8bbe\u5907\u672a\u8fde\u63a5";
		}
		mScrollView.setOnScrollChangedCallback(this);

		// The order matches the mode index: entries 0, 1 and 2 are modes 1, 2 and 3.
		playMode = new int[] { R.drawable.single_song_mode,
				R.drawable.single_song_repeat_mode,
				R.drawable.sequence_song_mode };

		mBottomUpAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_up);
		mBottomUpAnimation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation arg0) {
				
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				
			}
		});

		// A stored mode of 1..3 maps to index 0..2, and a stored 0 or below is clamped to index 0.
		// The default 3 gives index 2.
		LeConfig.PlayMode = LePreference.getInstance().getInt("playmode", 3);
		mCurrentPlayMode = LeConfig.PlayMode - 1;
		if (mCurrentPlayMode < 0) {
			mCurrentPlayMode = 0;
		}

		// lastPlayMode holds the mode the device is taken to have; resuming playback sends a mode
		// only when LeConfig.PlayMode differs from it.
		lastPlayMode = LeConfig.PlayMode;
		// strTitle takes whichever label was just set above, connected or not.
		strTitle = tv_title.getText().toString().trim();
		imgPlayMode.setBackgroundResource(playMode[mCurrentPlayMode]);

		LeConfig.isInternetAvailable = Tools.isNetworkAvailable(this);

		volume_seek.setMax(100);
		volume_seek.setOnSeekBarChangeListener(this);
		// The stored device volume is scaled by 6 onto the 0..100 bar; the default 8 gives
		// progress 48.
		int volume = LePreference.getInstance().getInt("devicevolume", 8);
		volume_seek.setProgress(volume * 6);

		// This replaces any click listener the injection attached, so clicks on this row open the
		// confirmation dialog instead of going to onClick.
		shutdownRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomCommonDialog.Builder cdb = new CustomCommonDialog.Builder(
						DevicePropertyActivity.this)
						.setMessage("\u786e\u5b9a\u8981\u5173\u95ed\u667a\u6167\u642d\u6863\u8bbe\u5907\uff1f")
						.setNegativeButton("\u53d6\u6d88",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setPositiveButton("\u786e\u5b9a",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The connection flag is checked again at confirm time
										// because it can change while the dialog is open.
										if (!LeConfig.isDeviceConnect) {
											dialog.dismiss();
											CommonUtil.showToask(
													DevicePropertyActivity.this,
													"\u8bbe\u5907\u4e0d\u5728\u7ebf");
										} else {
											turnPowerOff();
											dialog.dismiss();
										}
									}
								});
				// Show is skipped while the activity is finishing, so no dialog window is added to
				// an activity that is being torn down.
				if (!isFinishing()) {
					cdb.create().show();
				}
			}
		});

		// Puts a blurred copy of the default cover behind the player until showBackgroundImg loads
		// a real cover.
		Picasso.with(this).load(R.drawable.device_property_defaultcoverbig)
				.transform(new BlurTransformation(20))
				.into(new Target() {

					@Override
					public void onBitmapLoaded(Bitmap bitmap,
							LoadedFrom arg1) {
						playbackryl.setBackgroundDrawable(new BitmapDrawable(
								bitmap));

					}

					@Override
					public void onBitmapFailed(Drawable arg0) {

					}

					@Override
					public void onPrepareLoad(Drawable arg0) {

					}
				});

		handleCountDownLogic();

		// Only the IM transport gets this TIM connection listener; both transports also report
		// through onConnectionChanged.
		if (LeConfig.marker != 2) {
			TIMManager.getInstance().setConnectionListener(
					new TIMConnListener() {

						@Override
						public void onWifiNeedAuth(String arg0) {

						}

						@Override
						public void onDisconnected(int arg0, String arg1) {
							LeConfig.isDeviceConnect = false;
							if (mPlayView.isPlay()) {
								mPlayView.pause();
							}
							wifiStateTv.setText("\u8bbe\u5907\u672a\u8fde\u63a5");
							tv_title.setText("\u8bbe\u5907\u672a\u8fde\u63a5");
							strTitle = "\u8bbe\u5907\u672a\u8fde\u63a5";
							mPowerTextView.setText("--%");
							storageTextView.setText("N/A");
							lastParentid = 0;
							lastVideoId = 0;
							imageCover
									.setImageResource(R.drawable.device_property_defaultcover);
							playbackryl
									.setBackgroundResource(R.drawable.device_property_defaultcoverbig);
						}

						@Override
						public void onConnected() {
							// On reconnection the IM path asks for machineinfo again and restarts
							// the watchdog, the same pair of steps as in onCreate.
							if (mImHelper != null && mImHelper.isLogin()) {
								try {
									JSONObject dataJson = new JSONObject();
									dataJson.put("code", "app");
									dataJson.put("act", "machineinfo");
									mImHelper.send(dataJson.toString());
									stopCountdownTimer();
									startCountdownTimer();
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

						}
					});
		}
	}

	/**
	 * Clears the saved shutdown countdown once its interval has passed, then wires the bar that
	 * schedules a new one. With nothing stored, both values default to 0, so now minus 0 is at
	 * least 0 and the bar resets. Example: close_at T with interval 1 800 000 ms; at T + 600 000
	 * the difference is below the interval, so the saved minutes stay.
	 */
	private void handleCountDownLogic() {
		long custom_close_at = LePreference.getInstance().getLong("custom_close_at", 0);
		long custom_interval = LePreference.getInstance().getLong("custom_close_interval", 0);
		if (System.currentTimeMillis() - custom_close_at >= custom_interval) {
			// The reset is persisted through saveVariable so that initView, which reads TimeLeft
			// back, also shows 0.
			mTimeCount = 0;
			saveVariable();
			mCountDownView.setProgress(mTimeCount);
			LePreference.getInstance().delete("custom_close_at");
			LePreference.getInstance().delete("custom_close_interval");
		}
		
		mCountDownView.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// When the device is offline, or the release comes too soon after the last one,
				// the bar snaps back to mTimeCount, the last value the device accepted.
				if (!LeConfig.isDeviceConnect) {
					CommonUtil.showToask(DevicePropertyActivity.this,
							"\u8bbe\u5907\u4e0d\u5728\u7ebf");
					mCountDownView.setProgress(mTimeCount);
				} else {
					current_timestamp = System.currentTimeMillis();
					// Example: releases at 10 000 ms and 11 500 ms differ by 1 500, below the 3
					// 000 ms gap, so the second one is undone. last_timestamp moves only on a
					// release that is accepted.
					if (current_timestamp - last_timestamp > TIME_GAP) {
						last_timestamp = current_timestamp;
						// Bar progress is in minutes: progress 30 becomes 30 * 60 * 1000 = 1 800
						// 000 ms.
						requestDeviceShutdown(seekBar.getProgress() * 60 * 1000);
					} else {
						mCountDownView.setProgress(mTimeCount);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromUser) {

			}
		});
	}

	/**
	 * Persists mTimeCount in the TimeLeft preferences file. commit writes synchronously on the
	 * calling thread, which includes onPause.
	 */
	private void saveVariable() {
		SharedPreferences prefs = this.getSharedPreferences(
				"TimeLeft", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("timeleft", mTimeCount);
		editor.commit();
	}

	/**
	 * Counterpart of saveVariable; it yields 0 when nothing has been saved.
	 */
	private void getVariable() {
		SharedPreferences prefs = this.getSharedPreferences(
				"TimeLeft", MODE_PRIVATE);
		mTimeCount = prefs.getInt("timeleft", 0);
	}

	/**
	 * Fills the property rows from a machine JSON reply. An empty string keeps the previous
	 * mLeBaby. If mLeBaby is still null, the method takes the not-connected branch, which reads
	 * volume from mLeUser, so mLeUser must be set by then.
	 */
	private void parseJson(String jsonData) {
		if (Tools.isNotEmpty(jsonData)) {
			mLeBaby = JsonSerializer.getInstance().deserialize(jsonData,
					LeMachine.class);
		}
		mMacIdTextView.setText(LeConfig.MAC_ID);
		if (mLeBaby != null) {

			if (Tools.isNotEmpty(mLeBaby.version)) {
				mVersionTextView.setText("\u5f53\u524d\u7248\u672c: " + mLeBaby.version);
			} else {
				mVersionTextView.setText("N/A");
			}

			// Battery figures are written only while connected; otherwise the --% placeholder set
			// by the reset paths stays.
			if (LeConfig.isDeviceConnect) {
				mPowerTextView.setText(String.valueOf(mLeBaby.power) + "%");
				mBatteryIndicator.updateBattery(mLeBaby.power / 100.0f);
			}
			// The device volume times 6 sets the bar, so 10 gives 60. The raw value is cached
			// under devicevolume for onCreate.
			volume_seek.setProgress(mLeBaby.volume * 6);
			LePreference.getInstance().save("devicevolume",
					mLeBaby.volume);
		} else {
			toastShow("\u8bbe\u5907\u4e0d\u5728\u7ebf");
			LeConfig.isDeviceConnect = false;
			wifiStateTv.setText("\u8bbe\u5907\u672a\u8fde\u63a5");
			mPowerTextView.setText("--%");
			storageTextView.setText("N/A");
			tv_title.setText("\u8bbe\u5907\u672a\u8fde\u63a5");
			strTitle = "\u8bbe\u5907\u672a\u8fde\u63a5";
			lastParentid = 0;
			lastVideoId = 0;
			imageCover
					.setImageResource(R.drawable.device_property_defaultcover);
			playbackryl
					.setBackgroundResource(R.drawable.device_property_defaultcoverbig);
			volume_seek.setProgress(mLeUser.machine.volume * 6);
			LePreference.getInstance().save("devicevolume",
					mLeUser.machine.volume);
		}

		// The activation row is set to the activated style here on every call, while initView
		// chooses its text from LeConfig.isDeviceActivated.
		mActivationStateTextView.setTextColor(getResources().getColor(
				R.color.activated_font_color));
		mActivationStateTextView.setText("\u5df2\u6fc0\u6d3b");

		mValidUntilToTextView = (TextView) this
				.findViewById(R.id.validUntilToTextView);

		if (mLeBaby != null && Tools.isNotNullStr(mLeBaby.activate)) {
			mValidUntilToTextView.setText("\u6709\u6548\u671f\u81f3" + mLeBaby.activate.expired_at);
		}

		if (mLeBaby != null && LeConfig.isDeviceConnect) {
			// Free space is total minus used. A total of 0 skips the gauge, which takes free and
			// total as its arguments.
			long usedSize = Long.valueOf(mLeBaby.usesize);
			long totalSize = Long.valueOf(mLeBaby.discsize);
			if (totalSize != 0) {
				mStorageIndicator.convert2Angle(totalSize - usedSize, totalSize);
			}
			// formatFileSize takes bytes, so the socket path scales sizes by 1024 and the IM path
			// by 1024 * 1024. Example: on the IM path a discsize of 8 192 becomes 8 589 934 592
			// bytes.
			if (LeConfig.marker == 2) {
				storageTextView
						.setText(Formatter
								.formatFileSize(this,
										(totalSize - usedSize) * 1024).trim()
								+ "/"
								+ Formatter.formatFileSize(this,
										(totalSize * 1024)).trim());
			} else {
				storageTextView.setText(Formatter.formatFileSize(this,
						(totalSize - usedSize) * 1024 * 1024).trim()
						+ "/"
						+ Formatter.formatFileSize(this, (totalSize * 1024 * 1024)).trim());
			}
		}
	}

	/**
	 * Fetches the machine record over HTTP on the Bolts background executor and passes its data to
	 * parseJson on the UI thread. onSuccess skips the continuation if call threw, and an
	 * unsuccessful result is ignored, so the screen is left as it was in both cases.
	 */
	private void getMachineDetails() {
		Task.call(new Callable<ResponseResult>() {
			public ResponseResult call() throws Exception {
				// Falls back to the user restored by Tools when onResume found none in the app.
				if (mLeUser == null) {
					mLeUser = Tools.restoreLeUser();
				}
				String sno = mLeUser.sno;
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("sno", sno);
				param_.put("key", API_KEY);
				return HttpUtils.startRequest(HttpUtils.API_URL
						+ "/api/2.0/member/machine/" + LeConfig.MAC_ID,
						param_, "GET");
			}
		}, Task.BACKGROUND_EXECUTOR).onSuccess(
				new Continuation<ResponseResult, Object>() {
					public Void then(Task<ResponseResult> task)
							throws Exception {
						if (task.getResult().isSuccess()) {
							parseJson(task.getResult().data);
						}
						return null;
					}
				}, Task.UI_THREAD_EXECUTOR);
	}

	/**
	 * Both buttons only dismiss the dialog. The title appends mLeBaby.version to a fixed prefix.
	 */
	private void versionAlert(String message) {
		CustomCommonDialog.Builder cdb = new CustomCommonDialog.Builder(DevicePropertyActivity.this)
				.setTitle("\u60a8\u5f53\u524d\u7684\u7248\u672c\u53f7:" + mLeBaby.version)
				.setMessage(message)
				.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		if (!isFinishing()) {
			cdb.create().show();
		}
	}

	/**
	 * Runs on every onResume. It sets the activation row, restores the saved countdown minutes
	 * onto their bar and attaches the upgrade, factory-reset and rebind listeners. Setting a
	 * listener again replaces the old one rather than adding another.
	 */
	private void initView() {
		// imageCover lives inside the play view; the disconnect handlers and showBackgroundImg
		// depend on this lookup.
		imageCover = (ImageView) mPlayView.findViewById(R.id.avatar);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (LeConfig.isDeviceActivated) {
			mActivationStateTextView.setTextColor(getResources().getColor(
					R.color.activated_font_color));
			mActivationStateTextView.setText("\u5df2\u6fc0\u6d3b");
			activatioinStateRelativeLayout.setClickable(false);
		} else {
			mActivationStateTextView.setTextColor(getResources().getColor(
					R.color.red));
			mActivationStateTextView.setText("\u672a\u6fc0\u6d3b");
			activatioinStateRelativeLayout.setClickable(true);
		}
		if (ServiceUtils.isMyServiceRunning(this, CountDownService.class)) {
			mCountDownView.invalidate();
		}
		mCountDownView.getHintDelegate().setPopupStyle(0);
		// mTimeCount is read back from TimeLeft before the bar shows it.
		getVariable();
		mCountDownView.setProgress(mTimeCount);
		mUpgradeDeviceRelativeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new CustomAsyncTask(DevicePropertyActivity.this,
						new IAsyncTask() {
							@Override
							public void onRecieveData(Activity activity,
									ResponseResult result) {
								if (result.isSuccess()) {
									String alertMessage = "";
									if (mLeBaby == null || Tools.isEmpty(mLeBaby.version)) {
										versionAlert("\u6700\u65b0\u8bbe\u5907\u7248\u672c\u53f7:Xiaoxiaoban-V"
												+ result.data);
									} else {
										// Version strings become integers by dropping characters:
										// the latest drops whitespace and dots, the current drops
										// all non-digits. Example: latest 1.2.3 gives 123 and
										// current V1.2.4 gives 124; 123 > 124 is false, so the
										// up-to-date message is shown.
										int newestVersion = Tools
												.strToInt(result.data.replaceAll(
														"[\\s.]", ""));
										int currentVersion = Tools
												.strToInt(mLeBaby.version
														.replaceAll("\\D+", ""));
										if (newestVersion > currentVersion) {
											alertMessage = "\u6700\u65b0\u8bbe\u5907\u7248\u672c\u53f7:Xiaoxiaoban-V"
													+ result.data + ",\u8bf7\u5728\u8bbe\u5907\u4e0a\u66f4\u65b0";
										} else {
											alertMessage = "\u60a8\u7684\u7248\u672c\u5df2\u7ecf\u662f\u6700\u65b0\u7248\u672c\u5566!";
										}
										versionAlert(alertMessage);
										LeXiaoXiaoBanLog
												.e(TAG,
														"current version :"
																+ currentVersion
																+ "newest version :"
																+ newestVersion);
									}
								}
							}

							@Override
							public ResponseResult doInbackground(
									Activity activity) {
								if (mLeUser == null) {
									mLeUser = Tools.restoreLeUser();
								}
								HashMap<String, Object> param_ = new HashMap<String, Object>();
								param_.put("sno", mLeUser.sno);
								param_.put("key", API_KEY);
								return HttpUtils.startRequest(HttpUtils.API_URL
										+ "/api/2.0/machine/version", param_,
										"GET");
							}
						}).execute();
			}
		});

		// The factory reset asks for confirmation and, like the shutdown row, checks the
		// connection flag again on confirm.
		mRecoveryRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomCommonDialog.Builder cdb = new CustomCommonDialog.Builder(
						DevicePropertyActivity.this)
						.setTitle("\u63d0\u793a")
						.setMessage("\u786e\u5b9a\u8981\u5c06\u8bbe\u5907\u6062\u590d\u51fa\u5382\u8bbe\u7f6e\u5417?")
						.setNegativeButton("\u53d6\u6d88",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setPositiveButton("\u786e\u5b9a",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if (!LeConfig.isDeviceConnect) {
											dialog.dismiss();
											CommonUtil
													.showToask(
															DevicePropertyActivity.this,
															"\u8bbe\u5907\u4e0d\u5728\u7ebf");
										} else {
											recoveryDeviceRequest();
											dialog.dismiss();
										}
									}
								});
				if (!isFinishing()) {
					cdb.create().show();
				}
			}
		});

		// Rebinding opens the Wi-Fi setup screen with fromPage naming this activity.
		mBindOtherDeviceRelativeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DevicePropertyActivity.this,
						ConnectWifiActivity2.class);
				intent.putExtra("fromPage", "DevicePropertyActivity");
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	/**
	 * Checks device status with one HTTP request and returns its outcome. No network, a null reply
	 * or any unrecognized data string gives false, and the offline reply also clears the global
	 * connection flag. Only a reply equal to the success string gives true.
	 */
	private boolean isDeviceOnline() {
		if (LeConfig.isInternetAvailable) {
			if (mLeUser == null) {
				mLeUser = Tools.restoreLeUser();
			}
			HashMap<String, Object> param_ = new HashMap<String, Object>();
			param_.put("sno", mLeUser.sno);
			param_.put("act", "status");
			param_.put("op", "control");
			// mode=im is added on every path except the socket one, as in the other device/op
			// requests.
			if (LeConfig.marker != 2) {
				param_.put("mode", "im");
			}
			param_.put("key", API_KEY);

			ResponseResult r = HttpUtils.startRequest(HttpUtils.API_URL
					+ "/api/2.0/device/op", param_, "GET");
			if (r != null) {
				if (r.data.equals("\u8bbe\u5907\u4e0d\u5728\u7ebf")) {
					LeConfig.isDeviceConnect = false;
					return false;
				} else if (r.data.equals("\u6210\u529f")) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			toastShow("\u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
			return false;
		}
	}

	/**
	 * Sends power off through device/op; onRecieveData shows the same toast whatever the result.
	 */
	private void turnPowerOff() {
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				toastShow("\u6210\u529f");
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {

				if (mLeUser == null) {
					mLeUser = Tools.restoreLeUser();
				}
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("sno", mLeUser.sno);
				param_.put("act", "power");
				param_.put("op", "off");
				if (LeConfig.marker != 2) {
					param_.put("mode", "im");
				}
				param_.put("key", API_KEY);
				return HttpUtils.startRequest(HttpUtils.API_URL
						+ "/api/2.0/device/op", param_, "GET");

			}
		}).execute();
	}

	/**
	 * Sends a factory reset through device/op and shows the server's data text as the toast.
	 */
	private void recoveryDeviceRequest() {
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				toastShow(result.data);
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				if (mLeUser == null) {
					mLeUser = Tools.restoreLeUser();
				}
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("sno", mLeUser.sno);
				param_.put("key", API_KEY);
				param_.put("act", "init");
				param_.put("op", "control");
				if (LeConfig.marker != 2) {
					param_.put("mode", "im");
				}
				return HttpUtils.startRequest(HttpUtils.API_URL
						+ "/api/2.0/device/op", param_, "GET");
			}
		}).execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.device_property_layout, menu);
		return true;
	}

	/**
	 * Minutes of the last accepted shutdown countdown, persisted by saveVariable and shown on
	 * mCountDownView; 0 means no countdown.
	 */
	private int mTimeCount;

	/**
	 * Schedules a shutdown after totalMillis through device/op. On success it records the
	 * countdown locally and restarts CountDownService; on failure it only puts the bar back.
	 */
	private void requestDeviceShutdown(final long totalMillis) {
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				toastShow(result.data);
				if (!result.isSuccess()) {
					mCountDownView.setProgress(mTimeCount);
				} else {
					// Example: 1 800 000 ms / 60 000 = 30 minutes saved. custom_close_at and
					// custom_close_interval let handleCountDownLogic drop the countdown once 1 800
					// 000 ms have passed.
					mTimeCount = (int) (totalMillis / 60000);
					saveVariable();
					LePreference.getInstance().save("custom_close_at",
							current_timestamp);
					LePreference.getInstance().save("custom_close_interval",
							totalMillis);
					// The countdown runs in CountDownService, which broadcasts the seconds left.
					stopService(new Intent(DevicePropertyActivity.this, CountDownService.class));
					// A zero duration stops the service and starts none, and mTimeCount is saved
					// as 0.
					if (totalMillis > 0) {
						startService(new Intent(DevicePropertyActivity.this, CountDownService.class)
								.putExtra(CountDownService.TOTAL_MILLIS, totalMillis));
					}
				}
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				// Integer division gives whole minutes, so 1 800 000 ms gives 30. That number is
				// sent in the request unless it equals -1.
				int closeTime = (int) (totalMillis / 60000);
				if (mLeUser == null) {
					mLeUser = Tools.restoreLeUser();
				}
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("sno", mLeUser.sno);
				param_.put("key", API_KEY);
				param_.put("act", "timingoff");
				param_.put("op", "control");
				if (LeConfig.marker != 2) {
					param_.put("mode", "im");
				}
				if (closeTime != -1) {
					param_.put("seconds", String.valueOf(closeTime));
				}
				return HttpUtils.startRequest(HttpUtils.API_URL
						+ "/api/2.0/device/op", param_, "GET");

			}
		}).execute();
	}

	/**
	 * Stores the seconds left from a countdown broadcast; an intent without extras keeps the old
	 * value.
	 */
	private void updateGUI(Intent intent) {
		Bundle b = intent.getExtras();
		if (b != null) {
			mRemainningSeconds = intent.getLongExtra("remainning_seconds", 0);
		}
	}

	/**
	 * Refreshes the user and machine identity and reloads device details. On the socket path it
	 * also asks for playback status and reconnects. Then it rebuilds the views and registers a
	 * fresh receiver, which onPause unregisters.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		mLeUser = LeXiaoXiaoBanApp.getInstance().getLeUser();
		if (mLeUser != null) {
			// MAC_ID is a global that getMachineDetails and parseJson read; getMachineDetails
			// builds its request URL from it.
			LeConfig.MAC_ID = mLeUser.machine.id;
			LeConfig.PHONE_NUM = mLeUser.id;
			volume_seek.setProgress(mLeUser.machine.volume * 6);
		}
		mMacIdTextView.setText(LeConfig.MAC_ID);
		// This is called before initView, but its result arrives later on the UI thread, so the
		// rows it fills change after this method returns.
		getMachineDetails();
		if (LeConfig.marker == 2) {
			SocketThreadManager.getInstance();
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
			SocketThreadManager.getInstance().requestConnectDevice();
		}

		initView();
		// Handles countdown ticks and device-detail broadcasts. The detail broadcast carries a
		// SocketMachineInfo and updates the same rows as the machineinfo branch of onDataReceived.
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("com.dalvira.zhdd.service.countdown_br".equals(action)) {
					updateGUI(intent);
				} else if ("device.details.update.event".equals(action)) {
					SocketMachineInfo sminfo = (SocketMachineInfo) intent
							.getSerializableExtra("socketmachineinfo");
					if (sminfo != null) {
						mPowerTextView.setText(sminfo.power + "%");
						mBatteryIndicator.updateBattery(sminfo.power / 100.0f);
						mVersionTextView.setText("\u5f53\u524d\u7248\u672c: " + sminfo.version);
						// The storage text changes only when both sizes are non-zero, while the
						// gauge below needs only a non-zero total.
						if (sminfo.usesize != 0 && sminfo.discsize != 0) {
							if (LeConfig.marker == 2) {
								storageTextView.setText(Formatter
										.formatFileSize(
												context,
												(sminfo.discsize - sminfo.usesize) * 1024)
										+ "/"
										+ Formatter.formatFileSize(context,
												sminfo.discsize * 1024));
							} else {
								storageTextView.setText(Formatter
										.formatFileSize(
												context,
												(sminfo.discsize - sminfo.usesize) * 1024 * 1024)
										+ "/"
										+ Formatter.formatFileSize(context,
												sminfo.discsize * 1024 * 1024));
							}
						}
						if (sminfo.discsize != 0) {
							mStorageIndicator.convert2Angle(sminfo.discsize
									- sminfo.usesize, sminfo.discsize);
						}

						// Only charge equal to 1 turns the charge state on; any other value turns
						// it off.
						if (sminfo.charge == 1) {
							mBatteryIndicator.setChargeState(true);
						} else {
							mBatteryIndicator.setChargeState(false);
						}
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dalvira.zhdd.service.countdown_br");
		filter.addAction("device.details.update.event");
		registerReceiver(mReceiver, filter);
		LeXiaoXiaoBanLog.i(TAG, "Registered broacast receiver");

		// The play button icon and the play view follow the last PlayState: None or Stop show the
		// pause icon, and Offline changes the inherited title text.
		if (mPlayState == PlayState.None || mPlayState == PlayState.Stop) {
			play.setImageResource(R.drawable.pause_new_icon);
		}
		if (mPlayState == PlayState.Offline) {
			mTitleText.setText("\u8bbe\u5907\u5df2\u6389\u7ebf");
		}

		if (mPlayState.equals(PlayState.Pause)
				|| mPlayState.equals(PlayState.Stop)) {
			mPlayView.pause();
		} else if (mPlayState.equals(PlayState.Playing)) {
			mPlayView.play();
		}
		mPlayView.setVisibility(View.VISIBLE);
	}

	/**
	 * Unregisters the receiver and saves the countdown minutes; onStop repeats the unregister only
	 * if mReceiver is still set.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		LeXiaoXiaoBanLog.i(TAG, "Unregistered broacast receiver");
		saveVariable();
	}

	/**
	 * The catch absorbs the exception Android throws when it no longer holds the receiver being
	 * unregistered.
	 */
	@Override
	public void onStop() {
		try {
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		} catch (Exception e) {
			// Ignored
		}
		super.onStop();
	}

	/**
	 * mHandler drives the 15-second machineinfo poll; mHandler2 carries only the delayed socket
	 * connect from onCreate.
	 */
	private Handler mHandler = new Handler();
	private Handler mHandler2 = new Handler();

	@Override
	public void onDestroy() {
		// Removing all callbacks stops the poll runnable, which otherwise reposts itself without
		// end.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		// Listener removal follows the same marker test that chose the registration branch in
		// onCreate.
		if (LeConfig.marker == 2) {
			SocketThreadManager.getInstance().removeDataReceivedListener(this);
			SocketThreadManager.getInstance().removeDeviceStateListener(this);
		} else {
			if (mImHelper != null) {
				mImHelper.removeDataReceivedListener(this);
				mImHelper.removeDeviceStateListener(this);
			}
		}
		// The watchdog is cancelled so its onFinish cannot reach views after the activity is
		// destroyed.
		stopCountdownTimer();
		super.onDestroy();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * The volume is sent only when the drag ends, using the bar's raw 0..100 progress.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		setvolume(seekBar.getProgress());
	}

	/**
	 * Sends a volume command through device/op; a value of -1 leaves out the volume parameter. A
	 * failure shows the server's message, while a success shows nothing.
	 */
	private void setvolume(final int volume) {
		CustomAsyncTask cat = new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				if (!result.isSuccess()) {
					toastShow(result.data);
				}
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				if (mLeUser == null) {
					mLeUser = Tools.restoreLeUser();
				}
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("sno", mLeUser.sno);
				param_.put("act", "volume");
				param_.put("op", "control");
				if (LeConfig.marker != 2) {
					param_.put("mode", "im");
				}
				if (volume != -1) {
					param_.put("volume", String.valueOf(volume));
				}
				param_.put("key", API_KEY);

				return HttpUtils.startRequest(HttpUtils.API_URL
						+ "/api/2.0/device/op", param_, "GET");
			}
		});
		cat.setSerialExecutor();
		cat.execute();
	}

	/**
	 * Advances the mode index 0 to 1 to 2 and back to 0. It updates the icon, stores mode number
	 * index + 1 under playmode and shows a toast. It changes only local state; the callers decide
	 * when the device is told.
	 */
	private void switchPlayMode() {
		mCurrentPlayMode++;
		mCurrentPlayMode %= 3;
		imgPlayMode.setBackgroundResource(playMode[mCurrentPlayMode]);
		String notificationTitle = "";
		switch (mCurrentPlayMode) {
		case 0:
			notificationTitle = "\u5355\u66f2\u64ad\u653e";
			break;
		case 1:
			notificationTitle = "\u5355\u66f2\u5faa\u73af";
			break;
		case 2:
			notificationTitle = "\u5217\u8868\u5faa\u73af";
			break;
		default:
			notificationTitle = "\u53d1\u751f\u672a\u77e5\u9519\u8bef";
			break;
		}
		LeConfig.PlayMode = mCurrentPlayMode + 1;
		LePreference.getInstance().save("playmode", LeConfig.PlayMode);
		final Toast toast = Toast.makeText(this, notificationTitle,
				Toast.LENGTH_LONG);
		// The toast is offset from the top by playbackryl's height minus 50 dp converted to
		// pixels.
		toast.setGravity(Gravity.TOP, 0, playbackryl.getHeight()
				- Tools.getPixelByDip(this, 50));
		toast.show();
	}

	/**
	 * Routes the injected clicks. The playback buttons send a ctlvideo JSON command over the
	 * socket with code 202 or over IM with code app. They send nothing when the device flag is
	 * false or the IM helper is not logged in. For previous, the socket path sends previous and
	 * the IM path sends prev.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.prebtn:
			if (LeConfig.marker == 2) {
				if (LeConfig.isDeviceConnect) {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("code", 202);
						jsonObject.put("act", "ctlvideo");
						jsonObject.put("data", "previous");
						SocketThreadManager.getInstance().send(
								jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				if (mImHelper != null && mImHelper.isLogin()
						&& LeConfig.isDeviceConnect) {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("code", "app");
						jsonObject.put("act", "ctlvideo");
						jsonObject.put("data", "prev");
						mImHelper.send(jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case R.id.rewindbtn:
			if (LeConfig.marker == 2) {
				if (LeConfig.isDeviceConnect) {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("code", 202);
						jsonObject.put("act", "ctlvideo");
						jsonObject.put("data", "rewind");
						SocketThreadManager.getInstance().send(
								jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				if (mImHelper != null && mImHelper.isLogin()
						&& LeConfig.isDeviceConnect) {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("code", "app");
						jsonObject.put("act", "ctlvideo");
						jsonObject.put("data", "rewind");
						mImHelper.send(jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		// The branches come in the opposite order to prebtn, with marker != 2 first, and send the
		// same next command on each path.
		case R.id.nextbtn:
			if (LeConfig.marker != 2) {
				if (mImHelper != null && mImHelper.isLogin()
						&& LeConfig.isDeviceConnect) {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("code", "app");
						jsonObject.put("act", "ctlvideo");
						jsonObject.put("data", "next");
						mImHelper.send(jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				if (LeConfig.isDeviceConnect) {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("code", 202);
						jsonObject.put("act", "ctlvideo");
						jsonObject.put("data", "next");
						SocketThreadManager.getInstance().send(
								jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case R.id.forward:
			if (LeConfig.marker == 2) {
				if (LeConfig.isDeviceConnect) {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("code", 202);
						jsonObject.put("act", "ctlvideo");
						jsonObject.put("data", "speed");
						SocketThreadManager.getInstance().send(
								jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				if (mImHelper != null && mImHelper.isLogin()
						&& LeConfig.isDeviceConnect) {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("code", "app");
						jsonObject.put("act", "ctlvideo");
						jsonObject.put("data", "speed");
						mImHelper.send(jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;

		case R.id.play:
			// Play toggles on mPlayState: Playing sends pause and Pause sends resume, while any
			// other state or an offline device does nothing. The icon and play view change at
			// once, without waiting for a reply.
			if (mPlayState == PlayState.Playing && LeConfig.isDeviceConnect) {
				if (LeConfig.marker == 2) {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("code", 202);
						jsonObject.put("act", "ctlvideo");
						jsonObject.put("data", "pause");
						SocketThreadManager.getInstance().send(
								jsonObject.toString());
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
				play.setImageResource(R.drawable.play_new_icon);
				mPlayView.pause();
			} else if (mPlayState == PlayState.Pause && LeConfig.isDeviceConnect) {
				if (LeConfig.marker == 2) {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("code", 202);
						jsonObject.put("act", "ctlvideo");
						jsonObject.put("data", "resume");
						SocketThreadManager.getInstance().send(
								jsonObject.toString());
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
				// Modes picked while paused only changed local state in switchPlayMode, so
				// resuming sends the current mode. lastPlayMode catches up only after a successful
				// reply, so after a failure the next resume sends the mode again.
				if (lastPlayMode != LeConfig.PlayMode) {
					new AsyncTask<Void, Void, ResponseResult>() {
						@Override
						protected void onPostExecute(ResponseResult result) {
							if (result.isSuccess()) {
								lastPlayMode = LeConfig.PlayMode;
							}
						}

						@Override
						protected ResponseResult doInBackground(
								Void... params) {
							// Uses mLeUser as set in onResume or restored by the HTTP helpers, and
							// the VideoId last reported by onPlayMedia.
							return HttpUtils.operateDevice(mLeUser.sno,
									API_KEY, "play", "continue",
									VideoId, -1, -1, -1, LeConfig.PlayMode,
									"cartoon");
						}
					}.execute();
				}
				play.setImageResource(R.drawable.pause_new_icon);
				mPlayView.play();
			} 
			break;
		case R.id.vol_down:
			// The two volume buttons jump to the ends of the bar, 0 and 100, instead of stepping.
			setvolume(0);
			volume_seek.setProgress(0);
			LePreference.getInstance().save("devicevolume", 0);
			break;
		case R.id.vol_up:
			setvolume(100);
			volume_seek.setProgress(100);
			LePreference.getInstance().save("devicevolume", 15);
			break;
		case R.id.connect2WifiLayout:
			// Both branches open the same screen. CLEAR_TOP with SINGLE_TOP reuses an existing
			// instance at the top of the stack instead of adding a new one.
			if (LeConfig.marker == 2) {
				Intent intent = new Intent(this, ConnectWifiActivity2.class);
				intent.putExtra("fromPage", "DevicePropertyActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, ConnectWifiActivity2.class);
				intent.putExtra("fromPage", "DevicePropertyActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.breath_light_layout:
			Intent intent = new Intent(this, BreathLightActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.back:
			finish();
			break;
		case R.id.playmode:
			// The play mode changes only while the device is connected. While paused the change is
			// local until resume; while playing it is sent first and applied locally only on
			// success.
			if (PlayState.Pause.equals(mPlayState) && LeConfig.isDeviceConnect) {
				switchPlayMode();
			} else if (PlayState.Playing.equals(mPlayState)
					&& LeConfig.isDeviceConnect) {
				new AsyncTask<Void, Void, ResponseResult>() {
					@Override
					protected void onPostExecute(ResponseResult result) {
						if (Tools.isNotEmpty(result) && result.isSuccess()) {
							switchPlayMode();
						} else {
							if (Tools.isNotNullStr(result)) {
								toastShow(result.data);
							}
						}
					}

					@Override
					protected ResponseResult doInBackground(Void... params) {
						// The next index wraps past the last mode. Example: index 2 wraps to 0 and
						// mode 1 is sent, which matches what switchPlayMode then sets.
						int targetMode = mCurrentPlayMode + 1;
						if (targetMode >= playMode.length) {
							targetMode = 0;
						}
						return HttpUtils.operateDevice(mLeUser.sno,
								API_KEY, "play", "continue", VideoId,
								-1, -1, -1, targetMode + 1, "cartoon");
					}
				}.execute();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fades the header background with scroll position and shows a fixed header text near the end
	 * of the scroll range. Alpha is top / 500 unless the content is taller than the view, then top
	 * / (content height - view height). Example: content 2 000 px and view 1 200 px give 800; top
	 * 640 yields 0.8, so the fixed text shows at alpha 0.8.
	 */
	@Override
	public void onScroll(int left, int top, int oldLeft, int oldTop) {
		float newAlpha = ((float) top) / 500;
		int height = mScrollView.getHeight();
		int scrollViewMeasuredHeight = mScrollView.getChildAt(0)
				.getMeasuredHeight();
		int dis = scrollViewMeasuredHeight - height;
		if (dis > 0) {
			newAlpha = ((float)top) / dis;
		}
		// Below 0.8, or above 1.0, the item title in strTitle is shown again.
		if (newAlpha >= 0.8 && newAlpha <= 1.0) {
			tv_title.setText("\u8bbe\u5907");
		} else {
			tv_title.setText(strTitle);
		}
		img_headbg.setAlpha(1.0f * newAlpha);
	}

	@Override
	public void onRemoteLogin() {

	}

	/**
	 * Called from the transport's thread, so the view work is posted to the UI thread. A
	 * disconnect runs the usual reset. A connect sets the flag, redraws the cached cover and
	 * replaces only the not-connected title, leaving an item title in place.
	 */
	@Override
	public void onConnectionChanged(final boolean connect) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The null check covers calls that arrive before onCreate has looked up
				// wifiStateTv, since the listeners are registered first.
				if (wifiStateTv != null) {
					if (!connect) {
						LeConfig.isDeviceConnect = false;
						wifiStateTv.setText("\u8bbe\u5907\u672a\u8fde\u63a5");
						mPowerTextView.setText("--%");
						storageTextView.setText("N/A");
						tv_title.setText("\u8bbe\u5907\u672a\u8fde\u63a5");
						strTitle = "\u8bbe\u5907\u672a\u8fde\u63a5";
						lastParentid = 0;
						lastVideoId = 0;
						imageCover
								.setImageResource(R.drawable.device_property_defaultcover);
						playbackryl
								.setBackgroundResource(R.drawable.device_property_defaultcoverbig);
					} else {
						LeConfig.isDeviceConnect = true;
						wifiStateTv.setText("\u8bbe\u5907\u5df2\u8fde\u63a5");
						if (Tools.isNotEmpty(mCoverUrl)) {
							showBackgroundImg(mCoverUrl);
						}
						if (Tools.isNotEmpty(strTitle)
								&& strTitle.contains("\u8bbe\u5907\u672a\u8fde\u63a5")) {
							strTitle = "\u8bbe\u5907\u5df2\u8fde\u63a5";
							tv_title.setText("\u8bbe\u5907\u5df2\u8fde\u63a5");
						}
					}
				}
			}
		});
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
	 * URL of the last cover shown, used to redraw it after a reconnect; empty until a cover is
	 * shown.
	 */
	private String mCoverUrl = "";

	// Shows the cover and a blurred copy of it as the background
	private void showBackgroundImg(String coverUrl) {
		// The sharp cover goes into imageCover for any URL, but the blurred background is loaded
		// only for a non-empty one. mCoverUrl is updated in either case.
		ImageLoader.getInstance().displayImage(coverUrl, imageCover,
				LeXiaoXiaoBanApp.getInstance().getDisplayImageOptions());
		if (Tools.isNotEmpty(coverUrl)) {
			Picasso.with(this).load(coverUrl)
					.transform(new BlurTransformation(20))
					.into(new Target() {

						@Override
						public void onBitmapLoaded(Bitmap bitmap,
								LoadedFrom arg1) {
							playbackryl.setBackgroundDrawable(new BitmapDrawable(
									bitmap));

						}

						@Override
						public void onBitmapFailed(Drawable arg0) {

						}

						@Override
						public void onPrepareLoad(Drawable arg0) {

						}
					});
		}
		mCoverUrl = coverUrl;
	}

	/**
	 * Looks up the story catalog entry for Parentid. It sets the title, with mSort appended when
	 * above 0, re-enables the controls and shows the entry's cover. A failed request or a null
	 * parse changes nothing.
	 */
	private void getDubDetail() {
		new AsyncTask<Void, Void, ResponseResult>() {

			@Override
			protected void onPostExecute(ResponseResult result) {
				if (Tools.isNotEmpty(result) && result.isSuccess()) {

					final CarlaClassicVo ccv = JsonSerializer.getInstance()
							.deserialize(result.data, CarlaClassicVo.class);
					if (ccv != null) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								if (mSort > 0) {
									strTitle = ccv.name + "\u7b2c" + mSort + "\u96c6";
								} else {
									strTitle = ccv.name;
								}

								tv_title.setText(strTitle);
								imgPlayMode.setEnabled(true);
								rewindbtn.setEnabled(true);
								prebtn.setEnabled(true);
								nextbtn.setEnabled(true);
								forward.setEnabled(true);
								showBackgroundImg(ccv.cover);
							}
						});
					}
				}
			}

			@Override
			protected ResponseResult doInBackground(Void... params) {
				// Uses the in-memory user first and falls back to the restored one on this
				// background thread.
				LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
				if (lu == null) {
					lu = Tools.restoreLeUser();
				}
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("sno", lu.sno);
				param_.put("key", API_KEY);
				return HttpUtils.startRequest(HttpUtils.API_URL
						+ "/api/2.0/catalog/story/" + Parentid, param_, "GET");
			}
		}.execute();
	}

	/**
	 * Performs the same lookup for the album catalog through RxJava's Async.start, with the
	 * request running off the UI thread. filter drops null results and those isSuccess rejects,
	 * and the subscriber posts its view changes with runOnUiThread. Unlike the story lookup, it
	 * sends no key and leaves the controls' enabled state alone.
	 */
	private void getAlbumDetail() {
		Async.start(new Func0<ResponseResult>() {

			@Override
			public ResponseResult call() {
				LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
				if (lu == null) {
					lu = Tools.restoreLeUser();
				}
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("sno", lu.sno);
				return HttpUtils.startRequest(HttpUtils.API_URL
						+ "/api/2.0/catalog/album/" + Parentid, param_, "GET");
			}
		}).filter(new Func1<ResponseResult, Boolean>() {

			@Override
			public Boolean call(ResponseResult result) {
				return result != null && Tools.isNotEmpty(result) ? result
						.isSuccess() : false;
			}
		}).doOnCompleted(new Action0() {

			@Override
			public void call() {
			}
		}).subscribe(new Action1<ResponseResult>() {

			@Override
			public void call(ResponseResult result) {
				if (Tools.isNotEmpty(result)) {
					final CartoonVo vo = JsonSerializer.getInstance()
							.deserialize(result.data, CartoonVo.class);
					if (vo != null) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (mSort > 0) {
									strTitle = vo.name + "\u7b2c" + mSort + "\u96c6";
								} else {
									strTitle = vo.name;
								}
								tv_title.setText(strTitle);
								showBackgroundImg(vo.cover);
							}
						});
					}
				}
			}
		});

	}
	
	/**
	 * Applies a play-state event from the device. The state and media type are stored on the
	 * caller's thread first, and the views change inside the posted runnable. Offline resets
	 * everything; NoResource or Stop pauses and shows the idle or not-connected title; Pause and
	 * Playing read the item details from data.
	 */
	@Override
	public void onPlayMedia(final PlayState playState, final MediaType type,
			final JSONObject data) {
		mPlayState = playState;
		mMediaType = type;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (playState.equals(PlayState.Offline)) {
					mMediaType = MediaType.None;
					tv_title.setText("\u8bbe\u5907\u672a\u8fde\u63a5");
					strTitle = "\u8bbe\u5907\u672a\u8fde\u63a5";
					lastParentid = 0;
					lastVideoId = 0;
					imageCover
							.setImageResource(R.drawable.device_property_defaultcover);
					playbackryl
							.setBackgroundResource(R.drawable.device_property_defaultcoverbig);
					imgPlayMode.setEnabled(true);
					rewindbtn.setEnabled(true);
					prebtn.setEnabled(true);
					nextbtn.setEnabled(true);
					forward.setEnabled(true);
				} else if (playState.equals(PlayState.NoResource)
						|| playState.equals(PlayState.Stop)) {
					mMediaType = MediaType.None;
					if (LeConfig.isDeviceConnect) {
						tv_title.setText("\u5f53\u524d\u6682\u65e0\u64ad\u653e");
						strTitle = "\u5f53\u524d\u6682\u65e0\u64ad\u653e";
					} else {
						tv_title.setText("\u8bbe\u5907\u672a\u8fde\u63a5");
						strTitle = "\u8bbe\u5907\u672a\u8fde\u63a5";
						lastParentid = 0;
						lastVideoId = 0;
						imageCover
								.setImageResource(R.drawable.device_property_defaultcover);
						playbackryl
								.setBackgroundResource(R.drawable.device_property_defaultcoverbig);
					}
					mPlayView.pause();
					imgPlayMode.setEnabled(true);
					rewindbtn.setEnabled(true);
					prebtn.setEnabled(true);
					nextbtn.setEnabled(true);
					forward.setEnabled(true);
				} else if (PlayState.Pause.equals(playState)
						|| PlayState.Playing.equals(playState)) {
					if (PlayState.Playing.equals(playState)) {
						if (!mPlayView.isPlay()) {
							mPlayView.play();
						}
						play.setImageResource(R.drawable.pause_new_icon);
					}
					if (PlayState.Pause.equals(playState)) {
						mPlayView.pause();
						play.setImageResource(R.drawable.play_new_icon);
					}
					if (Tools.isNotEmpty(data)) {
						// orderid, VideoId and parentid keep their previous values when absent, so
						// a partial event reuses the last item's ids.
						if (data.has("orderid")) {
							mSort = data.optInt("orderid");
						}
						if (data.has("VideoId")) {
							VideoId = data.optInt("VideoId");
							// The title is taken from the file name only when VideoId is -1 and
							// VideoName is non-empty.
							if (VideoId == -1 && data.has("VideoName")
									&& Tools.isNotEmpty(data.optString("VideoName"))) {
								// Use the file name without its extension as the title
								strTitle = data
										.optString("VideoName")
										.replaceAll(".letv", "")
										.replaceAll(".mp3", "")
										.replaceAll(".mp4", "");
								tv_title.setText(strTitle);
							}
						}
						if (data.has("parentid")) {
							Parentid = data.optInt("parentid");
						}
						// A Parentid of -1 hides the play-mode button; any other value shows it.
						if (Parentid == -1) {
							imgPlayMode.setVisibility(View.GONE);
						} else {
							imgPlayMode.setVisibility(View.VISIBLE);
						}
						// A type containing game locks the navigation and mode controls and sets a
						// fixed title; any other type unlocks the controls.
						if (data.has("type")
								&& Tools.isNotEmpty(data.optString("type"))
								&& data.optString("type").contains("game")) {
							tv_title.setText("\u4e92\u52a8\u6e38\u620f");
							strTitle = "\u4e92\u52a8\u6e38\u620f";
							imgPlayMode.setEnabled(false);
							rewindbtn.setEnabled(false);
							prebtn.setEnabled(false);
							nextbtn.setEnabled(false);
							forward.setEnabled(false);
						} else {
							imgPlayMode.setEnabled(true);
							rewindbtn.setEnabled(true);
							prebtn.setEnabled(true);
							nextbtn.setEnabled(true);
							forward.setEnabled(true);
						}
						// Refresh title and cover only when the playing item changed
						if ((data.has("type") && lastParentid != Parentid)
								|| (data.has("type")
										&& lastParentid == Parentid && lastVideoId != VideoId)) {
							// Example: with last ids 5 and 12, an event with 5 and 13 reloads, and
							// a second event with 5 and 12 does not. An event without a type field
							// never reloads.
							lastParentid = Parentid;
							lastVideoId = VideoId;
							// Game items keep the fixed title set above and load no cover.
							// Otherwise a pic URL is shown directly, story or dub types use
							// getDubDetail, and all other types use getAlbumDetail.
							if (Tools.isEmpty(strTitle)
									|| (Tools.isNotEmpty(strTitle) && !strTitle
											.contains("\u4e92\u52a8\u6e38\u620f"))) {
								if (data.has("pic")
										&& Tools.isNotEmpty(data
												.optString("pic"))) {
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											showBackgroundImg(data
													.optString("pic"));
										}
									});
								} else if (data.optString("type")
										.contains("story")
										|| data.optString("type").contains("dub")) {
									getDubDetail();
								} else {
									getAlbumDetail();
								}
							}
						}
					}
				}
			}
		});
	}

	@Override
	public void onReceivedVoiceMessage(String streamUrl) {

	}

	/**
	 * Parses a raw JSON message from either transport on the UI thread and branches on substrings
	 * of act, tested in order, so an act containing several keys takes the first match. Malformed
	 * JSON is only printed.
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
								&& !jsonData.isNull("act")) {
							String actString = jsonData.getString("act");
							if (Tools.isNotEmpty(actString)) {
								// A device login marks the device connected and asks for
								// machineinfo; on the IM path it also starts a fresh watchdog.
								if (actString.contains("Device_Login")) {
									LeConfig.isDeviceConnect = true;
									wifiStateTv.setText("\u8bbe\u5907\u5df2\u8fde\u63a5");
									if (Tools.isNotEmpty(strTitle)
											&& strTitle.contains("\u8bbe\u5907\u672a\u8fde\u63a5")) {
										strTitle = "\u8bbe\u5907\u5df2\u8fde\u63a5";
										tv_title.setText("\u8bbe\u5907\u5df2\u8fde\u63a5");
									}
									if (Tools.isNotEmpty(mCoverUrl)) {
										showBackgroundImg(mCoverUrl);
									}
									if (LeConfig.marker == 2) {
										try {
											JSONObject dataJson = new JSONObject();
											dataJson.put("code", 202);
											dataJson.put("act", "machineinfo");
											SocketThreadManager.getInstance()
													.send(dataJson.toString());
										} catch (JSONException e) {
											e.printStackTrace();
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										if (mImHelper != null
												&& mImHelper.isLogin()) {
											try {
												JSONObject dataJson = new JSONObject();
												dataJson.put("code", "app");
												dataJson.put("act",
														"machineinfo");
												mImHelper.send(dataJson
														.toString());
												stopCountdownTimer();
												startCountdownTimer();
											} catch (JSONException e) {
												e.printStackTrace();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								} else if (actString.contains("Device_Logout")) {
									LeConfig.isDeviceConnect = false;
								} else if (actString
										.contains("Device_APP_Connection_Switched")) {
									// Nothing to do
								} else if (actString.contains("machineinfo")) {
									// A machineinfo reply cancels the watchdog even when its data
									// is null, but only non-null data updates the rows and the
									// connected state.
									stopCountdownTimer();
									if (!jsonData.isNull("data")) {
										SocketMachineInfo sminfo = JsonSerializer
												.getInstance()
												.deserialize(
														jsonData.getString(
																"data"),
														SocketMachineInfo.class);
										LeConfig.isDeviceConnect = true;
										wifiStateTv.setText("\u8bbe\u5907\u5df2\u8fde\u63a5");
										if (Tools.isNotEmpty(strTitle)
												&& strTitle.contains("\u8bbe\u5907\u672a\u8fde\u63a5")) {
											strTitle = "\u8bbe\u5907\u5df2\u8fde\u63a5";
											tv_title.setText("\u8bbe\u5907\u5df2\u8fde\u63a5");
											if (Tools.isNotEmpty(mCoverUrl)) {
												showBackgroundImg(mCoverUrl);
											}
										}
										if (Tools.isNotEmpty(sminfo)) {
											mPowerTextView
													.setText(sminfo.power + "%");
											mBatteryIndicator
													.updateBattery(sminfo.power / 100.0f);
											mVersionTextView.setText("\u5f53\u524d\u7248\u672c: "
													+ sminfo.version);
											if (sminfo.usesize != 0
													&& sminfo.discsize != 0) {
												if (LeConfig.marker == 2) {
													storageTextView
															.setText(Formatter
																	.formatFileSize(
																			DevicePropertyActivity.this,
																			(sminfo.discsize - sminfo.usesize) * 1024)
																	+ "/"
																	+ Formatter
																			.formatFileSize(
																					DevicePropertyActivity.this,
																					sminfo.discsize * 1024));
												} else {
													storageTextView
															.setText(Formatter
																	.formatFileSize(
																			DevicePropertyActivity.this,
																			(sminfo.discsize - sminfo.usesize) * 1024 * 1024)
																	+ "/"
																	+ Formatter
																			.formatFileSize(
																					DevicePropertyActivity.this,
																					sminfo.discsize * 1024 * 1024));
												}
											}
											if (sminfo.discsize != 0) {
												mStorageIndicator
														.convert2Angle(
																sminfo.discsize
																		- sminfo.usesize,
																sminfo.discsize);
											}
											if (sminfo.charge == 1) {
												mBatteryIndicator
														.setChargeState(true);
											} else {
												mBatteryIndicator
														.setChargeState(false);
											}
										}
									}
								} else if (actString.contains("heart")) {
									// A heartbeat restores only the flag and the label, not the
									// title or cover.
									LeConfig.isDeviceConnect = true;
									wifiStateTv.setText("\u8bbe\u5907\u5df2\u8fde\u63a5");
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

	/**
	 * Minimum gap in milliseconds between accepted releases of the countdown bar.
	 */
	private final long TIME_GAP = 3 * 1000;
	/**
	 * Mode number last confirmed by the device; it starts at 3 and onCreate overwrites it from
	 * LeConfig.PlayMode.
	 */
	private int lastPlayMode = 3;

	// Requests device info every 15 seconds while the IM connection is up
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (mImHelper != null && mImHelper.isLogin()) {
				try {
					JSONObject dataJson = new JSONObject();
					dataJson.put("code", "app");
					dataJson.put("act", "machineinfo");
					mImHelper.send(dataJson.toString());
					stopCountdownTimer();
					startCountdownTimer();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The poll is reposted even when the helper is not logged in, so it resumes by itself
			// after a later login; only onDestroy stops it.
			mHandler.postDelayed(this, 15 * 1000);
		}
	};

	@Override
	public void onNetWorkDisconn() {
		
	}

	/**
	 * Resets the retry count, attaches this activity as listener again, connects to the machine
	 * from the app's stored record, and sends a connect message carrying the user id. The record
	 * from getBaby is dereferenced whenever the helper exists.
	 */
	@Override
	public void onIMLoginSuccess() {
		mImLoginRetries = 0;
		LeMachine lb = LeXiaoXiaoBanApp.getInstance().getBaby();
		if (mImHelper != null) {
			mImHelper.setOnDataReceivedListener(this);
			mImHelper.setDeviceStateListener(this);
			mImHelper.connect(lb.id);
			LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
			if (lu != null) {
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
		}
	}

	/**
	 * A login error starts another login attempt at once, a few times at most, fetching the helper
	 * first if it was not available yet.
	 */
	@Override
	public void onIMLoginError(int code, String desc) {
		if (mImHelper == null) {
			mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
		}
		// A failed login is tried again a few times, not for ever.
		if (mImHelper != null && mImLoginRetries++ < 3) {
			mImHelper.login();
		}
	}

	/**
	 * Counts login retries since the last success. The post-increment test lets errors one to
	 * three retry and stops at the fourth; onIMLoginSuccess sets it back to 0.
	 */
	private int mImLoginRetries;

	@Override
	public void onIMSendSuccess() {

	}

	/**
	 * Only recovers the helper reference; the failed message is not sent again.
	 */
	@Override
	public void onIMSendError(int code, String desc) {
		if (mImHelper == null) {
			mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
		}
	}

}
