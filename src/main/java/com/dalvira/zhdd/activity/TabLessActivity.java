/*
 * Runs the app's main tabbed screen. On creation it restores the current user and device and picks
 * a channel to the device: SocketThreadManager when LeConfig.marker is 2, otherwise the shared
 * ImHelper, which logs in with a cached or freshly fetched signature. It then builds eight
 * TabFragment pages in a ViewPager tied to a TabLayout, loads category data into a static list,
 * and asks the server for the newest app version. A newer version opens an update dialog whose
 * inner DownloadTask streams the APK to external storage, shows progress and a broadcast speed
 * string, then starts the installer. The activity registers itself as data and device-state
 * listener on the chosen channel and reflects play state in device_view.
 */
package com.dalvira.zhdd.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;
import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.enums.MediaType;
import com.dalvira.zhdd.enums.PlayState;
import com.dalvira.zhdd.fragment.TabFragment;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.AppVersion;
import com.dalvira.zhdd.model.CategoryItem2;
import com.dalvira.zhdd.model.ImUserSig;
import com.dalvira.zhdd.model.LeMachine;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.model.SubSubCategoryItem;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.service.Net_Service;
import com.dalvira.zhdd.socket.DeviceStateListener;
import com.dalvira.zhdd.socket.SocketThreadManager;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ImHelper;
import com.dalvira.zhdd.util.LeConfig;
import com.dalvira.zhdd.util.LePreference;
import com.dalvira.zhdd.util.OnDataReceivedListener;
import com.dalvira.zhdd.util.PathUtil;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;
import com.dalvira.zhdd.widget.CustomTipDialog2;
import com.dalvira.zhdd.widget.CustomUpdateDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as click listener, data listener, IM callback and device-state listener, so
 * the same object can be handed to ImHelper and SocketThreadManager. Its View.OnClickListener
 * method does nothing; the clickable views get their own anonymous listeners.
 */
public class TabLessActivity extends BaseActivity implements View.OnClickListener, OnDataReceivedListener, ImHelper.OnIMCallbackListener, DeviceStateListener {
    /**
     * Registered in onCreate for the "com.dalvira.zhdd.speed" action. onDestroy unregisters it and
     * sets it to null, so the guard there unregisters it at most once.
     */
    BroadcastReceiver broadcastReceiver;
    private TabLayout tabLayout = null;
    private ViewPager viewPager;
    /**
     * Parallel with mTabTitles: index i holds the page whose title is mTabTitles[i]. The adapter
     * takes its count from this array's length, so both arrays must keep the same size.
     */
    private Fragment[] mFragmentArrays = new Fragment[8];
    private String[] mTabTitles = new String[8];

    private LeUser mLeUser;
    private ImHelper mImHelper;
    private boolean isUnRegister = true;
    private LeMachine mLeBaby;
    CustomUpdateDialog.Builder updateDialogBuilder;
    private CustomTipDialog2 mCustomTipDialog2;

    private final int START_IMAGE_INDEX = 0;
    private final int END_IMAGE_INDEX = 3;
    private int mCurrentImageIndex = START_IMAGE_INDEX;

    private ImUserSig mUserSigWrapper;

    /**
     * Static, so it outlives this activity and other classes can read it. loadCategoryInfo writes
     * it. It stays null until a response deserializes, and it keeps its old value when
     * deserialization throws.
     */
    public static ArrayList<CategoryItem2> mCategoryItemInfo;

    private boolean isImLogin;
    /**
     * Only a nonzero init code is reported, as a toast that includes the code; zero counts as
     * success and is ignored.
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            if (code != 0) {
                toastShow("初始化失败，错误码：" + code);
            }
        }
    };
    int ret = 0;

    @Override
    protected void onNetworkAvailable() {
        super.onNetworkAvailable();
    }

    @Override
    protected void onNetworkDisconnect() {
        super.onNetworkDisconnect();
    }

    private ArrayList<SubSubCategoryItem> listSubSubCategoryItem = null;

    /**
     * Part of the double-press exit: the first back press sets it, and a Runnable posted on
     * handler clears it 1000 ms later.
     */
    boolean isExitReady = false;
    boolean bToLlx = false;
    /**
     * Holds the last "speed" extra received by broadcastReceiver. DownloadTask.onProgressUpdate
     * copies it into the dialog's speed label. It is an empty string until the first broadcast
     * arrives.
     */
    String netSpeed = "";

