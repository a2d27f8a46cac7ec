/*
 * Shows the signed-in user's habit plans for today in a swipe list, lets the user delete them, and
 * preloads the habit customization items into static lists. onCreate picks a channel by
 * LeConfig.marker: when it is 2 it registers with SocketThreadManager, otherwise with the app's
 * ImHelper. Either way it sends a status query, sets up the swipe delete menu, then starts
 * loadHabitsPlan and getPainpointList in parallel. loadHabitsPlan rebuilds the adapter and picks
 * the row to scroll to. onDataReceived moves the selection to whichever plan the device reports as
 * playing, and isPlayingMusic stops a later reload from overriding that scroll. finishSetAlarm
 * reloads the list and tells the peer through the same channel, and onDestroy unregisters from
 * that channel.
 */
package com.dalvira.zhdd.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.adapter.HabitPlanAdapter;
import com.dalvira.zhdd.enums.MediaType;
import com.dalvira.zhdd.enums.PlayState;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.HabitMedia;
import com.dalvira.zhdd.model.HabitPlan;
import com.dalvira.zhdd.model.LeMachine;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.model.PainPointItem;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.socket.DeviceStateListener;
import com.dalvira.zhdd.socket.SocketThreadManager;
import com.dalvira.zhdd.util.CommonUtil;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ImHelper;
import com.dalvira.zhdd.util.LeConfig;
import com.dalvira.zhdd.util.OnDataReceivedListener;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;
import com.dalvira.zhdd.view.swipemenu.SwipeMenu;
import com.dalvira.zhdd.view.swipemenu.SwipeMenuCreator;
import com.dalvira.zhdd.view.swipemenu.SwipeMenuItem;
import com.dalvira.zhdd.view.swipemenu.SwipeMenuListView;
import com.dalvira.zhdd.view.swipemenu.SwipeMenuListView.OnMenuItemClickListener;
import com.dalvira.zhdd.view.swipemenu.SwipeMenuListView.OnSwipeListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.util.async.Async;

/**
 * 好习惯速成
 *
 */
