/*
 * Shows one day's list of parent–child game audio actions from the server, lets the user preview
 * each action's mp3 locally, and mirrors play state reported by the device. onCreate chooses a
 * channel by LeConfig.marker: SocketThreadManager when it is 2, otherwise ImHelper. It registers
 * this activity as that channel's data and device listener and sends a first request. It then
 * calls loadDataByMonth, whose result feeds updateDayTask, which builds the list adapter. Preview
 * clicks drive the animated drawable and the MediaPlayer through the shared fields mSelectedId,
 * mLastTv and mIsPreviewing. onDestroy releases the player and unregisters from the same channel
 * chosen by the same marker test.
 */
package com.dalvira.zhdd.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.adapter.HabitPlanAdapter;
import com.dalvira.zhdd.adapter.MyTaskAdapter;
import com.dalvira.zhdd.adapter.OnPreviewClickListener;
import com.dalvira.zhdd.enums.MediaType;
import com.dalvira.zhdd.enums.PlayState;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.CurrentGrowth_info;
import com.dalvira.zhdd.model.HabitMedia;
import com.dalvira.zhdd.model.HabitPlan;
import com.dalvira.zhdd.model.LeAudioActionItem;
import com.dalvira.zhdd.model.LeAudioActionPlan;
import com.dalvira.zhdd.model.LeMachine;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.model.MainPageResult;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.socket.DeviceStateListener;
import com.dalvira.zhdd.socket.SocketThreadManager;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ImHelper;
import com.dalvira.zhdd.util.LeConfig;
import com.dalvira.zhdd.util.OnDataReceivedListener;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;
import com.dalvira.zhdd.view.ScrollViewWithListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the listener callbacks below, only onDataReceived, onPlayMedia and onIMLoginSuccess have
 * bodies; the rest deliberately do nothing.
 */
@SuppressLint("InflateParams")
public class QinziYouXiActivity extends BaseActivity implements
        View.OnClickListener, MyTaskAdapter.OnCheckListener, HabitPlanAdapter.OnSetAlarmListener,
        OnDataReceivedListener, ImHelper.OnIMCallbackListener, DeviceStateListener

