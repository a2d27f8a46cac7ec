/*
 * Runs the login screen: it prefills the phone and password saved after the last successful login,
 * and it keeps the login button enabled only while both fields hold text and the password has at
 * least six characters once spaces are removed. When the ripple animation completes, it sends the
 * credentials in a background request. A successful reply is turned into a LeUser and copied into
 * the app singleton and the static LeConfig flags, and a login broadcast is sent. doPageRoute then
 * reads those flags to pick the next screen, so the flags must be written before it runs.
 */
package com.dalvira.zhdd.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.LeMachine;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.socket.SocketInputThread;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.LeConfig;
import com.dalvira.zhdd.util.PathUtil;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;
import com.dalvira.zhdd.view.RippleView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.droidparts.annotation.inject.InjectView;
import org.droidparts.widget.ClearableEditText;

/**
 * 
 * 登录
 * 
 * 
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Views are injected from the layout set in onCreate; taps on find_pass and tv_register are
	 * handled in onClick.
	 */
	@InjectView(id = R.id.input_tel)
	private ClearableEditText tel;
	@InjectView(id = R.id.input_password)
	private ClearableEditText password;
	@InjectView(click = true, id = R.id.find_password)
	private TextView find_pass;
	@InjectView(click = true, id = R.id.login)
	private Button login;
	@InjectView(click = true, id = R.id.tv_register)
	private TextView tv_register;

	@InjectView(id = R.id.loginRippleView)
	private RippleView mLoginRippleView;

	@InjectView(id = R.id.tel)
	private RelativeLayout mTelephoneNumberLayout;
	@InjectView(id = R.id.password)
	private RelativeLayout mPasswordLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		setTitle("登录");

		// Both title-bar buttons belong to BaseActivity; INVISIBLE keeps the back button's space
		// in the layout, while GONE removes the other button entirely.
		mBackImageButton.setVisibility(View.INVISIBLE);
		mUprightButton.setVisibility(View.GONE);

		initView();
	}

	/**
	 * Asks for the soft keyboard on the phone field 200 ms later, from the Timer's own thread
	 * rather than the UI thread.
	 */
	private void showKeyboard() {
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) tel.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(tel, 0);
			}
		}, 200);
	}

	private void initView() {
		// Reads the pair that storeUserInfo writes; both keys default to an empty string, so on a
		// first run, or when either value is missing, the fields stay empty and the keyboard is
		// shown instead.
		SharedPreferences prefs = getSharedPreferences("com.dalvira.zhdd.user", MODE_PRIVATE);
		String telno = prefs.getString("user_telephone", "");
		String pwd = prefs.getString("pwd", "");
		if (Tools.isEmpty(telno) || Tools.isEmpty(pwd)) {
			showKeyboard();
		} else {
			tel.setText(telno);
			password.setText(pwd);
		}

		// 设置下划线并加清晰
		find_pass.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		find_pass.getPaint().setAntiAlias(true);
		// 设置密码隐藏
		password.setTransformationMethod(PasswordTransformationMethod.getInstance());

		// Login starts from the ripple's completion callback rather than from a button click, so
		// the request goes out only after the ripple animation ends.
		mLoginRippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {

			@Override
			public void onComplete(RippleView rippleView) {
				login();
			}
		});

		// Sets the initial state before the watchers are attached, because the setText calls above
		// run before any watcher exists and would not update the button themselves.
		updateBtnStatus();
		tel.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateBtnStatus();
			}
		});
		password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateBtnStatus();
			}
		});
	}

	/**
	 * Saves the current field text under the keys initView reads; it is called only on a
	 * successful reply, so a failed attempt leaves the previously saved pair in place.
	 */
	private void storeUserInfo() {
		SharedPreferences prefs = getSharedPreferences("com.dalvira.zhdd.user", MODE_PRIVATE);
		prefs.edit().putString("user_telephone", tel.getText().toString()).apply();
		prefs.edit().putString("pwd", password.getText().toString()).apply();
	}

	/**
	 * Chooses the next screen from the LeConfig flags. A bound device with filled info goes to
	 * TabLessActivity with CLEAR_TOP; a bound device without filled info goes to
	 * FillInfoPopupActivity tagged with fromPage; no bound device goes to ConnectWifiActivity2. If
	 * isLogin is false, nothing happens and this screen stays.
	 */
	private void doPageRoute() {
		if (LeConfig.isLogin) {
			if (LeConfig.isDeviceBinded) {
				if (LeConfig.isInfoFilled) {
					Intent intent = new Intent(LoginActivity.this, TabLessActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					Intent t = new Intent(LoginActivity.this, FillInfoPopupActivity.class);
					t.putExtra("fromPage", "LoginActivity");
					startActivity(t);
				}
			} else {
				Intent t = new Intent(LoginActivity.this, ConnectWifiActivity2.class);
				startActivity(t);
			}
			// finish runs for all three routes, so the login screen leaves the back stack after
			// routing.
			finish();
		}
	}

	private void login() {
		// doInbackground builds the request and onRecieveData handles the reply; the loading
		// dialog opened after execute is dismissed on both the success and the failure branch.
		CustomAsyncTask async = new CustomAsyncTask(LoginActivity.this, new IAsyncTask() {

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
				MobclickAgent.onEvent(LoginActivity.this, "EVENT_XIAOXIAOBAN_LOGIN");
				// Success needs both the success flag and non-empty data; anything else, including
				// a success flag with empty data, takes the shake-and-toast branch, which shows
				// result.data as the message.
				if (result.isSuccess() && Tools.isNotNullStr(result.data)) {
					SocketInputThread.kickOffline = false;
					LeUser lu = JsonSerializer.getInstance().deserialize(result.data, LeUser.class);
					// isLogin is set here and checked later by doPageRoute, so every successful
					// reply ends in routing and finish.
					LeConfig.isLogin = true;
					storeUserInfo();
					LeXiaoXiaoBanApp.getInstance().setUser(lu);
					Tools.saveLeUser(lu);

					// Sets the app's baby to lu.machine, which may be null at this point.
					if (null != lu) {
						LeMachine lbaby = lu.machine;
						LeConfig.PHONE_NUM = lu.id;
						LeConfig.nickname = lu.nickname;
						LeXiaoXiaoBanApp.getInstance().setBaby(lbaby);
					}

					if (null != lu) {
						LeConfig.PHONE_NUM = lu.id;
						LeConfig.nickname = lu.nickname;
						if (null != lu.machine) {
							LeConfig.marker = lu.machine.marker;
						}
						// A machine counts as bound only if it is non-null, its toString is not
						// the text "null" and its id is non-empty; otherwise only isDeviceBinded
						// is cleared, and the other machine-derived LeConfig values keep their
						// earlier values.
						if (null != lu.machine && !lu.machine.toString().equals("null") && Tools.isNotEmpty(lu.machine.id)) {
							String url = lu.machine.ip;
							if (Tools.isNotNullStr(url)) {
								// Splits machine.ip on ':' into host and port, so "host:8080"
								// gives g_ServerIP "host" and FILE_PORT 8080. A value with no
								// colon throws NoSuchElementException, and a non-numeric port
								// throws NumberFormatException.
								StringTokenizer tokens = new StringTokenizer(url, ":");
								LeConfig.g_ServerIP = tokens.nextToken();
								LeConfig.FILE_PORT = Integer.parseInt(tokens.nextToken());
							}

							// The avatar download runs as a separate task and does not delay
							// routing; its result is only written to a file and a preference.
							if (Tools.isNotEmpty(lu.machine.avatar)) {
								getBabyAvatar(lu.machine.avatar);
							}

							LeConfig.isDeviceBinded = true;
							LeConfig.MAC_ID = lu.machine.id;
							LeConfig.babyname = lu.machine.name;
							LeConfig.marker = lu.machine.marker;

							// Info counts as filled only when both the user's nickname and the
							// machine's name are non-empty; isDeviceActivated changes only inside
							// this branch, and only when activate is present.
							if (Tools.isNotEmpty(lu.nickname) && Tools.isNotEmpty(lu.machine.name)) {
								LeConfig.isInfoFilled = true;
								if (Tools.isNotEmpty(lu.machine.activate) && !lu.machine.activate.toString().equals("null")) {
									LeConfig.isDeviceActivated = !lu.machine.activate.is_expired;
								}
							} else {
								LeConfig.isInfoFilled = false;
							}
						} else {
							LeConfig.isDeviceBinded = false;
						}
					}

					if (null != lu) {
						// Passes lu.machine on whether or not the device counted as bound above.
						Tools.saveLeBaby(lu.machine);
					}
					// The broadcast goes out before routing, while this activity is still running.
					Intent intent = new Intent("com.dalvira.zhdd.activity.login");
					sendBroadcast(intent);
					
					dismissLoading();
					// Reports the sign-in to analytics under the user id stored in PHONE_NUM.
					MobclickAgent.onProfileSignIn(LeConfig.PHONE_NUM);
					
					doPageRoute();
				} else {
					dismissLoading();
					// One shake animation object is started on both field layouts, so they shake
					// together.
					Animation shake = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.anim_shake);
					mTelephoneNumberLayout.startAnimation(shake);
					mPasswordLayout.startAnimation(shake);
					toastShow(result.data);
				}
			}

			@Override
			public ResponseResult doInbackground(Activity activity) {
				// Sends the raw field text, so spaces are kept here even though updateBtnStatus
				// ignores them, together with a fixed platform tag and key, by POST through the
				// encrypting request helper.
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("mobile", tel.getText().toString());
				params.put("password", password.getText().toString());
				params.put("platform", "android");
				params.put("key", "YOUR_API_KEY");
				return HttpUtils.startRequestEncrypt(HttpUtils.API_URL + "/api/2.0/member/login_encrypt", params, "POST");
			}
		});
		async.execute();
		// The dialog is tied to the running task; the cancel listener does nothing itself.
		showloading(async, "正在登录...", new CancelLoadingDialogListener() {

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * When an existing instance receives a new intent, both fields are cleared, so the credentials
	 * prefilled by initView do not remain; setIntent makes later getIntent calls return this
	 * intent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		if (tel != null) {
			tel.setText("");
		}
		if (password != null) {
			password.setText("");
		}
		super.onNewIntent(intent);
	}

	/**
	 * Downloads the image at the given URL off the main thread, writes it as a PNG to the elder
	 * avatar path and stores its file URI under parent_image. Unlike getBabyAvatar, it then
	 * dismisses the loading dialog, reports the sign-in and calls doPageRoute, even when the
	 * download returned nothing.
	 */
	private void getHeadImage(String remoteHeadImageFilePath) {
		if (Tools.isNullStr(remoteHeadImageFilePath)) {
			return;
		}
		AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {

			@Override
			protected void onPostExecute(Bitmap result) {
				if (null != result) {
					String path = PathUtil.getElderAvatarPath(getApplicationContext());
					FileOutputStream stream = null;
					try {
						File parentAvatarFile = new File(path);
						// createNewFile makes only the file itself; if the parent directory is
						// missing it throws IOException, which the catch below logs.
						if (!parentAvatarFile.exists()) {
							parentAvatarFile.createNewFile();
						}
						stream = new FileOutputStream(parentAvatarFile);
						// The quality value has no effect for PNG, which is lossless.
						result.compress(Bitmap.CompressFormat.PNG, 100, stream);
						SharedPreferences prefs = getSharedPreferences("com.dalvira.zhdd.user", MODE_PRIVATE);
						Uri parentAvatarUri = Uri.fromFile(parentAvatarFile);
						prefs.edit().putString("parent_image", parentAvatarUri.toString()).apply();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (null != stream)
							try {
								stream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
					}
				}

				dismissLoading();
				MobclickAgent.onProfileSignIn(LeConfig.PHONE_NUM);

				doPageRoute();
			}

			@Override
			protected Bitmap doInBackground(String... urls) {
				// Only the first URL is used. A MalformedURLException or IOException is logged and
				// null is returned, as it is when decodeStream cannot read the data as an image;
				// onPostExecute then skips saving.
				String urldisplay = urls[0];
				Bitmap resultImage = null;
				try {
					URL url = new URL(urldisplay);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.connect();
					InputStream in = urlConnection.getInputStream();
					resultImage = BitmapFactory.decodeStream(in);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return resultImage;
			}
		};
		task.execute(remoteHeadImageFilePath);
	}

	/**
	 * Ignores empty input and the text "null" in any letter case, then downloads and saves the
	 * image the same way getHeadImage does, but to the baby avatar path and under the baby_image
	 * key, with no routing afterward.
	 */
	private void getBabyAvatar(String remoteBabyAvatar) {
		if (Tools.isEmpty(remoteBabyAvatar) || remoteBabyAvatar.equalsIgnoreCase("null")) {
			return;
		}

		AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {

			@Override
			protected void onPostExecute(Bitmap result) {
				if (null != result) {
					String path = PathUtil.getBabyAvatarPath(getApplicationContext());
					FileOutputStream stream = null;
					File babyAvatarFile = new File(path);

					try {
						// FileOutputStream creates the file when it is missing, but a missing
						// parent directory makes it throw, and that exception is logged.
						stream = new FileOutputStream(babyAvatarFile);
						result.compress(Bitmap.CompressFormat.PNG, 100, stream);
						SharedPreferences prefs = getSharedPreferences("com.dalvira.zhdd.user", MODE_PRIVATE);
						Uri babyAvatarUri = Uri.fromFile(babyAvatarFile);
						prefs.edit().putString("baby_image", babyAvatarUri.toString()).apply();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (null != stream)
							try {
								stream.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
					}
				}
			}

			@Override
			protected Bitmap doInBackground(String... urls) {
				String urldisplay = urls[0];
				Bitmap resultImage = null;
				try {
					URL url = new URL(urldisplay);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestMethod("GET");
					urlConnection.connect();
					InputStream in = urlConnection.getInputStream();
					resultImage = BitmapFactory.decodeStream(in);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return resultImage;
			}
		};

		task.execute(remoteBabyAvatar);
	}

	private void register() {
		startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_password:
			startActivity(new Intent(LoginActivity.this, GetLostPasswordActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.tv_register:
			register();
			break;
		}
	}

	/**
	 * The button and the ripple are toggled together, because login is started from the ripple.
	 * Spaces are removed before the checks, so a password of "12 34 5" counts as 5 characters and
	 * keeps both disabled, while "123456" enables them; only spaces are removed, not other
	 * whitespace.
	 */
	private void updateBtnStatus() {
		if ((!Tools.isEmpty(tel.getText().toString().replaceAll(" ", ""))) && (!Tools.isEmpty(password.getText().toString().replaceAll(" ", ""))) && (password.getText().toString().replaceAll(" ", "").length() >= 6)) {
			login.setEnabled(true);
			mLoginRippleView.setEnabled(true);
		} else {
			login.setEnabled(false);
			mLoginRippleView.setEnabled(false);
		}
	}
}