    /**
     * Implements the double-press exit. While isExitReady is false, a back press shows a toast,
     * arms the flag, schedules the reset and consumes the event. A second back press while it is
     * armed logs the IM helper out and finishes the activity. For example, presses at 0 ms and 600
     * ms exit; presses at 0 ms and 1200 ms only show the toast twice. Keys other than back go to
     * the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && !isExitReady) {
            toastShow("再按一次退出" + getString(R.string.app_name));
            isExitReady = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isExitReady = false;
                }
            }, 1000);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && isExitReady) {

            if (mImHelper != null) {
                mImHelper.logout();
            }
            finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Tears down what onCreate and doInit set up: the network listener, the tip dialog, the IM
     * listeners and the speed receiver.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        disableNetworkChangeListener();

        hideBearDlg();
        // In the socket path (marker 2) the activity never registered itself on ImHelper and
        // mImHelper is never assigned, so removal is skipped.
        if (LeConfig.marker != 2 && mImHelper != null) {
            mImHelper.removeDataReceivedListener(this);
            mImHelper.removeDeviceStateListener(this);
        }

        if (broadcastReceiver != null) {
            this.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Re-establishes the device channel on each return to the foreground. Only marker 1 uses the
     * IM path; any other marker value asks SocketThreadManager to connect. The IM branch mirrors
     * checkUserImSig: with no login and a cached signature it inits and logs in; with no signature
     * it fetches one; when already logged in it reattaches listeners, connects to the device and
     * sends a connect message.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (LeConfig.marker == 1) {
            if (mImHelper != null) {
                if (!mImHelper.isLogin()) {
                    if (Tools.isNotEmpty(mUserSigWrapper)) {
                        // Relies on onCreate having set mLeUser, because its id becomes the IM
                        // identifier.
                        mImHelper.init(LeXiaoXiaoBanApp.getAppContext(), mUserSigWrapper.AccountType, mUserSigWrapper.SdkAppId, mLeUser.id, mUserSigWrapper.Sig);
                        // The callback is set before login so that onIMLoginSuccess or
                        // onIMLoginError reaches this activity.
                        mImHelper.mOnIMCallbackListener = this;
                        mImHelper.login();
                    } else {
                        getTlsUserSig();
                    }
                } else {
                    LeMachine lb = LeXiaoXiaoBanApp.getInstance().getBaby();

                    mImHelper.setOnDataReceivedListener(this);
                    mImHelper.setDeviceStateListener(this);

                    // Prefers the app's current device. It falls back to the one captured in
                    // onCreate only when the app holds none.
                    if (lb != null) {
                        mImHelper.connect(lb.id);
                    } else if (mLeBaby != null) {
                        mImHelper.connect(mLeBaby.id);
                    }

                    // handler may not exist yet on this path, so it is created lazily before
                    // posting.
                    if (handler == null) {
                        handler = new Handler();
                    }

                    // Sent 500 ms after connect rather than at once. The payload is
                    // {"code":"app","act":"connect","data":<user id>}. A JSONException from put is
                    // only printed, and nothing is sent.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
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
                    }, 500);
                }
            }
        } else {
            SocketThreadManager.getInstance().requestConnectDevice();
        }
    }

    /**
     * Dismisses and drops the tip dialog, so calling it again, or when no dialog was shown, does
     * nothing.
     */
    private void hideBearDlg() {
        if (mCustomTipDialog2 != null) {
            mCustomTipDialog2.dismiss();
            mCustomTipDialog2 = null;
        }
    }