{

    /**
     * Rebuilt on every updateDayTask call and null until the first successful load, which is why
     * onPlayMedia checks it before use.
     */
    private MyTaskAdapter mMyTaskAdapter;
    @InjectView(id = R.id.task_views)
    private ScrollViewWithListView task_views;

    @InjectView(id = R.id.layout_task, click = true)
    private LinearLayout layout_task;
    /**
     * One list instance handed to each new MyTaskAdapter; updateDayTask empties and refills it for
     * the requested date.
     */
    private ArrayList<LeAudioActionItem> listLeActionItem = new ArrayList<LeAudioActionItem>();
    /**
     * 当前宝宝成长信息
     */
    private CurrentGrowth_info mCurrentGrowth_info;

    private HabitPlanAdapter mHabitPlanAdapter;
    private ArrayList<HabitPlan> arrayListHabitPlan;
    /**
     * Parsed server response for the day; updateDayTask reads plans, growth info and growth period
     * from it.
     */
    private MainPageResult mMainPageResult;

    private ImHelper mImHelper;

    /**
     * Id of the last previewed item; -1 means none, so the first preview click takes the
     * "different item" branch.
     */
    private int mSelectedId = -1;

    /**
     * Toggled when the same item is clicked again, choosing between restarting and stopping the
     * preview.
     */
    private boolean mIsPreviewing = false;

    /**
     * View whose right-hand drawable is animating, so it can be reset when another item starts or
     * playback completes.
     */
    private TextView mLastTv = null;
    private boolean isPlayingMusic;

    private HabitMedia mHabitMusic;

    /**
     * A new player is created for each preview and set back to null on release, so a non-null
     * value means a preview is loaded.
     */
    private MediaPlayer mp3Player;

    /**
     * Does nothing unless ImHelper exists and is logged in; then it registers both listeners and
     * sends an app/machineinfo request. Send failures are only logged.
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
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any preview still playing so audio does not outlive the activity.
        releaseMp3Player();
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

    /** 当前播放的状态 */
    private PlayState mPlayState = PlayState.None;
    /** 当前播放的ID */
    private int mVideoId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qinzi);
        setTitle("亲子游戏");
        task_views = (ScrollViewWithListView) findViewById(R.id.task_views);
        // Marker 2 selects the socket channel; any other value uses the IM helper path.
        if (LeConfig.marker == 2) {
            SocketThreadManager.getInstance().setDataReceivedListener(this);
            SocketThreadManager.getInstance().setDeviceStateListener(this);
            // The video-status request (code 202, act "videostatu") is sent one second after
            // onCreate rather than immediately.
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
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }, 1000);
        } else {
            bindService();

            mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
            if (mImHelper != null && mImHelper.isLogin()) {
                mImHelper.setOnDataReceivedListener(this);
                mImHelper.setDeviceStateListener(this);
                mImHelper.setOnDataReceivedListener(this);
                mImHelper.setDeviceStateListener(this);
                try {
                    JSONObject dataJson = new JSONObject();
                    dataJson.put("code", "app");
                    dataJson.put("act", "machineinfo");
                    mImHelper.send(dataJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }

        // Runs on both channel paths, whether or not the device connection succeeded.
        loadDataByMonth();
    }


    @SuppressWarnings("deprecation")
    private void stopAnimation(TextView tv) {
        if (tv != null) {
            // Index 2 of getCompoundDrawables is the right-hand drawable. If it is not animated,
            // the method returns and leaves the icon as it is. Otherwise the animation is stopped
            // and the static preview_record_img icon is put back.
            Drawable rightD = tv.getCompoundDrawables()[2];
            if (!(rightD instanceof AnimationDrawable)) {
                return;
            }
            AnimationDrawable ad = (AnimationDrawable) rightD;

            if (ad != null && ad.isRunning()) {
                ad.stop();
            }
            Drawable d = ContextCompat.getDrawable(QinziYouXiActivity.this, R.drawable.preview_record_img);
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        }
    }

    @SuppressWarnings("deprecation")
    private void startAnimation(TextView tv) {
        if (tv != null) {
            // Replaces the right-hand icon with preview_anim and starts it; the cast requires that
            // resource to be an animation drawable.
            AnimationDrawable ad = (AnimationDrawable) ContextCompat.getDrawable(QinziYouXiActivity.this, R.drawable.preview_anim);
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, ad, null);
            ad.start();
        }
    }

    private void previewMp3(String mp3_url) {
        // Releasing first keeps at most one preview player alive, and it leaves mp3Player null, so
        // the next check always creates a fresh MediaPlayer.
        releaseMp3Player();
        // Set by any setDataSource failure; the player is then left unprepared and nothing plays.
        boolean excepthappen = false;
        if (mp3Player == null) {
            mp3Player = new MediaPlayer();
        }
        try {
            mp3Player.setDataSource(mp3_url);
        } catch (IllegalArgumentException e) {
            excepthappen = true;
            e.printStackTrace();
        } catch (SecurityException e) {
            excepthappen = true;
            e.printStackTrace();
        } catch (IllegalStateException e) {
            excepthappen = true;
            e.printStackTrace();
        } catch (IOException e) {
            excepthappen = true;
            e.printStackTrace();
        }
        // The source is prepared off the UI thread, a remote one too, and starts once it is ready;
        // only when setDataSource succeeded.
        if (!excepthappen) {
            try {
                mp3Player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                mp3Player.prepareAsync();
                // Set on the UI thread before prepareAsync's callback can run, so it is in place
                // before playback can complete.
                mp3Player.setOnCompletionListener(mediaPlayerListener);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    private void releaseMp3Player() {
        if (mp3Player != null) {
            // reset, unlike stop, also ends a player that is still preparing.
            mp3Player.reset();
            // Detached so mediaPlayerListener is not invoked for a player that is being discarded.
            mp3Player.setOnCompletionListener(null);
            mp3Player.release();
            mp3Player = null;
        }
    }

    /**
     * update 任务
     */
    @SuppressLint("SimpleDateFormat")
    private void updateDayTask(String dataStr) {
        // Cleared in place so repeated calls do not append a second day's actions onto the
        // previous ones.
        if (listLeActionItem == null) {
            listLeActionItem = new ArrayList<LeAudioActionItem>();
        }else{
            listLeActionItem.clear();
        }
        // Stays 0 when no plan matches the date; the adapter then gets an empty list and plan id
        // 0.
        int plan_id = 0;
        if (Tools.isNotEmpty(mMainPageResult)) {
            if (null != mMainPageResult.audio_interaction && !mMainPageResult.audio_interaction.isEmpty()) {
                // take the actions of the first plan whose date matches
                for (LeAudioActionPlan item : mMainPageResult.audio_interaction) {
                    // Substring match, so a plan date holding extra text after yyyy-MM-dd still
                    // matches; only the first matching plan is used.
                    if (item != null && item.date.contains(dataStr)) {
                        listLeActionItem.addAll(item.actions);
                        plan_id = item.interaction_id;
                        break;
                    }
                }
            }
        }
        // Requires mMainPageResult to be non-null; the only caller checks this before calling.
        mCurrentGrowth_info = mMainPageResult.current_growth_info;
        if (listLeActionItem == null) {
            listLeActionItem = new ArrayList<LeAudioActionItem>();
        }

        // yyyy-MM-dd strings are fixed-width and zero-padded, so comparing them as strings orders
        // them like calendar dates. A future date is not clickable. A past date is clickable only
        // when the app's growth period equals the server's growth_info.growth_period. Today is
        // always clickable. loadDataByMonth always passes today, so it always lands in the final
        // branch and gets true.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strToday = sdf.format(Calendar.getInstance().getTime());
        boolean clickable = false;
        if (dataStr.compareTo(strToday) > 0) {
            clickable = false;
        } else if (dataStr.compareTo(strToday) < 0) {
            if (LeXiaoXiaoBanApp.getInstance().getGrowth_period() == mMainPageResult.growth_info.growth_period) {
                clickable = true;
            } else {
                clickable = false;
            }
        } else {
            clickable = true;
        }

        // Each call creates a new adapter from the shared list, plan id and clickable flag, then
        // attaches the preview and check listeners.
        mMyTaskAdapter = new MyTaskAdapter(QinziYouXiActivity.this, listLeActionItem, plan_id, clickable);
        mMyTaskAdapter.setOnPreviewClickListener(new OnPreviewClickListener() {

            @Override
            public void onPreviewClick(TextView tv, int id, String mp3_url) {
                // Example: with mSelectedId at -1, clicking item 5 stops the old view's animation
                // (none yet), animates this view and plays. Clicking item 5 again flips
                // mIsPreviewing to false, so it stops and releases. A third click flips it back to
                // true and replays from the start. Every path then records this view and id.
                if (id != mSelectedId) {
                    stopAnimation(mLastTv);
                    startAnimation(tv);
                    mIsPreviewing = true;
                    previewMp3(mp3_url);
                } else {
                    mIsPreviewing = !mIsPreviewing;
                    if (mIsPreviewing) {
                        startAnimation(tv);
                        previewMp3(mp3_url);
                    } else {
                        stopAnimation(tv);
                        releaseMp3Player();
                    }

                }
                mLastTv = tv;
                mSelectedId = id;
            }
        });
        mMyTaskAdapter.setOnCheckListener(QinziYouXiActivity.this);
        task_views.setAdapter(mMyTaskAdapter);
        Tools.setListViewHeightBasedOnChildren(task_views);
        mMyTaskAdapter.notifyDataSetChanged();
    }

    private void loadDataByMonth() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Captured once so the request and the later updateDayTask call use the same date, even if
        // midnight passes while the request runs.
        final String strToday = sdf.format(Calendar.getInstance().getTime());
        new CustomAsyncTask(this, new IAsyncTask() {

            @SuppressLint("SimpleDateFormat")
            @Override
            public void onRecieveData(Activity activity, ResponseResult result) {
                // On failure or empty data the existing list stays as it is; dismissLoading runs
                // on every path.
                if (result.isSuccess() && Tools.isNotNullStr(result.data)) {
                    mMainPageResult = JsonSerializer.getInstance().deserialize(result.data, MainPageResult.class);
                    if (Tools.isNotEmpty(mMainPageResult)) {
                        updateDayTask(strToday);
                    }

                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                sdf.format(Calendar.getInstance().getTime());
                dismissLoading();
            }

            @Override
            public ResponseResult doInbackground(Activity activity) {
                LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
                HashMap<String, Object> param_ = new HashMap<String, Object>();
                // Sends the user's sno and today's date as GET parameters to /api/2.0/index/date.
                param_.put("sno", lu.sno);
                param_.put("date", strToday);
                return HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/index/date", param_, "GET");
            }
        }).execute();
    }


    @Override
    public void onDataReceived(final String data) {
        // Handling is posted to the UI thread, so the listener may call this from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared on every message, including empty ones that return right after.
                mHabitMusic = null;
                if (!Tools.isNotEmpty(data)) {
                    return;
                }
                try {
                    JSONObject jsonData = new JSONObject(data);
                    // Messages whose code contains "server" or "device" are handled the same way:
                    // an act containing Device_Login or Device_Logout sets the global
                    // LeConfig.isDeviceConnect. A missing "act" throws JSONException, which is
                    // caught and logged.
                    if (Tools.isNotEmpty(jsonData) && !jsonData.isNull("code")
                            && jsonData.getString("code").contains("server")) {
                        String loginStr = jsonData.getString("act");
                        if (Tools.isNotEmpty(loginStr)) {
                            if (loginStr.contains("Device_Login")) {
                                LeConfig.isDeviceConnect = true;
                            } else if (loginStr.contains("Device_Logout")) {
                                LeConfig.isDeviceConnect = false;
                            } else if (loginStr.contains("Device_APP_Connection_Switched")) {

                            }
                        }
                    } else if (Tools.isNotEmpty(jsonData) && !jsonData.isNull("code")
                            && jsonData.getString("code").contains("device")) {
                        String loginStr = jsonData.getString("act");
                        if (Tools.isNotEmpty(loginStr)) {
                            if (loginStr.contains("Device_Login")) {
                                LeConfig.isDeviceConnect = true;
                            } else if (loginStr.contains("Device_Logout")) {
                                LeConfig.isDeviceConnect = false;
                            } else if (loginStr.contains("Device_APP_Connection_Switched")) {

                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            default:
                break;
        }
    }

    @Override
    public void onCheckClick() {

    }

    @Override
    public void finishSetAlarm() {

    }


    @Override
    public void onUpgrade(int updatingStatus) {

    }

    @Override
    public void onCheckDeviceVersion(String version) {

    }

    @Override
    public void onPlayMedia(final PlayState playState, MediaType type, final JSONObject data) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mPlayState = playState;

                // The type defaults to "cartoon" when absent, so only messages that say "game"
                // mark a row in the list.
                String playType = "cartoon";
                if (data.has("type")) {
                    playType = data.optString("type");
                }
                // For Playing or Pause, mVideoId is updated only when VideoId is present,
                // otherwise the previous id is kept. Example: {"type":"game","VideoId":12} while
                // playing calls updateWidgetStatus(12, Playing). The same message with type
                // "cartoon" clears the marker with (-1, None).
                if (playState.equals(PlayState.Playing)) {
                    if (data.has("VideoId")) {
                        mVideoId = data.optInt("VideoId");
                    }
                    if (Tools.isNotEmpty(playType) && playType.equalsIgnoreCase("game")) {
                        if (mMyTaskAdapter != null) {
                            mMyTaskAdapter.updateWidgetStatus(mVideoId, mPlayState);
                        }
                    } else {
                        if (mMyTaskAdapter != null) {
                            mMyTaskAdapter.updateWidgetStatus(-1, PlayState.None);
                        }
                    }
                } else if (playState.equals(PlayState.Pause)) {
                    if (data.has("VideoId")) {
                        mVideoId = data.optInt("VideoId");
                    }
                    if (Tools.isNotEmpty(playType) && playType.equalsIgnoreCase("game")) {
                        if (mMyTaskAdapter != null) {
                            mMyTaskAdapter.updateWidgetStatus(mVideoId, mPlayState);
                        }
                    } else {
                        if (mMyTaskAdapter != null) {

                            mMyTaskAdapter.updateWidgetStatus(-1, PlayState.None);
                        }
                    }
                } else {
                    // Any other state clears the id, and the adapter is told only when the type is
                    // game.
                    mVideoId = -1;
                    if (Tools.isNotEmpty(playType) && playType.equalsIgnoreCase("game")) {
                        if (mMyTaskAdapter != null) {
                            mMyTaskAdapter.updateWidgetStatus(mVideoId, mPlayState);
                        }
                    }
                }


            }
        });
    }

    @Override
    public void onRemoteLogin() {

    }

    @Override
    public void onNetWorkDisconn() {

    }

    @Override
    public void onPlayPrevFailed() {

    }

    @Override
    public void onPlayNextFailed() {

    }

    @Override
    public void onPowerChanged(int power) {

    }

    @Override
    public void onConnectionChanged(boolean connect) {

    }

    @Override
    public void onIMLoginSuccess() {
        // Re-registers both listeners, connects to the current machine's id, and 500 ms later
        // sends app/connect carrying the user id.
        if (mImHelper != null) {
            LeMachine lb = LeXiaoXiaoBanApp.getInstance().getBaby();
            mImHelper.setOnDataReceivedListener(this);
            mImHelper.setDeviceStateListener(this);
            mImHelper.connect(lb.id);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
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
            }, 500);
        }
    }

    @Override
    public void onReceivedVoiceMessage(String url) {

    }

    @Override
    public void onIMLoginError(int error, String msg) {

    }

    @Override
    public void onIMSendSuccess() {

    }

    @Override
    public void onIMSendError(int error, String msg) {

    }

    /** 媒体播放完成监听器 */
    private MediaPlayer.OnCompletionListener mediaPlayerListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Only the icon is reset: mIsPreviewing and mSelectedId keep their values, so the next
            // click on the same item goes through the toggle branch in onPreviewClick.
            if (mLastTv != null) {
                stopAnimation(mLastTv);
            }
        }
    };

}
