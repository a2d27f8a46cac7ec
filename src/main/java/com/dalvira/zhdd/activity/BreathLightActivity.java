/*
 * Screen for setting a device light's color, brightness and breathing mode: each change goes out
 * as a JSON command, and the state the device reports back is shown. When LeConfig.marker is 2,
 * commands go through SocketThreadManager; otherwise they go through the app's ImHelper, which
 * checkUserImSig first logs in, fetching and caching a signature if none is saved. After the first
 * layout, the root view is drawn into mPaletteBitmap, and color picks read pixels from it. Replies
 * arrive in onDataReceived, which updates mPickedColor, the seek bar and both checkboxes; onResume
 * requests the current state and restores the picker angle saved by onPause.
 */
package com.dalvira.zhdd.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.intface.OnColorChangedListener;
import com.dalvira.zhdd.intface.OnLightSwitchToggleListener;
import com.dalvira.zhdd.intface.OnLightnessChangedListener;
import com.dalvira.zhdd.model.ImUserSig;
import com.dalvira.zhdd.model.LeMachine;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.socket.SocketThreadManager;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ImHelper;
import com.dalvira.zhdd.util.LeConfig;
import com.dalvira.zhdd.util.LePreference;
import com.dalvira.zhdd.util.OnDataReceivedListener;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;
import com.dalvira.zhdd.view.BreathLightSwitch;
import com.dalvira.zhdd.view.ColorPickerView;
import com.dalvira.zhdd.view.LightnessController;

import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click handler for the two checkboxes and the switch layout, and as the data
 * listener for whichever channel checkUserImSig registers it with.
 */
public class BreathLightActivity extends BaseActivity implements View.OnClickListener, OnDataReceivedListener {

	private final static String TAG = BreathLightActivity.class.getSimpleName();

	private final static int FIXED_INSET = 105;

	@InjectView(id = R.id.center_palette_img)
	private ImageView mCenterPalette;

	@InjectView(id = R.id.lightness_img)
	private ImageView mLightnessImg;

	@InjectView(id = R.id.lightness_controller)
	private LightnessController mLightnessController;

	@InjectView(id = R.id.color_picker)
	private ColorPickerView mColorPicker;

	@InjectView(id = R.id.root_layout)
	private RelativeLayout mRootLayout;

	@InjectView(id = R.id.special_effect_layout)
	private LinearLayout mBottomLayout;

	@InjectView(click = true, id = R.id.white_colorful_layout)
	private RelativeLayout mWhiteColorLayout;

	@InjectView(id = R.id.breath_switch)
	private BreathLightSwitch mBreathSwitch;

	@InjectView(id = R.id.brightness_seekbar)
	private SeekBar mBrightnessSeekBar;

	@InjectView(click = true, id = R.id.switch_cb)
	private CheckBox mSwitchCb;

	@InjectView(click = true, id = R.id.breath_mode_cb)
	private CheckBox mBreathModeCb;

	@InjectView(id = R.id.on_off_img)
	private ImageView mOnOffImg;

	private LeUser mLeUser;
	private ImUserSig mUserSigWrapper;
	private ImHelper mImHelper;
	private final boolean mWhite = true;

	private Bitmap mPaletteBitmap;// 取色块