    /**
     * Fetches the category catalog with a GET that carries a fixed "key" parameter. The handler
     * does not check result.isSuccess(); it tries to deserialize result.data as a list of
     * CategoryItem2 and silently ignores any exception, leaving mCategoryItemInfo unchanged.
     */
    private void loadCategoryInfo(){
        CustomAsyncTask task = new CustomAsyncTask(this, new IAsyncTask() {
            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                try{
                  mCategoryItemInfo = JsonSerializer.getInstance().deserialize(result.data, ArrayList.class, CategoryItem2.class);
                }catch (Exception e) {

                }
            }
            @Override
            public ResponseResult doInbackground(Activity activity) {
                HashMap<String, Object> param_ = new HashMap<>();
                param_.put("key", "key");
                return HttpUtils.startRequest(HttpUtils.HOST_API + "/api/2.0/catalog/xueban/category", param_, "GET");
            }
        });
        task.execute();
    }

    /**
     * Obtains an IM signature from the server when none is cached. The background part posts the
     * user id, taken from the app or else restored from storage. On success the response is
     * deserialized, used to init and log in the helper, and saved raw under "usersig" so that
     * checkUserImSig can reuse it on a later launch without this request. A response that
     * deserializes to null does nothing. On failure any non-empty server text is shown as a toast.
     */
    private void getTlsUserSig() {
        CustomAsyncTask task = new CustomAsyncTask(this, new IAsyncTask() {
            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                if (result.isSuccess()) {
                    mUserSigWrapper = JsonSerializer.getInstance().deserialize(result.data, ImUserSig.class);
                    if (mUserSigWrapper != null) {
                        mImHelper.init(LeXiaoXiaoBanApp.getAppContext(), mUserSigWrapper.AccountType, mUserSigWrapper.SdkAppId, mLeUser.id, mUserSigWrapper.Sig);
                        // Stores the raw JSON, not the object, because checkUserImSig deserializes
                        // the string again on the next start.
                        LePreference.getInstance().save("usersig", result.data);
                        mImHelper.mOnIMCallbackListener = TabLessActivity.this;
                        mImHelper.login();
                    }
                } else {
                    if (Tools.isNotNullStr(result.data)) {
                        Toast.makeText(TabLessActivity.this, result.data, Toast.LENGTH_SHORT).show();
                    }
                }

            }

            @Override
            public ResponseResult doInbackground(Activity activity) {
                HashMap<String, Object> param_ = new HashMap<>();
                LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
                if (lu == null) {
                    lu = Tools.restoreLeUser();
                }

                param_.put("user", lu.id);
                param_.put("key", "YOUR_API_KEY");
                return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/tls/login", param_, "POST");
            }
        });
        task.execute();
    }

    /**
     * IM setup used by onCreate whenever marker is not 2. It first tries the signature cached in
     * preferences, so a stored "usersig" avoids the network round trip. It then takes one of three
     * paths: init and log in with the cached signature, fetch a new one via getTlsUserSig, or, if
     * already logged in, attach listeners, connect and send the connect message.
     */
    private void checkUserImSig() {
        String userSig = LePreference.getInstance().getString("usersig");
        if (Tools.isNotEmpty(userSig)) {
            mUserSigWrapper = JsonSerializer.getInstance().deserialize(userSig, ImUserSig.class);
        }

        // getImHelper must return a helper here, because isLogin is called on it directly just
        // below.
        mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();

        if (!mImHelper.isLogin()) {
            if (Tools.isNotEmpty(mUserSigWrapper)) {
                mImHelper.init(LeXiaoXiaoBanApp.getAppContext(), mUserSigWrapper.AccountType, mUserSigWrapper.SdkAppId, mLeUser.id, mUserSigWrapper.Sig);
                mImHelper.mOnIMCallbackListener = this;
                mImHelper.login();
            } else {
                getTlsUserSig();
            }
        } else {
            // Unlike onResume and onIMLoginSuccess, this path does not fall back to mLeBaby; with
            // no device in the app, no connect call is made.
            final LeMachine lb = LeXiaoXiaoBanApp.getInstance().getBaby();
            mImHelper.setOnDataReceivedListener(this);
            mImHelper.setDeviceStateListener(this);

            if (lb != null) {
                mImHelper.connect(lb.id);
            }

            if (handler == null) {
                handler = new Handler();
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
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
            }, 500);
        }
    }

    private void initCommunicateWay() {
        if (LeConfig.marker == 2) {//sokect
            if (mLeBaby != null) {
                String url = mLeBaby.ip;
                if (Tools.isNotNullStr(url)) {
                    StringTokenizer tokens = new StringTokenizer(url, ":");
                    LeConfig.g_ServerIP = tokens.nextToken();
                    LeConfig.FILE_PORT = Integer.parseInt(tokens.nextToken());

                    // The return value is discarded; the call is made only to obtain the singleton
                    // after the address is updated.
                    SocketThreadManager.getInstance();
                }
            }
        } else {
            bindService();
        }
    }

    /**
     * Wires up the tab views and the title bar. The back button becomes a user icon that opens
     * TabMineActivity, and device_view opens either device settings or login. Setup of the
     * communication channel and the network listener also happens here. onCreate calls it before
     * initView, which depends on tabLayout and viewPager being found here.
     */
    private void doInit() {
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.tab_viewpager);

        device_view.setBlackColor();
        device_view.setVisibility(View.VISIBLE);

        mBackImageButton.setVisibility(View.VISIBLE);
        mBackImageButton.setImageResource(R.drawable.user_logo);
        ViewGroup.LayoutParams lp = mBackImageButton.getLayoutParams();
        lp.width = Tools.getPixelByDip(this, 25);
        lp.height = Tools.getPixelByDip(this, 25);
        ViewGroup.MarginLayoutParams marginParams = null;
        // setMargins needs MarginLayoutParams. When the existing params are a plain LayoutParams,
        // a MarginLayoutParams is built from them so the width and height just set are kept.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            marginParams = (ViewGroup.MarginLayoutParams) lp;
        } else {
            marginParams = new ViewGroup.MarginLayoutParams(lp);
        }

        final int marg = Tools.getPixelByDip(this, 10);
        marginParams.setMargins(marg, marg, marg, marg);
        mBackImageButton.setLayoutParams(marginParams);

        initCommunicateWay();

        enableNetworkChangeListener();

        mBackImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TabLessActivity.this, TabMineActivity.class);
                startActivity(intent);
            }
        });

        device_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // LeConfig.isLogin decides the target. SINGLE_TOP reuses a LoginActivity that is
                // already at the top instead of stacking a second one.
                if (LeConfig.isLogin) {
                    intent.setClass(TabLessActivity.this, DevicePropertyActivity.class);
                    startActivity(intent);
                } else {
                    intent.setClass(TabLessActivity.this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Downloads the device avatar once and caches it locally. Empty input and the literal text
     * "null" are treated as no avatar. The image is fetched and decoded off the main thread. On
     * the main thread it is written as PNG to PathUtil's avatar path, and the file URI is stored
     * as "baby_image" in the "com.dalvira.zhdd.user" preferences. onCreate checks that key and
     * skips this method once it is set. A failed fetch or an undecodable image returns null, so
     * nothing is stored and the next onCreate tries again.
     */
    private void getBabyAvatar(String remoteBabyAvatar) {
        if (Tools.isEmpty(remoteBabyAvatar) || remoteBabyAvatar.equalsIgnoreCase("null")) {
            return;
        }
        new AsyncTask<String, Void, Bitmap>() {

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
                if (result != null) {
                    File babyAvatarFile = new File(PathUtil.getBabyAvatarPath(getApplicationContext()));
                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(babyAvatarFile);
                        // PNG is lossless, so the quality argument of 100 has no effect on the
                        // output.
                        result.compress(Bitmap.CompressFormat.PNG, 100, out);
                        SharedPreferences prefs = getSharedPreferences("com.dalvira.zhdd.user",
                                Context.MODE_PRIVATE);
                        Uri babyAvatarUri = Uri.fromFile(babyAvatarFile);
                        prefs.edit().putString("baby_image", babyAvatarUri.toString()).apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }.execute(remoteBabyAvatar);
    }

    /**
     * IM route of initCommunicateWay. It acts only when the helper exists and is already logged
     * in: it attaches this activity as listener and asks the device for its info with
     * {"code":"app","act":"machineinfo"}. If the helper is not logged in yet, nothing happens
     * here, and listeners are attached later in onIMLoginSuccess.
     */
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

    /**
     * Order matters: user and device are restored before the avatar check and the channel setup
     * that read them, doInit runs before initView, and the version check starts its loading
     * indicator before the category request.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_layout);
        setTitle("智慧搭档");

        // Replaces this thread's policy with one that permits all operations, so StrictMode flags
        // nothing on the main thread from here on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Keeps netSpeed current from "com.dalvira.zhdd.speed" broadcasts; only the download
        // progress display reads it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dalvira.zhdd.speed");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                netSpeed = intent.getStringExtra("speed");
            }
        };

        this.registerReceiver(broadcastReceiver, intentFilter);

        // Falls back to the user stored on the device when the application object holds none.
        mLeUser = LeXiaoXiaoBanApp.getInstance().getLeUser();
        if (mLeUser == null) {
            mLeUser = Tools.restoreLeUser();
        }

        // Resolves the device from three sources in turn: the app, then the user's machine, then
        // storage. Storage is consulted only when there is no user at all, so a user without a
        // machine leaves mLeBaby null. A device that is found is pushed back into the app so later
        // getBaby calls see it.
        mLeBaby = LeXiaoXiaoBanApp.getInstance().getBaby();

        if (mLeBaby == null) {
            if (mLeUser != null) {
                mLeBaby = mLeUser.machine;
            } else {
                mLeBaby = Tools.restoreLeBaby();
            }

            if (mLeBaby != null) {
                LeXiaoXiaoBanApp.getInstance().setBaby(mLeBaby);
            }
        }

        SharedPreferences prefs = getSharedPreferences("com.dalvira.zhdd.user",
                Context.MODE_PRIVATE);
        String babyImagePath = prefs.getString("baby_image", "");
        // Downloads the avatar only when no local path is stored yet and the device has an avatar
        // URL.
        if (Tools.isEmpty(babyImagePath) && mLeBaby != null && Tools.isNotEmpty(mLeBaby.avatar)) {
            getBabyAvatar(mLeBaby.avatar);
        }
        // Socket path: the old singleton is released first. doInit below then recreates it
        // synchronously through initCommunicateWay with the new address, and 500 ms later this
        // Runnable fetches the instance again and attaches this activity as listener.
        if (LeConfig.marker == 2) {
            SocketThreadManager.releaseInstance();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SocketThreadManager.getInstance();
                    SocketThreadManager.getInstance().setDataReceivedListener(TabLessActivity.this);
                    SocketThreadManager.getInstance().setDeviceStateListener(TabLessActivity.this);
                }
            }, 500);
        } else {
            checkUserImSig();
        }

        doInit();

        checkForNewestVersion();

        initView();
        loadCategoryInfo();
    }

    /**
     * Walks every network the ConnectivityManager reports and returns true when any network of
     * type name "MOBILE" (compared without case) is connected. It returns false when the list is
     * empty or only other types are connected.
     */
    private boolean isUsingGPRSConnection() {
        boolean isUsingGPRSConnection = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo[] = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {

            if (ni.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (ni.isConnected()) {
                    isUsingGPRSConnection = true;
                }
            }


        }
        return isUsingGPRSConnection;
    }

    /**
     * A single dialog object that first acts as the update prompt and, after the user accepts, as
     * the progress view; the builder's child views are shown or hidden to switch between the two.
     * It is set to null on cancel and on completion, so the next use creates a new one.
     */
    CustomUpdateDialog mProgressDialog;
    DownloadTask mDownloadTask;

    /**
     * Shows the update offer for remoteVersion. A toast warns first when mobile data is connected.
     * The negative button has an empty label; it stops Net_Service, cancels any running download
     * and drops the dialog. The positive button starts Net_Service, swaps the dialog into progress
     * mode and starts a DownloadTask with the URL and the version. The dialog is first shown in
     * prompt mode, with the progress views hidden and the version shown as "V" plus the version.
     */
    private void startDownloadNewestVersion(String remoteVersion, final String downloadUrl, String desc) {
        if (isUsingGPRSConnection()) {
            Toast.makeText(getApplicationContext(), "您当前正在使用移动流量!", Toast.LENGTH_SHORT).show();
        }
        updateDialogBuilder = null;
        // Final copy for the anonymous listener; it becomes the file-name suffix. Version "2.1.0"
        // gives ".../download/com.dalvira.zhdd2.1.0.apk".
        final String post_fix = remoteVersion;

        updateDialogBuilder = new CustomUpdateDialog.Builder(this)
                .setTitle("发现新版本")
                .setMessage("更新内容:" + "\n"
                        + desc)
                .setNegativeButton(
                        "",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                stopService(new Intent(TabLessActivity.this, Net_Service.class));

                                if (mDownloadTask != null) {
                                    mDownloadTask.cancel(true);
                                    mDownloadTask = null;
                                }

                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                    mProgressDialog = null;
                                }
                            }
                        }).setPositiveButton(
                        "立即更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (mProgressDialog == null) {
                                    // Normally the dialog already exists from the show call below;
                                    // it is rebuilt here only if it was cancelled in between.
                                    mProgressDialog = updateDialogBuilder.create();
                                    mProgressDialog.setCancelable(true);
                                    mProgressDialog.setCanceledOnTouchOutside(false);
                                }

                                startService(new Intent(TabLessActivity.this, Net_Service.class));
                                // Switches the same dialog into progress mode by revealing the
                                // progress bar, file size text, speed and network labels, and
                                // changing the frame background. Each view is null-checked because
                                // the builder may not have inflated it.
                                if (updateDialogBuilder != null) {
                                    if (updateDialogBuilder.umeng_update_frame != null) {
                                        updateDialogBuilder.umeng_update_frame.setBackgroundResource(R.drawable.update_dlg_bg2);
                                    }
                                    if (updateDialogBuilder.pb_day != null) {
                                        updateDialogBuilder.pb_day.setVisibility(View.VISIBLE);
                                    }
                                    if (updateDialogBuilder.tv_filetip != null) {
                                        updateDialogBuilder.tv_filetip.setVisibility(View.VISIBLE);
                                    }
                                    if (updateDialogBuilder.tv_netspeed != null) {
                                        updateDialogBuilder.tv_netspeed.setVisibility(View.VISIBLE);
                                    }
                                    if (updateDialogBuilder.tv_wifi != null) {
                                        updateDialogBuilder.tv_wifi.setVisibility(View.VISIBLE);
                                    }
                                }
                                mDownloadTask = new DownloadTask(TabLessActivity.this);
                                mDownloadTask.execute(downloadUrl, post_fix);
                                // Attached only once the download starts. Back cancels the dialog
                                // (setCancelable(true)), but a touch outside does not, and
                                // cancelling stops the task and drops the dialog.
                                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        if (mDownloadTask != null) {
                                            mDownloadTask.cancel(true);
                                            mDownloadTask = null;
                                        }

                                        if (mProgressDialog != null) {
                                            mProgressDialog.dismiss();
                                            mProgressDialog = null;
                                        }
                                    }
                                });
                            }
                        });

        // Showing a dialog on a finishing activity can throw a window token error, so nothing is
        // shown then.
        if (!isFinishing()) {
            if (mProgressDialog == null) {
                mProgressDialog = updateDialogBuilder.create();
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
            }
            mProgressDialog.show();

            if (updateDialogBuilder != null) {
                if (updateDialogBuilder.pb_day != null) {
                    updateDialogBuilder.pb_day.setVisibility(View.GONE);
                }
                if (updateDialogBuilder.tv_filetip != null) {
                    updateDialogBuilder.tv_filetip.setVisibility(View.GONE);
                }
                if (updateDialogBuilder.tv_netspeed != null) {
                    updateDialogBuilder.tv_netspeed.setVisibility(View.GONE);
                }
                if (updateDialogBuilder.tv_wifi != null) {
                    updateDialogBuilder.tv_wifi.setVisibility(View.GONE);
                }
                if (updateDialogBuilder.tv_version != null) {
                    updateDialogBuilder.tv_version.setText("V" + remoteVersion);
                }
            }
        }
    }

    /**
     * Asks the server for the newest Android version while a loading indicator is shown. Both
     * version strings are compared as integers after removing every non-digit run: installed
     * "1.2.3" becomes 123, server "1.2.4" becomes 124, and 124 > 123 opens the update dialog. A
     * string with no digits throws NumberFormatException, which is caught, so no dialog appears. A
     * failed request shows the server text as a toast.
     */
    private void checkForNewestVersion() {
        showloading("");
        CustomAsyncTask task = new CustomAsyncTask(this, new IAsyncTask() {
            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                dismissLoading();
                if (result.isSuccess()) {
                    AppVersion av = JsonSerializer.getInstance().deserialize(result.data, AppVersion.class);
                    if (av != null) {
                        try {
                            int currentAppVersion = Integer.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionName.replaceAll("\\D+", ""));
                            int newestAppVersion = Integer.valueOf(av.value.replaceAll("\\D+", ""));
                            if (newestAppVersion > currentAppVersion) {
                                startDownloadNewestVersion(av.value, av.download_url, av.desc);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), result.data, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public ResponseResult doInbackground(Activity activity) {
                HashMap<String, Object> param_ = new HashMap<>();
                param_.put("platform", "android");
                param_.put("key", "YOUR_API_KEY");
                return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/member/app/version", param_, "GET");
            }
        });
        task.execute();
    }

    /**
     * Builds the eight pages: titles and TabFragment instances share indexes 0 to 7, and the
     * fragment argument equals its index. Tabs scroll rather than squeeze because there are eight.
     * Three pages on each side of the current one are kept alive. setupWithViewPager reads the tab
     * labels from the adapter's getPageTitle.
     */
    private void initView() {
        mTabTitles[0] = "神童早教";
        mTabTitles[1] = "故事儿歌";
        mTabTitles[2] = "精灵少年";
        mTabTitles[3] = "智能互动";
        mTabTitles[4] = "同步教材";
        mTabTitles[5] = "精彩动画";
        mTabTitles[6] = "视频看宝宝";
        mTabTitles[7] = "设置设备";

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        mFragmentArrays[0] = TabFragment.newInstance(0);
        mFragmentArrays[1] = TabFragment.newInstance(1);
        mFragmentArrays[2] = TabFragment.newInstance(2);
        mFragmentArrays[3] = TabFragment.newInstance(3);
        mFragmentArrays[4] = TabFragment.newInstance(4);
        mFragmentArrays[5] = TabFragment.newInstance(5);
        mFragmentArrays[6] = TabFragment.newInstance(6);
        mFragmentArrays[7] = TabFragment.newInstance(7);

        PagerAdapter pagerAdapter = new MyViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // The cast requires every entry in mFragmentArrays to be a TabFragment. The fragment
            // receives its own index as the position.
            @Override
            public void onPageSelected(int position) {

                ((TabFragment) mFragmentArrays[position]).onPageSelect(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The callback can arrive off the main thread, so the view update is posted to the UI thread.
     * Only PlayState.Playing marks device_view as playing; every other state clears it.
     */
    @Override
    public void onPlayMedia(PlayState playState, MediaType type, JSONObject data) {
        TabLessActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (playState.equals(PlayState.Playing)) {
                    device_view.setPlaying(true);
                } else {
                    device_view.setPlaying(false);
                }
            }
        });
    }
    /**
     * Unlike onPlayMedia and onRemoteLogin, this updates device_view on the calling thread,
     * without posting.
     */
    @Override
    public void onNetWorkDisconn() {
        if (device_view != null)
            device_view.setPlaying(false);
    }
    /**
     * These listener callbacks are required by the interfaces, but the events they report are
     * ignored on this screen.
     */
    @Override
    public void onConnectionChanged(boolean connect) {

    }
    @Override
    public void onPowerChanged(final int power) {

    }
    @Override
    public void onUpgrade(final int updatingStatus) {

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
    public void onReceivedVoiceMessage(final String streamUrl) {

    }
    /**
     * When the account logs in elsewhere, the playing indicator is cleared on the UI thread.
     */
    @Override
    public void onRemoteLogin() {
        TabLessActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (device_view != null)
                    device_view.setPlaying(false);
            }
        });
    }
    @Override
    public void onDataReceived(String data) {

    }

    /**
     * Resets the retry counter, so a later run of failures again gets the full number of retries.
     * It then attaches listeners, connects to the app's device or else mLeBaby, and after 500 ms
     * sends the connect message. The user id is looked up again at send time (app first, then
     * storage) rather than taken from mLeUser.
     */
    @Override
    public void onIMLoginSuccess() {
        mImLoginRetries = 0;
        if (mImHelper != null) {
            LeMachine lb = LeXiaoXiaoBanApp.getInstance().getBaby();
            mImHelper.setOnDataReceivedListener(this);
            mImHelper.setDeviceStateListener(this);

            if (lb != null) {
                mImHelper.connect(lb.id);
            } else if (mLeBaby != null) {
                mImHelper.connect(mLeBaby.id);
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
                    if (lu == null) {
                        lu = Tools.restoreLeUser();
                    }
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
            }, 500);
        }
    }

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
     * Number of login retries since the last successful IM login.
     */
    private int mImLoginRetries;

    @Override
    public void onIMSendSuccess() {

    }

    /**
     * Only makes sure a helper reference is held; the failed message is not sent again.
     */
    @Override
    public void onIMSendError(int code, String desc) {
        if (mImHelper == null) {
            mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
        }
    }

    /**
     * Shared between DownloadTask's background thread, which writes them, and onProgressUpdate,
     * which formats them as "downloaded/total". totalFileLen is -1 when the server sends no
     * length, but then no progress is published and the label is never drawn.
     */
    private int downloadLen;
    private int totalFileLen;

    /**
     * Downloads the APK. The parameters are the URL and the version suffix. The result string is
     * the absolute file path on success, an error text on a non-200 status or an exception, and
     * null when cancelled. onPostExecute tells success from error by the leading "/". A partial
     * wake lock is held from onPreExecute until onPostExecute or onCancelled releases it.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        private final Context context;
        private PowerManager.WakeLock mWakeLock;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... sParams) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                // Path and suffix both come from startDownloadNewestVersion, so sParams always has
                // two entries.
                String downloadUrl = sParams[0];
                URL url = new URL(downloadUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();
                totalFileLen = fileLength;

                // download the file
                input = connection.getInputStream();
                // Example: suffix "2.1.0" writes to <external
                // storage>/download/com.dalvira.zhdd2.1.0.apk.
                String downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                        "/download/com.dalvira.zhdd" + sParams[1] + ".apk";
                File mFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/");
                // mkdir creates only the last directory level, which is enough because the
                // external storage root already exists.
                if (!mFolder.exists()) {
                    mFolder.mkdir();
                }
                output = new FileOutputStream(downloadPath);

                // Reads in 4096-byte chunks. Percent is computed in long arithmetic, so large
                // files do not overflow: 2,048,000 of 8,192,000 bytes gives 25.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling with back button
                    if (isCancelled()) {
                        // After cancel(true), AsyncTask calls onCancelled instead of
                        // onPostExecute, so returning null here leads to no toast and no install.
                        input.close();
                        return null;
                    }
                    total += count;

                    // The running total is stored as an int for the size label in
                    // onProgressUpdate.
                    downloadLen = (int) total;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
                return downloadPath;
            } catch (Exception e) {
                // The exception text is returned instead of being thrown, so onPostExecute reports
                // it as a download error toast.
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
        }

        /**
         * Runs on the main thread before the download starts. It takes a partial wake lock, tagged
         * with this class's name, to keep the CPU running, and re-shows the dialog unless the
         * activity is finishing.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();
            if (!isFinishing())
                mProgressDialog.show();
        }

        /**
         * Only called when the length is known. It sets the bar to a 0 to 100 range and writes the
         * current speed string. The size label shows the downloaded amount in a colored span
         * followed by the total, each formatted as a readable size by Formatter.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // if we get here, length is known
            updateDialogBuilder.pb_day.setMax(100);
            updateDialogBuilder.pb_day.setProgress(progress[0]);
            updateDialogBuilder.tv_netspeed.setText(netSpeed);
            updateDialogBuilder.tv_filetip.setText(
                    Html.fromHtml("<font color =\"#4fbafc\">" + Formatter.formatFileSize(TabLessActivity.this, downloadLen) + "/" + "</font>" + Formatter.formatFileSize(TabLessActivity.this, totalFileLen)));
        }

        /**
         * Cancellation skips onPostExecute, so the wake lock must be released here as well.
         */
        @Override
        protected void onCancelled() {
            mWakeLock.release();
        }

        /**
         * Releases the wake lock, closes the progress dialog and stops Net_Service for both
         * success and error. On success it shows the path, sets "has_illustrated" to false in the
         * "com.dalvira.zhdd.welcomepage" preferences, and opens the saved file with the
         * package-archive MIME type through a file URI. NEW_TASK is added to the Intent.
         */
        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            mProgressDialog.dismiss();
            mProgressDialog = null;
            stopService(new Intent(TabLessActivity.this, Net_Service.class));

            // Only a saved file's absolute path starts with "/"; anything else is an error text.
            if (result != null && result.startsWith("/")) {
                Toast.makeText(context, "File downloaded :" + result, Toast.LENGTH_LONG).show();

                final SharedPreferences sharedPreferences = getSharedPreferences(
                        "com.dalvira.zhdd.welcomepage", MODE_PRIVATE);
                sharedPreferences.edit().putBoolean("has_illustrated", false).apply();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(result);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                startActivity(intent);
            } else if (result != null)
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Maps each ViewPager position directly to mFragmentArrays and mTabTitles.
     * FragmentPagerAdapter calls getItem only for pages that the FragmentManager does not already
     * hold, so the prebuilt instances are handed over once per page.
     */
    final class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentArrays[position];
        }

        @Override
        public int getCount() {
            return mFragmentArrays.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitles[position];
        }
    }
}
