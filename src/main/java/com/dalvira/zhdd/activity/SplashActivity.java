/*
 * Startup screen that decides which screen follows, based on credentials saved in the
 * "com.dalvira.zhdd.user" preferences. If the phone or password is missing, it opens LoginActivity
 * after one second. With credentials and a network connection, silentAutoLogin posts an encrypted
 * login; success fills the LeConfig globals, the app's user and device, and the saved copies,
 * after which doPageRoute picks the next screen. Without a network, or on login failure, it
 * returns to LoginActivity. Analytics page timing is reported manually in onResume and onPause.
 */
package com.dalvira.zhdd.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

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

public class SplashActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Used as the page name for analytics page timing.
	 */
	private static final String TAG = SplashActivity.class.getSimpleName();
	/**
	 * Set by delayed runnables and started by onClick.
	 */
	private Intent intent;
	/**
	 * Set true only by checkLogin and cleared on each path that leaves the splash.
	 */
	private boolean bInCheck;

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume; manual page timing is needed because onCreate turns
		// off automatic activity tracking.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, or the window feature cannot be applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		hideTitleView();

		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD){
			// Permits disk and network work on the main thread for this thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		SharedPreferences prefs = getSharedPreferences("com.dalvira.zhdd.user", MODE_PRIVATE);
		String tel = prefs.getString("user_telephone", "");
		String pwd = prefs.getString("pwd", "");
		if (Tools.isEmpty(tel)||Tools.isEmpty(pwd)) {
			LeConfig.isLogin = false;
			bInCheck = false;
			// A one-second delay keeps the splash visible before LoginActivity opens.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					intent = new Intent(SplashActivity.this,LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				}
			}, 1000);
		}else{
			if(Tools.isNetworkAvailable(this))
				silentAutoLogin();
			else{
	        	// Without a network, LoginActivity is opened at once with "nonetwork" set to true.
	        	Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
	        	intent.putExtra("nonetwork", true);
	        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	startActivity(intent);
	        	bInCheck = false;
	        	toastShow("没有网络...");
	        	finish();
	        }
		}

        /**设置打印出错日志**/
        MobclickAgent.setDebugMode(true);
        // SDK发生错误时的日志加密
        MobclickAgent.enableEncrypt(true);
        // 关闭自动统计页面
        MobclickAgent.openActivityDurationTrack(false);
        // 设置场景类型
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

	@Override
	public void finish() {
		super.finish();
		// Every exit from the splash uses the fade-out animation.
		activityAnimFadeout();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void silentAutoLogin(){
		new CustomAsyncTask(this, new IAsyncTask() {

			@Override
			public ResponseResult doInbackground(Activity activity) {
				// Credentials are read from preferences again on the background thread rather than
				// passed in from onCreate.
				SharedPreferences prefs = activity.getSharedPreferences("com.dalvira.zhdd.user", MODE_PRIVATE);
				HashMap<String, Object> param_ = new HashMap<String, Object>();
				param_.put("mobile", prefs.getString("user_telephone", ""));
				param_.put("password", prefs.getString("pwd", ""));
				param_.put("platform", "android");
				param_.put("token", "test");
				param_.put("key","YOUR_API_KEY");
				return HttpUtils.startRequestEncrypt(HttpUtils.API_URL+"/api/2.0/member/login_encrypt", param_, "POST");
			}

			@Override
			public void onRecieveData(Activity activity, ResponseResult result) {
                // The login event is logged for every response, success or failure.
                MobclickAgent.onEvent(SplashActivity.this,"EVENT_XIAOXIAOBAN_LOGIN");
                // Success requires both a success flag and non-empty data.
                if (result.isSuccess() && Tools.isNotNullStr(result.data)) {
                    LeConfig.isLogin = true;
                    SocketInputThread.kickOffline = false;
                    LeUser lu = JsonSerializer.getInstance().deserialize(result.data, LeUser.class);
                    LeMachine lbaby = null;
                    if (lu != null){
                        lbaby = lu.machine;
                        LeConfig.PHONE_NUM = lu.id;
                        LeConfig.nickname = lu.nickname;
                        LeXiaoXiaoBanApp.getInstance().setBaby(lbaby);
                    }
                    // The device counts as bound only if it exists, its string form is not "null",
                    // and its id is non-empty.
                    if ( lbaby != null && !lbaby.toString().equals("null") && Tools.isNotEmpty(lbaby.id)) {
                        LeConfig.isDeviceBinded = true;
                        LeConfig.MAC_ID = lbaby.id;
                        LeConfig.babyname = lbaby.name;
                        LeConfig.marker = lbaby.marker;
                        if(Tools.isNotEmpty(lbaby.avatar)){
                            getBabyAvatar(lbaby.avatar);
                        }
                        // server ip
                        String url = lbaby.ip;
                        if (Tools.isNotNullStr(url)) {
                            StringTokenizer tokens = new StringTokenizer(url, ":");
                            LeConfig.g_ServerIP = tokens.nextToken();
                            LeConfig.FILE_PORT = Integer.parseInt(tokens.nextToken());
                        }
                        // 是否填写信息(是否写了昵称和机器名称)
                        if (Tools.isNotEmpty(lu.nickname) && Tools.isNotEmpty(lbaby.name)) {
                            LeConfig.isInfoFilled = true;
                            // 是否激活
                            if (Tools.isNotEmpty(lbaby.activate) && !lbaby.activate.toString().equals("null")) {
                                LeConfig.isDeviceActivated = !lbaby.activate.is_expired;
                            }
                        } else {
                            LeConfig.isInfoFilled = false;
                        }
                    } else {
                        // For an unbound device, isInfoFilled and isDeviceActivated keep their
                        // earlier values; doPageRoute then goes to ConnectWifiActivity2
                        // regardless.
                        LeConfig.isDeviceBinded = false;
                    }
					// The user and device are stored in the app and saved, even when the device is
					// null.
					LeXiaoXiaoBanApp.getInstance().setUser(lu);
                    Tools.saveLeUser(lu);
                    Tools.saveLeBaby(lbaby);
                    // Announces the login through a broadcast with this action string.
                    Intent intent = new Intent("com.dalvira.zhdd.activity.login");
                    sendBroadcast(intent);
                    dismissLoading();
                    MobclickAgent.onProfileSignIn(LeConfig.PHONE_NUM);// 用户帐号
                    // Must run after the LeConfig flags above are set, because the routing reads
                    // them.
                    doPageRoute();
                    bInCheck = false;
                } else {
                    // On failure it returns to LoginActivity and shows the server message, if any.
                    bInCheck = false;
                    LeConfig.isLogin = false;
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    if(Tools.isNotNullStr(result.data)) {
                        toastShow(result.data);
                    }
                    finish();
                }
			}
		}).execute();
	}
	
	 private void doPageRoute() {
         // Logged in and bound with info filled goes to TabLessActivity. Bound without info goes
         // to FillInfoPopupActivity. Unbound goes to ConnectWifiActivity2. Not logged in goes to
         // LoginActivity.
         if (LeConfig.isLogin) {
             if (LeConfig.isDeviceBinded) {
                 if (LeConfig.isInfoFilled) {
                     Intent t = new Intent(this, TabLessActivity.class);
                     t.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                     startActivity(t);
                 } else {
                     Intent t = new Intent(this, FillInfoPopupActivity.class);
                     startActivity(t);
                 }
             } else {
             	Intent t = new Intent(this,ConnectWifiActivity2.class);
     			startActivity(t);
             }
         } else {
           Intent intent = new Intent(SplashActivity.this,LoginActivity.class);
           intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
           startActivity(intent);
         }
         // The splash finishes after every branch.
         finish();
	}



	/**
     * 下载并保存宝贝头像
     */
    private void getBabyAvatar(String remoteBabyAvatar) {
        if (Tools.isEmpty(remoteBabyAvatar)){
            return;
        }
        // Downloads and decodes the image off the main thread; a malformed URL or I/O error yields
        // null, and then nothing is saved.
        new AsyncTask<String, Void, Bitmap> () {

            @Override
            protected Bitmap doInBackground(String... params) {
                String urldisplay = params[0];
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
            
            @Override
    		protected void onPostExecute(Bitmap result) {
            	//保存头像图片
    			if (result != null) {
    				// Writes the bitmap as PNG to the baby avatar path and stores its file URI
    				// under "baby_image" only after compress succeeds. PNG output ignores the
    				// quality value of 100.
    				String path = PathUtil.getBabyAvatarPath(getApplicationContext());
                    FileOutputStream out = null;
                    File babyAvatarFile = new File(path);
					try {
						
						out = new FileOutputStream(babyAvatarFile);
						result.compress(Bitmap.CompressFormat.PNG, 100, out);
						
						SharedPreferences prefs = getSharedPreferences("com.dalvira.zhdd.user", MODE_PRIVATE);
						Uri baby_img_uri = Uri.fromFile(babyAvatarFile);
						prefs.edit().putString("baby_image", baby_img_uri.toString()).apply();
					} catch (Exception e) {
					    e.printStackTrace();
					} finally {
						// The stream is closed in finally, so it is released even when writing or
						// saving the preference throws.
						try {
							if (out != null) {
								out.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
    			}

    		}
            
        }.execute(remoteBabyAvatar);
    }

	/**
	 * Makes the same decision as onCreate, but marks bInCheck and uses the handler with delays of
	 * 1500 ms without credentials and 1200 ms with them.
	 */
	private void checkLogin(){
		bInCheck = true;
		SharedPreferences prefs = getSharedPreferences("com.dalvira.zhdd.user", MODE_PRIVATE);
		String tel = prefs.getString("user_telephone", "");
		String pwd = prefs.getString("pwd", "");
		if (Tools.isEmpty(tel)||Tools.isEmpty(pwd)) {
			LeConfig.isLogin = false;
			handler.postDelayed(new Runnable() {
				public void run() {
					bInCheck = false;
                    Intent intent = new Intent(SplashActivity.this,LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
					finish();
				}
			}, 1500);
		}else{
			handler.postDelayed(new Runnable() {
				public void run() {
					if(Tools.isNetworkAvailable(SplashActivity.this))
						silentAutoLogin();
					else{
						Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
			        	intent.putExtra("nonetwork", true);
			        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        	startActivity(intent);
			        	bInCheck = false;
			        	finish();
					}
				}  
			}, 1200);	
		}
	}


    @Override
    public void onClick(View v) {
        switch (v.getId()){
           
        }
		// The switch has no cases, so any click starts whatever the intent field holds.
		startActivity(intent);
    }
}