@SuppressLint("InflateParams")
public class GoodHabitActivity extends BaseActivity implements
        OnClickListener, HabitPlanAdapter.OnSetAlarmListener, OnDataReceivedListener, ImHelper.OnIMCallbackListener, DeviceStateListener {
    /**
     * Header area shown and hidden together with the list, depending on whether the loaded plan
     * list is empty.
     */
    @InjectView(id = R.id.view_habit)
    private View view_habit;

    /**
     * 绑定习惯listView
     */
    @InjectView(id = R.id.list_habitplan)
    private SwipeMenuListView listview_habitplan;
    /**
     * Rebuilt on each loadHabitsPlan run, so it is null until the first load completes; callers
     * check for null before use.
     */
    private HabitPlanAdapter mHabitPlanAdapter;
    /**
     * 习惯计划列表
     */
    private ArrayList<HabitPlan> arrayListHabitPlan;
    /**
     * Static so other screens can read it; getPainpointList reuses the existing instance and
     * clears it rather than replacing it, so references taken earlier see the new contents.
     */
    public static ArrayList<PainPointItem> mPainPointList;
    /**
     * Ids of the customization items the server marks as selected; cleared and refilled on each
     * successful getPainpointList response.
     */
    public static ArrayList<Integer> mSelectedPainPointIds = new ArrayList<Integer>();
    private ImHelper mImHelper;
    /**
     * Last media report parsed from a device "habit" message; the adapter uses it to show which
     * plan is playing.
     */
    private HabitMedia mHabitMusic;
    /**
     * Set while the device reports a habit item as playing; loadHabitsPlan then leaves the scroll
     * position alone so it does not jump away from the playing row.
     */
    private boolean isPlayingMusic;

    /**
     * Installs a placeholder view shown by the list when the adapter has no rows; loadHabitsPlan
     * calls this on every reload.
     */
    private void addEmptyView() {
        // Guard so repeated reloads do not stack extra placeholder views into the parent layout.
        if (listview_habitplan.getEmptyView() != null) {
            return;
        }

        View emptyView = LayoutInflater.from(this).inflate(
                R.layout.tabindex_emptyview, null);
        LinearLayout root_view = (LinearLayout) emptyView.findViewById(R.id.root_view);
        Button btn_customhabit = (Button) emptyView.findViewById(R.id.btn_customhabit);
        // The button in the placeholder opens the customization screen, so an empty list still
        // gives the user a way to create plans.
        btn_customhabit.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);
        btn_customhabit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(GoodHabitActivity.this, MyPainPointSelectActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        // The placeholder fills the list's parent, which must be a ViewGroup because the cast
        // below adds it there.
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        root_view.setOrientation(LinearLayout.VERTICAL);
        root_view.setGravity(Gravity.CENTER);
        emptyView.setLayoutParams(params);

        ((ViewGroup) listview_habitplan.getParent()).addView(emptyView);
        // After this, the list toggles between itself and the placeholder on its own based on the
        // adapter's count.
        listview_habitplan.setEmptyView(emptyView);
    }

    /**
     * 获取习惯定制项
     */
    private void getPainpointList() {
        // Fetches the customization items over HTTP; the request runs in doInbackground and the
        // result is applied in onRecieveData.
        new CustomAsyncTask(this, new IAsyncTask() {

            @Override
            public void onRecieveData(Activity mActivity, ResponseResult response) {
                // On failure both static lists keep their previous contents; they are cleared only
                // when a successful response arrives.
                if (response.isSuccess()) {
                    mSelectedPainPointIds.clear();
                    ArrayList<PainPointItem> list = JsonSerializer.getInstance().deserialize(
                            response.data, ArrayList.class, PainPointItem.class);
                    if (mPainPointList == null) {
                        mPainPointList = new ArrayList<PainPointItem>();
                    } else {
                        mPainPointList.clear();
                    }

                    // Copies each item and records its id when the server flags it as selected.
                    // For example, items with ids 3, 5 and 8 where only 5 is selected leave
                    // mSelectedPainPointIds as [5].
                    for (PainPointItem ppi : list) {
                        mPainPointList.add(ppi);

                        if (ppi.selected) {
                            mSelectedPainPointIds.add(ppi.id);
                        }
                    }
                }
            }


            @Override
            public ResponseResult doInbackground(Activity mActivity) {
                HashMap<String, Object> param_ = new HashMap<>();
                // Uses the in-memory user and falls back to the user restored by Tools when the
                // app instance has none; the same fallback appears in every request below.
                LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
                if (lu == null) {
                    lu = Tools.restoreLeUser();
                }
                param_.put("sno", lu.sno);
                return HttpUtils
                        .startRequest(HttpUtils.API_URL
                                + "/api/2.0/operation/habit/habits", param_, "GET");
            }
        }).execute();
    }

    /**
     * Registers this screen for IM data and device-state callbacks and asks the device for its
     * machine info, but only when the ImHelper exists and reports a login.
     */
    private void bindService() {
        mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();

        if (null != mImHelper && mImHelper.isLogin()) {
            mImHelper.setOnDataReceivedListener(this);
            mImHelper.setDeviceStateListener(this);
            try {
                JSONObject dat = new JSONObject();
                dat.put("code", "app");
                dat.put("act", "machineinfo");

                mImHelper.send(dat.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unregisters through the same channel LeConfig.marker selected in onCreate, so callbacks stop
     * reaching a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (LeConfig.marker == 2) {
            SocketThreadManager.getInstance().removeDataReceivedListener(GoodHabitActivity.this);
            SocketThreadManager.getInstance().removeDeviceStateListener(this);
        } else {
            if (mImHelper != null) {
                mImHelper.removeDataReceivedListener(this);
                mImHelper.removeDeviceStateListener(this);
            }
        }
    }

    /**
     * Builds the screen, chooses the message channel, configures the swipe delete menu, and starts
     * both data loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodhabit);
        setTitle("好习惯速成");
        mTvUpright.setVisibility(View.VISIBLE);
        mTvUpright.setText("习惯定制");
        mTvUpright.setTextColor(Color.BLACK);
        // The title-bar action opens the customization screen with fromFillInfoPage set and
        // CLEAR_TOP, which differs from the SINGLE_TOP launch used by the empty-view button.
        mTvUpright.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodHabitActivity.this, MyPainPointSelectActivity.class);
                intent.putExtra("fromFillInfoPage", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        listview_habitplan = (SwipeMenuListView) findViewById(R.id.list_habitplan);
        listview_habitplan.setHiderMore(true);
        // When marker is 2, messages go through SocketThreadManager; otherwise they go through
        // ImHelper.
        if (LeConfig.marker == 2) {
            SocketThreadManager.getInstance().setDataReceivedListener(this);
            SocketThreadManager.getInstance().setDeviceStateListener(this);
            // After a one-second delay, sends a code 202 "videostatu" query over the socket; both
            // JSON and send failures are only printed.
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
            // The IM path registers listeners and requests machine info, and only when the helper
            // is already logged in; otherwise onIMLoginSuccess does the registration later.
            bindService();

            mImHelper = LeXiaoXiaoBanApp.getInstance()
                    .getImHelper();
            if (null != mImHelper && mImHelper.isLogin()) {
                mImHelper
                        .setOnDataReceivedListener(GoodHabitActivity.this);
                mImHelper.setDeviceStateListener(this);
                if (null != mImHelper && mImHelper.isLogin()) {
                    try {
                        JSONObject dat = new JSONObject();
                        dat.put("code", "app");
                        dat.put("act", "machineinfo");

                        mImHelper.send(dat.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        // Builds the swipe menu for each row as it is created; it reads arrayListHabitPlan by
        // position, so it depends on the list held by the adapter.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu, int pos) {

                // Rows whose is_customized is 2 get no menu items, so they cannot be swiped away
                // for deletion.
                if (arrayListHabitPlan.get(pos) != null && arrayListHabitPlan.get(pos).is_customized == 2) {
                    return;
                }

                // Adds one item, a 90dp-wide light grey delete button; its index is 0, which the
                // click handler below matches.
                SwipeMenuItem deleteItem = new SwipeMenuItem(GoodHabitActivity.this);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(240, 240, 240)));

                deleteItem.setWidth(Tools.getPixelByDip(GoodHabitActivity.this, 90));

                deleteItem.setIcon(R.drawable.btn_del);

                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listview_habitplan.setMenuCreator(creator);


        listview_habitplan
                .setOnMenuItemClickListener(new OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(final int position, SwipeMenu menu,
                                                   int index) {
                        // Index 0 is the only menu item added by the creator, so it is the delete
                        // action; other indexes do nothing.
                        switch (index) {
                            case 0:
                                new CustomAsyncTask(GoodHabitActivity.this, new IAsyncTask() {

                                    @Override
                                    public void onRecieveData(Activity mActivity,
                                                              ResponseResult response) {
                                        // The list may have been replaced by a reload while the
                                        // request ran, so the position is checked against the
                                        // current size before removing. The row is removed locally
                                        // only on success, without a reload.
                                        if (response.isSuccess() && arrayListHabitPlan != null && position < arrayListHabitPlan.size()) {
                                            arrayListHabitPlan.remove(position);
                                            mHabitPlanAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public ResponseResult doInbackground(Activity mActivity) {
                                        HashMap<String, Object> param_ = new HashMap<String, Object>();
                                        LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
                                        if (lu == null) {
                                            lu = Tools.restoreLeUser();
                                        }
                                        param_.put("sno", lu.sno);

                                        ResponseResult response = null;
                                        // Picks the delete endpoint by plan type: is_customized 1
                                        // deletes from habits_customized_plan/{id}, and any other
                                        // value deletes from habits_plan/{id}. For example, a plan
                                        // with id 42 and is_customized 0 is sent to
                                        // habits_plan/42.
                                        if (arrayListHabitPlan.get(position).is_customized == 1) {
                                            response = HttpUtils
                                                    .startRequest(HttpUtils.API_URL
                                                                    + "/api/2.0/operation/habit/habits_customized_plan/" + arrayListHabitPlan.get(position).id,
                                                            param_, "DELETE");
                                        } else {
                                            response = HttpUtils
                                                    .startRequest(HttpUtils.API_URL
                                                                    + "/api/2.0/operation/habit/habits_plan/" + arrayListHabitPlan.get(position).id,
                                                            param_, "DELETE");
                                        }
                                        return response;
                                    }
                                }).execute();

                                break;
                            default:
                                break;

                        }
                        return false;
                    }
                });

        listview_habitplan.setOnSwipeListener(new OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
            }

            @Override
            public void onSwipeEnd(int position) {

            }

            @Override
            public void onClickSwipeOpen(int position) {

            }
        });

        // 载入所有习惯计划列表
        loadHabitsPlan();
        // Runs alongside loadHabitsPlan; the two requests are independent and can finish in either
        // order.
        getPainpointList();
    }

    /**
     * Loads today's plans with RxJava, then rebuilds the adapter on the UI thread and picks the
     * row to focus.
     */
    @SuppressLint("SimpleDateFormat")
    private void loadHabitsPlan() {

        // Today's date in yyyy-MM-dd form is captured once here and sent as the date parameter, so
        // the server returns that day's plans.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        final String strToday = sdf.format(Calendar.getInstance().getTime());

        Async.start(new Func0<ResponseResult>() {

            @Override
            public ResponseResult call() {
                LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
                if (lu == null) {
                    lu = Tools.restoreLeUser();
                }
                HashMap<String, Object> param_ = new HashMap<String, Object>();
                param_.put("sno", lu.sno);
                param_.put("date", strToday);
                return HttpUtils
                        .startRequest(HttpUtils.API_URL
                                + "/api/2.0/operation/habit/habits_plan", param_, "GET");
            }
        }).filter(new Func1<ResponseResult, Boolean>() {

            // Drops null, empty or unsuccessful results. A dropped result skips the subscribe step
            // below, but doOnCompleted still runs and rebuilds the adapter from whatever list is
            // already held.
            @Override
            public Boolean call(ResponseResult arg0) {

                return arg0 != null && Tools.isNotEmpty(arg0) ? arg0
                        .isSuccess() : false;
            }
        }).doOnCompleted(new Action0() {

            @Override
            public void call() {
                // Keeps the list non-null so the adapter and the scan below never see null, even
                // on the first failed load.
                if (arrayListHabitPlan == null) {
                    arrayListHabitPlan = new ArrayList<>();
                }
                // The completion callback can run off the main thread, and the adapter, list and
                // visibility changes must happen on the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mHabitPlanAdapter = new HabitPlanAdapter(
                                GoodHabitActivity.this, arrayListHabitPlan, listview_habitplan);
                        mHabitPlanAdapter.setOnSetAlarmListener(GoodHabitActivity.this);
                        listview_habitplan.setAdapter(mHabitPlanAdapter);
                        addEmptyView();

                        // Only the HH:mm:ss part of the current time is used; plan times are
                        // compared to it as plain strings.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String date = formatter.format(Calendar.getInstance().getTime());
                        String[] date_str = date.split(" ");
                        if (arrayListHabitPlan != null) {
                            for (int i = 0; i < arrayListHabitPlan.size(); i++) {
                                HabitPlan item = arrayListHabitPlan.get(i);
                                if (item != null) {
                                    // String comparison matches clock order only while item.time
                                    // uses the same zero-padded HH:mm:ss form. Earlier items lose
                                    // time editing; the first item at or after now stops the scan,
                                    // and an exact match also loses editing. For example, with
                                    // times 07:00:00, 12:00:00 and 20:00:00 and now 12:00:00, the
                                    // first two become non-editable, row 1 is selected, and row 2
                                    // stays editable.
                                    if (item.time.compareTo(date_str[1]) >= 0) {
                                        if (item.time.compareTo(date_str[1]) == 0) {
                                            item.allowEditTime = false;
                                        }
                                        // A playing item reported by the device keeps the
                                        // selection; otherwise the list scrolls to the next
                                        // upcoming plan.
                                        if (!isPlayingMusic) {
                                            listview_habitplan.setSelection(i);
                                        }
                                        break;
                                    } else {
                                        item.allowEditTime = false;
                                    }
                                }
                            }
                        }
                        listview_habitplan.setFocusable(false);

                        // Hides both the header and the list when there are no plans, which leaves
                        // the placeholder from addEmptyView to fill the space.
                        if (arrayListHabitPlan != null && !arrayListHabitPlan.isEmpty()) {
                            view_habit.setVisibility(View.VISIBLE);
                            listview_habitplan.setVisibility(View.VISIBLE);
                        } else {
                            view_habit.setVisibility(View.GONE);
                            listview_habitplan.setVisibility(View.GONE);
                        }
                        mHabitPlanAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).subscribe(new Action1<ResponseResult>() {

            // Runs before doOnCompleted for a result that passes the filter, so the completion
            // step sees the freshly parsed list. A success with empty data becomes an empty list.
            @Override
            public void call(ResponseResult arg0) {
                if (Tools.isNotEmpty(arg0) && Tools.isNotEmpty(arg0.data)) {
                    arrayListHabitPlan = JsonSerializer.getInstance().deserialize(
                            arg0.data, ArrayList.class, HabitPlan.class);
                } else {
                    arrayListHabitPlan = new ArrayList<>();
                }
            }
        });
    }

    /**
     * Handles raw JSON from either channel. The work moves to the UI thread because it changes
     * list selection and the adapter.
     */
    @Override
    public void onDataReceived(final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Null or empty data is ignored. Malformed JSON, or a missing "act" or "data" read
                // with getString, throws JSONException, which is printed and ends handling of that
                // message.
                boolean bResult = Tools.isNotEmpty(data);
                try {
                    if (bResult) {
                        JSONObject jsonData = new JSONObject(data);
                        // Messages are routed by substring matching, not equality. Any act
                        // containing "habit" is a playback report; otherwise a code containing
                        // "server" or "device" carries a connection event.
                        if (Tools.isNotEmpty(jsonData) && !jsonData.isNull("act") && jsonData.getString("act").contains("habit")) {
                            String realData = jsonData.getString("data");
                            if (Tools.isNotEmpty(realData)) {
                                // The flag is raised before parsing; it is cleared below only when
                                // the report's playtime contains the checked text.
                                isPlayingMusic = true;
                                mHabitMusic = JsonSerializer.getInstance().deserialize(realData, HabitMedia.class);
                                if (mHabitMusic != null) {
                                    // Finds the plan whose id equals the reported media id,
                                    // disables time editing on it, and scrolls to it. Both
                                    // branches act the same whatever the is_customized value is.
                                    if (arrayListHabitPlan != null && arrayListHabitPlan.size() > 0) {
                                        for (int i = 0; i < arrayListHabitPlan.size(); i++) {
                                            HabitPlan item = arrayListHabitPlan.get(i);
                                            if (item.is_customized == 1) {
                                                if (null != item && item.id == mHabitMusic.id) {
                                                    item.allowEditTime = false;

                                                    listview_habitplan.setSelection(i);
                                                    break;
                                                }
                                            } else {
                                                if (null != item && item.id == mHabitMusic.id) {
                                                    item.allowEditTime = false;

                                                    listview_habitplan.setSelection(i);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // A playtime containing this text ends the playing state, so
                                    // the next loadHabitsPlan may scroll to the upcoming plan
                                    // again.
                                    if (Tools.isNotEmpty(mHabitMusic.playtime) && mHabitMusic.playtime.contains("已执行")) {
                                        isPlayingMusic = false;
                                    }
                                    // The adapter may not exist yet if a report arrives before the
                                    // first load completes.
                                    if (mHabitPlanAdapter != null) {
                                        mHabitPlanAdapter.updatePlayingInfo(mHabitMusic);
                                    }
                                }
                            }
                        } else if (Tools.isNotEmpty(jsonData) && !jsonData.isNull("code") && jsonData.getString("code").contains("server")) {
                            // Server connection events update the shared LeConfig.isDeviceConnect
                            // flag. A switched-connection act is matched but changes nothing.
                            String loginStr = jsonData.getString("act");
                            if (Tools.isNotEmpty(loginStr)) {
                                if (loginStr.contains("Device_Login")) {
                                    LeConfig.isDeviceConnect = true;
                                } else if (loginStr.contains("Device_Logout")) {
                                    LeConfig.isDeviceConnect = false;
                                } else if (loginStr.contains("Device_APP_Connection_Switched")) {
                                }
                            }
                        } else if (Tools.isNotEmpty(jsonData) && !jsonData.isNull("code") && jsonData.getString("code").contains("device")) {
                            // Device-originated connection events follow the same rules as the
                            // server branch above.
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
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * No view ids are routed here, so clicks through this listener have no effect.
     */
    @Override
    public void onClick(View v) {
        Intent mIntent = new Intent();
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Called by the adapter after an alarm is set. It reloads today's plans and notifies the peer
     * with a habit_update message carrying the user id.
     */
    @Override
    public void finishSetAlarm() {
        ImHelper im = LeXiaoXiaoBanApp.getInstance().getImHelper();
        // The reload is asynchronous, so the update message below is sent before the refreshed
        // list is shown.
        loadHabitsPlan();
        LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
        if (lu == null) {
            lu = Tools.restoreLeUser();
        }
        // The socket channel uses numeric code 202 and the IM channel uses the string "app"; the
        // act and data are the same on both.
        if (LeConfig.marker == 2) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", 202);
                jsonObject.put("act", "habit_update");
                jsonObject.put("data", lu.id);
                SocketThreadManager.getInstance().send(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", "app");
                jsonObject.put("act", "habit_update");
                jsonObject.put("data", lu.id);
                im.send(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Media play events are posted to the UI thread but produce no change on this screen.
     */
    @Override
    public void onPlayMedia(PlayState playState, MediaType type, JSONObject data) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    /**
     * The device-state and IM callbacks from here to the end have empty bodies; only data messages
     * and IM login success are acted on.
     */
    @Override
    public void onNetWorkDisconn() {

    }

    @Override
    public void onPlayNextFailed() {

    }

    @Override
    public void onPlayPrevFailed() {

    }

    @Override
    public void onRemoteLogin() {

    }

    @Override
    public void onConnectionChanged(boolean isConnected) {

    }

    @Override
    public void onPowerChanged(int power) {

    }

    @Override
    public void onUpgrade(int isUpgrading) {

    }

    @Override
    public void onCheckDeviceVersion(String version) {

    }

    @Override
    public void onReceivedVoiceMessage(String transfer) {

    }

    /**
     * Once the IM login succeeds, this screen registers for callbacks and connects to the current
     * machine, identified by getBaby's id.
     */
    @Override
    public void onIMLoginSuccess() {
        if (null != mImHelper) {
            LeMachine lb = LeXiaoXiaoBanApp.getInstance().getBaby();

            mImHelper.setOnDataReceivedListener(this);
            mImHelper.setDeviceStateListener(this);

            mImHelper.connect(lb.id);
            // Half a second after connecting, sends a "connect" message with the user's id over
            // the IM channel; a JSON failure is only printed.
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
    public void onIMLoginError(int error, String errorDesc) {

    }

    @Override
    public void onIMSendSuccess() {

    }

    @Override
    public void onIMSendError(int error, String desc) {

    }

}