	/**
	 * Last color picked or reported. It starts as white with zero alpha, and its alpha bits are
	 * cleared when sent.
	 */
	private int mPickedColor = 0x00FFFFFF;
	/**
	 * Picker wheel angle, saved under "init_picker_angle" in onPause and restored in onResume; it
	 * changes only when a pick lands inside the captured bitmap.
	 */
	private float initPickerAngle = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.breath_light_layout);

		setTitle("设置呼吸灯");

		mLeUser = LeXiaoXiaoBanApp.getInstance().getLeUser();

		// 首先检查userSig
		checkUserImSig();

		adjustMetrics();

		// Runs after the first layout pass, when view sizes are known; the listener removes itself
		// so later layouts do not recapture the palette.
		mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				mRootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				mColorPicker.setVisibility(View.GONE);// 隐藏此View, 否则会截取到此控件的image
				mPaletteBitmap = loadBitmapFromView(mRootLayout);// 取色块
				mColorPicker.setVisibility(View.VISIBLE);

				// Needs mPaletteBitmap, so it may only run after the capture above.
				initStartupColor();
			}
		});

		mBreathSwitch.setOnLightSwitchToggleListener(new OnLightSwitchToggleListener() {

			@Override
			public void OnLightSwitchToggle(boolean isOn) {
				// Turning the switch off sends color 0 at brightness 0, mode 0; turning it on
				// sends nothing from here.
				if (!isOn) {
					sendBreathLightColor(0, 0, 0);
				}

			}
		});

		mLightnessController.setOnLightnessChangedListener(new OnLightnessChangedListener() {

			@Override
			public void onLightnessChanged(float x, float y, boolean up, double degree) {

			}
		});

		mBrightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// A status reply from the device sets the bar too; only the user's moves are sent.
				if (!fromUser) {
					return;
				}

				// Progress 0 is sent as 1, because onDataReceived treats a reported brightness of
				// 0 as the switch being off.
				if (progress <= 0) {
					progress = 1;
				}

				int light = progress;
				int mode = 0;

				// Any brightness change leaves breath mode and turns the switch on; setChecked
				// does not fire onClick, so these calls send nothing themselves.
				mBreathModeCb.setChecked(false);
				mSwitchCb.setChecked(true);
				sendBreathLightColor(mPickedColor, light, mode);
			}
		});

		mColorPicker.setColorPickerChangedListener(new OnColorChangedListener() {

			@Override
			public void onColorPickerPositionChanged(float x, float y, double degree) {

				Log.e(TAG, "x: ==>" + x + "y: ==>" + y);
				Bitmap bitmap = mPaletteBitmap;
				// Highest valid pixel indices, width and height minus one.
				int w = bitmap.getWidth() - 1, h = bitmap.getHeight() - 1;

				// The picker reports x and y inside its own padded area, so its left and top plus
				// padding move them into the captured bitmap's coordinates. Example: x 50, left
				// 100 and padding 0 give pixel 150, which a 1080-wide capture (w 1079) accepts,
				// while 1085 would be dropped.
				int left = mColorPicker.getLeft() + mColorPicker.getPaddingLeft();
				int top = mColorPicker.getTop() + mColorPicker.getPaddingTop();

				Log.e(TAG, "left: ===>" + left + ", top :===>" + top);

				// x,y 坐标转换到原始图片上的坐标
				int originalImageOffsetX = (int) x + left;
				int originalImageOffsetY = (int) y + top;

				Log.e(TAG, "originalImageOffsetX: ==>" + originalImageOffsetX + ",  originalImageOffsetY: ==>"
						+ originalImageOffsetY);

				// Points outside the bitmap are dropped before getPixel, which throws for them, so
				// the angle and color stay unchanged.
				if (originalImageOffsetX > w || h < originalImageOffsetY || originalImageOffsetX < 0
						|| originalImageOffsetY < 0) {
					return;
				}
				initPickerAngle = (float) degree;
				mPickedColor = bitmap.getPixel(originalImageOffsetX, originalImageOffsetY);

				int light = mBrightnessSeekBar.getProgress();
				if (light <= 0) {
					light = 1;
				}
				mBreathModeCb.setChecked(false);
				mSwitchCb.setChecked(true);
				sendBreathLightColor(mPickedColor, light, 0);
			}
		});

		mSwitchCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Breath mode can be used only while the switch is on; turning the switch off also
				// unchecks it.
				if (isChecked) {
					mBreathModeCb.setEnabled(true);
				} else {
					mBreathModeCb.setChecked(false);
					mBreathModeCb.setEnabled(false);
				}
			}
		});

	}

	/**
	 * Builds the "bln" command with color, bright and type. Masking with 0x00FFFFFF drops alpha,
	 * so 0xFF336699 goes out as 0x336699 (3368601). The socket path uses numeric code 202 and
	 * nests data as an object. The IM path uses code "app", sends data as a JSON string, and sends
	 * nothing if mImHelper is null.
	 */
	private void sendBreathLightColor(int color, int light, int mode) {
		if (LeConfig.marker == 2) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("code", 202);
				jsonObject.put("act", "bln");
				JSONObject dataJo = new JSONObject();
				dataJo.put("color", 0x00FFFFFF & color);
				dataJo.put("bright", light);
				dataJo.put("type", mode);
				jsonObject.put("data", dataJo);
				SocketThreadManager.getInstance().send(jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("code", "app");
				jsonObject.put("act", "bln");
				JSONObject dataJo = new JSONObject();
				dataJo.put("color", 0x00FFFFFF & color);
				dataJo.put("bright", light);
				dataJo.put("type", mode);
				jsonObject.put("data", dataJo.toString());
				if (mImHelper != null) {
					mImHelper.send(jsonObject.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the device for its light state with act "getbln"; the reply is handled in
	 * onDataReceived under an act containing "blnstatus". The channel split and code values match
	 * sendBreathLightColor.
	 */
	private void requestBreathLightState() {
		if (LeConfig.marker == 2) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("code", 202);
				jsonObject.put("act", "getbln");
				jsonObject.put("data", "");
				SocketThreadManager.getInstance().send(jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("code", "app");
				jsonObject.put("act", "getbln");
				jsonObject.put("data", "");
				if (mImHelper != null) {
					mImHelper.send(jsonObject.toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Picks the channel and registers for replies. On the IM path, when not yet logged in, it logs
	 * in with the saved signature or fetches a new one, registering this activity as listener.
	 * Only the already logged in branch sends "connect".
	 */
	private void checkUserImSig() {
		if (LeConfig.marker == 2) {
			SocketThreadManager.getInstance().setDataReceivedListener(this);
		} else {
			// The saved value is the raw JSON that getTlsUserSig stores, so it deserializes
			// straight into ImUserSig.
			String userSig = LePreference.getInstance().getString("usersig");
			if (Tools.isNotEmpty(userSig)) {
				mUserSigWrapper = JsonSerializer.getInstance().deserialize(userSig, ImUserSig.class);
			}

			mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
			// 未登录时用已保存的签名登录, 没有签名则重新获取
			if (!mImHelper.isLogin()) {
				if (Tools.isNotEmpty(mUserSigWrapper)) {
					mImHelper.init(LeXiaoXiaoBanApp.getAppContext(), mUserSigWrapper.AccountType,
							mUserSigWrapper.SdkAppId, mLeUser.id, mUserSigWrapper.Sig);
					mImHelper.setOnDataReceivedListener(this);
					mImHelper.login();
				} else {
					getTlsUserSig();
				}
			} else {
				// When already logged in, the listener is registered again here before connecting
				// to the current machine's id.
				LeMachine lb = LeXiaoXiaoBanApp.getInstance().getBaby();
				mImHelper.setOnDataReceivedListener(this);
				mImHelper.connect(lb.id);

				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("code", "app");
					jsonObject.put("act", "connect");
					jsonObject.put("data", mLeUser.id);
					mImHelper.send(jsonObject.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Fetches a new signature off the UI thread by posting the user id to the tls login endpoint;
	 * onRecieveData then initializes and logs in the IM helper.
	 */
	private void getTlsUserSig() {
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				if (result.isSuccess()) {
					mUserSigWrapper = JsonSerializer.getInstance().deserialize(result.data, ImUserSig.class);

					if (mUserSigWrapper != null) {
						mImHelper.init(LeXiaoXiaoBanApp.getAppContext(), mUserSigWrapper.AccountType,
								mUserSigWrapper.SdkAppId, mLeUser.id, mUserSigWrapper.Sig);

						// Saved raw, so the next checkUserImSig can log in without this request.
						LePreference.getInstance().save("usersig", result.data);
						mImHelper.setOnDataReceivedListener(BreathLightActivity.this);
						mImHelper.login();
					}

				} else {
					// On failure, the server's message, if any, is shown as a toast and no login
					// happens.
					if (Tools.isNotNullStr(result.data)) {
						Toast.makeText(BreathLightActivity.this, result.data, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
				// Falls back to the stored user when the app holds none.
				if (lu == null) {
					lu = Tools.restoreLeUser();
				}
				param_.put("user", lu.id);
				param_.put("key", "YOUR_TLS_API_KEY");
				return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/tls/login", param_,
						"POST");
			}
		}).execute();
	}

	/**
	 * For a checkbox click, the box is already toggled when this runs, so isChecked gives the new
	 * state.
	 */
	@Override
	public void onClick(View v) {
		int light = 0, mode = 0;
		switch (v.getId()) {
		case R.id.breath_mode_cb:
			// Breath mode is sent only while the switch is on; its checked state selects type 1 or
			// 0, and brightness 0 is raised to 1.
			if (mSwitchCb.isChecked()) {
				light = mBrightnessSeekBar.getProgress();
				if (light <= 0) {
					light = 1;
				}
				mode = mBreathModeCb.isChecked() ? 1 : 0;
				sendBreathLightColor(mPickedColor, light, mode);
			} else {
				toastShow("开关没有打开!");
			}
			break;

		case R.id.switch_cb:
			light = 0;
			mode = mBreathModeCb.isChecked() ? 1 : 0;
			// Both switch branches send 0x00FFFFFF, not mPickedColor; on sends the current
			// brightness (0 raised to 1), off sends brightness 0.
			if (mSwitchCb.isChecked()) {
				light = mBrightnessSeekBar.getProgress();
				if (light <= 0) {
					light = 1;
				}
				sendBreathLightColor(0x00FFFFFF, light, mode);
			} else {
				sendBreathLightColor(0x00FFFFFF, light, mode);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restores the picker angle, then asks the device for its state, whose reply later updates
		// the controls.
		initPickerAngle = LePreference.getInstance().getFloat("init_picker_angle");
		mColorPicker.setInitAngle(initPickerAngle);

		requestBreathLightState();
	}

	@Override
	protected void onPause() {
		super.onPause();

		LePreference.getInstance().save("init_picker_angle", initPickerAngle);
	}

	/**
	 * Maps the picker's starting position into mPaletteBitmap with the same offset and bounds
	 * check as the picker listener, returning early when the point falls outside the capture.
	 */
	private void initStartupColor() {
		float x = mColorPicker.getStartPickerPositioin().x;
		float y = mColorPicker.getStartPickerPositioin().y;
		Log.e(TAG, "x: ==>" + x + "y: ==>" + y);

		Bitmap bitmap = mPaletteBitmap;

		int w = bitmap.getWidth() - 1, h = bitmap.getHeight() - 1;

		int left = mColorPicker.getLeft() + mColorPicker.getPaddingLeft();
		int top = mColorPicker.getTop() + mColorPicker.getPaddingTop();

		Log.e(TAG, "left: ===>" + left + ", top :===>" + top);

		// x,y 坐标转换到原始图片上的坐标
		int originalImageOffsetX = (int) x + left;
		int originalImageOffsetY = (int) y + top;

		Log.e(TAG, "originalImageOffsetX: ==>" + originalImageOffsetX + ",  originalImageOffsetY: ==>"
				+ originalImageOffsetY);

		if (originalImageOffsetX > w || h < originalImageOffsetY || originalImageOffsetX < 0
				|| originalImageOffsetY < 0) {
			return;
		}

	}

	/**
	 * Draws the view into an ARGB_8888 bitmap the size of the window's root view; laying v out at
	 * 0,0 first keeps its children at the left and top the picker math adds.
	 */
	public Bitmap loadBitmapFromView(View v) {

		int width = this.getWindow().getDecorView().getRootView().getWidth();
		int height = this.getWindow().getDecorView().getRootView().getHeight();

		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
		v.draw(c);
		return b;
	}

	/**
	 * Scales fixed sizes by Tools.getPixelRatio: with ratio 1.5 the bottom bar becomes 333 px tall
	 * and the palette 1110 px across. It runs in onCreate, before the layout listener captures the
	 * palette, so the capture reflects these sizes.
	 */
	private void adjustMetrics() {
		float ratio = Tools.getPixelRatio(this);

		int height = (int) (222 * ratio);
		ViewGroup.LayoutParams params = mBottomLayout.getLayoutParams();
		params.height = height;
		mBottomLayout.setLayoutParams(params);

		params = mCenterPalette.getLayoutParams();
		int diameter = (int) (740 * ratio);// 中间色板直径
		params.width = diameter;
		params.height = diameter;
		mCenterPalette.setLayoutParams(params);

		// The casts require the parents to supply margin layout params.
		ViewGroup.MarginLayoutParams onOffParams = (ViewGroup.MarginLayoutParams) mOnOffImg.getLayoutParams();
		onOffParams.topMargin = (int) (140 * ratio);
		onOffParams.leftMargin = (int) (80 * ratio);
		mOnOffImg.setLayoutParams(onOffParams);

		ViewGroup.MarginLayoutParams lightParams = (ViewGroup.MarginLayoutParams) mLightnessImg.getLayoutParams();
		lightParams.rightMargin = (int) (100 * ratio);
		lightParams.bottomMargin = (int) (80 * ratio);
		mLightnessImg.setLayoutParams(lightParams);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregisters from the same channel that checkUserImSig chose.
		if (LeConfig.marker == 2) {
			SocketThreadManager.getInstance().removeDataReceivedListener(this);
		} else if (mImHelper != null) {
			mImHelper.removeDataReceivedListener(this);
		}
	}

	@Override
	public void onDataReceived(final String data) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				boolean notEmpty = Tools.isNotEmpty(data);
				JSONObject jsonData;
				try {
					if (notEmpty) {
						jsonData = new JSONObject(data);
						if (Tools.isNotEmpty(jsonData) && !jsonData.isNull("act")) {
							// 呼吸灯信息
							if (jsonData.getString("act").contains("blnstatus")) {
								// The status payload is itself a JSON string, parsed a second time
								// below.
								String realData = jsonData.getString("data");
								if (Tools.isNotEmpty(realData)) {

									JSONObject jo = new JSONObject(realData);

									mPickedColor = jo.getInt("color");
									int light = jo.getInt("bright");
									// Brightness 0 means off: unchecking the switch also unchecks
									// and disables breath mode through its change listener.
									if (light == 0) {
										mSwitchCb.setChecked(false);
									} else {
										mSwitchCb.setChecked(true);
									}
									// Set from code, so the seek bar listener does not send it
									// back.
									mBrightnessSeekBar.setProgress(light);

									int mode = jo.getInt("type");

									// Types other than 0 or 1 leave the breath checkbox as it is.
									if (mode == 1) {
										mBreathModeCb.setChecked(true);
									} else if (mode == 0) {
										mBreathModeCb.setChecked(false);
									}

								}
							} else if (jsonData.getString("act").contains("Device_Login")) {
								// Shared flag in LeConfig recording whether the device is logged
								// in.
								LeConfig.isDeviceConnect = true;
							} else if (jsonData.getString("act").contains("Device_Logout")) {
								LeConfig.isDeviceConnect = false;
							} else if (jsonData.getString("act").contains("Device_APP_Connection_Switched")) {

							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
