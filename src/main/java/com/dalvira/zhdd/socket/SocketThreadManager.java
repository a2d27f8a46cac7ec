/*
 * Singleton that links the app to a device over the TCP connection held by TCPClient. It owns a
 * heartbeat thread and an input thread, and sends JSON commands that end in a NUL character. It
 * keeps three listener registries. handleAct parses one raw message, switches on its numeric
 * "code", and hands code 102 payloads to a parse method chosen by their "type" field; these
 * methods map play-state strings to PlayState and call DeviceStateListener or
 * DownloadStateListener callbacks. Shared state lives in the LeConfig flags and the
 * mDeviceHasUpgraded latch; getInstance creates and starts the threads, and releaseInstance tears
 * them down and clears the singleton.
 */
package com.dalvira.zhdd.socket;

import android.content.Intent;
import android.util.Log;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.enums.MediaType;
import com.dalvira.zhdd.enums.PlayState;
import com.dalvira.zhdd.model.DownloadProgress;
import com.dalvira.zhdd.model.DownloadStateModel;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.model.SocketMachineInfo;
import com.dalvira.zhdd.parse.JsonSerializer;
import com.dalvira.zhdd.util.LeConfig;
import com.dalvira.zhdd.util.OnDataReceivedListener;
import com.dalvira.zhdd.util.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketThreadManager {

    /**
     * Null until the first getInstance call, and null again after releaseInstance, so the next
     * getInstance builds a new manager with new threads.
     */
    private static SocketThreadManager s_SocketManager = null;

    private String TAG = SocketThreadManager.class.getSimpleName();

    /**
     * Created in the constructor and started only by startThreads; the start flag is toggled
     * separately by startThreads and stopThreads.
     */
    private SocketInputThread mInputThread = null;

    /**
     * Latch that lets parseMachineInfo deliver onUpgrade at most once per manager instance; only a
     * new instance, after releaseInstance, starts with it false again.
     */
    public boolean mDeviceHasUpgraded = false;

    private SocketHeartThread mHeartThread = null;

    /**
     * Device listeners; setDeviceStateListener skips duplicates, so each listener is called once
     * per event.
     */
    private List<DeviceStateListener> mDeviceStateListeners = new ArrayList<>();
    /**
     * Unlike the other two registries, this one accepts duplicates, so a listener added twice gets
     * every download callback twice and needs two removals.
     */
    private List<DownloadStateListener> mDownloadStateListener = new ArrayList<>();
    private List<OnDataReceivedListener> mOnDataReceivedListener = new ArrayList<>();

    /**
     * Returns the live list rather than a copy, so adding or removing through it changes who the
     * parse methods notify.
     */
    public List<DeviceStateListener> getDeviceStateListeners() {
        return mDeviceStateListeners;
    }

    public List<DownloadStateListener> getDownloadStateListener() {
        return mDownloadStateListener;
    }

    public List<OnDataReceivedListener> getOnDataReceivedListener() {
        return mOnDataReceivedListener;
    }

    public void removeDownloadStateListener(DownloadStateListener li) {
        mDownloadStateListener.remove(li);
    }

    /**
     * Appends without a contains check; see the registry field for what duplicates cause.
     */
    public void setDownloadStateListener(DownloadStateListener li) {
        mDownloadStateListener.add(li);
    }

    public void setDeviceStateListener(DeviceStateListener deviceStateListener) {
        if (!mDeviceStateListeners.contains(deviceStateListener)) {
            mDeviceStateListeners.add(deviceStateListener);
        }
    }

    /**
     * Removing a listener that was never registered does nothing.
     */
    public void removeDeviceStateListener(DeviceStateListener deviceStateListener) {
        if (!mDeviceStateListeners.isEmpty() && mDeviceStateListeners.contains(deviceStateListener)) {
            mDeviceStateListeners.remove(deviceStateListener);
        }
    }

    private SocketThreadManager() {
        mHeartThread = new SocketHeartThread();
        mInputThread = new SocketInputThread();
    }

    /**
     * The first call builds the manager and starts both threads at once, so callers never call
     * startThreads themselves on a fresh instance.
     */
    public static SocketThreadManager getInstance() {
        if (s_SocketManager == null) {
            s_SocketManager = new SocketThreadManager();
            s_SocketManager.startThreads();
        }
        return s_SocketManager;
    }

    public void removeDataReceivedListener(OnDataReceivedListener li) {
        if (!mOnDataReceivedListener.isEmpty() && mOnDataReceivedListener.contains(li)) {
            mOnDataReceivedListener.remove(li);
        }
    }

    /**
     * Duplicate registrations are ignored, as for device listeners.
     */
    public void setDataReceivedListener(OnDataReceivedListener li) {
        if (!mOnDataReceivedListener.contains(li)) {
            mOnDataReceivedListener.add(li);
        }
    }

    /**
     * Heartbeat starts first, then the input thread, then its start flag is set. Thread.start may
     * run only once per Thread object, so calling this again on the same instance throws
     * IllegalThreadStateException; getInstance already calls it.
     */
    public void startThreads() {
        mHeartThread.start();
        mInputThread.start();
        mInputThread.setStart(true);
    }

    /**
     * Stops the heartbeat and clears the input thread's start flag before trying Thread.stop; any
     * exception from stop() is swallowed, so the flag is the step that still applies.
     */
    public void stopThreads() {
        mHeartThread.stopThread();
        mInputThread.setStart(false);
        try {
            mInputThread.stop();
        } catch (UnsupportedOperationException e) {
            //目前的Android版本不支持Thread.stop，将抛出此异常
        } catch (Exception e) {
        }
    }

    /**
     * Removes every backslash from the message, then appends a NUL as the frame terminator; for
     * example {"u":"a\/b"} goes out as {"u":"a/b"} plus NUL. Failures are only printed, so callers
     * get no sign that sending failed.
     */
    public void send(String msg) {
        try {
            TCPClient.instance().sendMsg(msg.replace("\\", "") + '\0');
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the user from the app instance and falls back to Tools.restoreLeUser; if both give
     * null, nothing is sent. The payload is {"code":202,"act":"connect","tel":<user id>}.
     */
    public void requestConnectDevice() {
        // connect
        LeUser lu = LeXiaoXiaoBanApp.getInstance().getLeUser();
        if (lu == null) {
            lu = Tools.restoreLeUser();
        }
        if (lu != null) {
            try {
                JSONObject dataJson = new JSONObject();
                dataJson.put("code", 202);
                dataJson.put("act", "connect");
                dataJson.put("tel", lu.id);
                TCPClient.instance().sendMsg(dataJson.toString() + '\0');
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends {"code":202,"act":"machineinfo"}; handleAct calls it after a code 100 "connect"
     * message. Device data typed "machineinfo" is handled by parseMachineInfo.
     */
    public void requestDeviceDetails() {
        try {
            JSONObject dataJson = new JSONObject();
            dataJson.put("code", 202);
            dataJson.put("act", "machineinfo");
            TCPClient.instance().sendMsg(dataJson.toString() + '\0');
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the threads and closes the TCP socket before dropping the singleton, so a later
     * getInstance opens nothing stale and starts new threads.
     */
    public static void releaseInstance() {
        if (s_SocketManager != null) {
            s_SocketManager.stopThreads();
            TCPClient.instance().closeTCPSocket();
            s_SocketManager = null;
        }
    }


    /**
     * Runs only when the payload has an "update" key and deserialization gives a non-null
     * SocketMachineInfo. onUpgrade fires once per instance through the latch, onPowerChanged fires
     * every time, and a broadcast with action "device.details.update.event" carries the whole info
     * object as an extra.
     */
    private void parseMachineInfo(JSONObject jsonObject) {
        if (jsonObject.has("update")) {
            SocketMachineInfo sMInfo = JsonSerializer.getInstance().deserialize(jsonObject.toString(), SocketMachineInfo.class);
            if (sMInfo != null) {
                if (SocketThreadManager.getInstance().getDeviceStateListeners() != null) {
                    // Reached through getInstance() rather than this; after releaseInstance such a
                    // call would create and start a new manager.
                    if (!SocketThreadManager.getInstance().mDeviceHasUpgraded) {
                        for (DeviceStateListener dsl : SocketThreadManager.getInstance().getDeviceStateListeners()) {
                            dsl.onUpgrade(sMInfo.update);
                        }
                        SocketThreadManager.getInstance().mDeviceHasUpgraded = true;
                    }
                }
                if (SocketThreadManager.getInstance().getDeviceStateListeners() != null) {
                    for (DeviceStateListener dsl : SocketThreadManager.getInstance().getDeviceStateListeners()) {
                        dsl.onPowerChanged(sMInfo.power);
                    }
                }

                Intent macInfoChangedIntent = new Intent("device.details.update.event");
                macInfoChangedIntent.putExtra("socketmachineinfo", sMInfo);
                LeXiaoXiaoBanApp.getAppContext().sendBroadcast(macInfoChangedIntent);
            }
        }
    }

    /**
     * Keeps only the digits of the version and compares them to 201: "V2.0.1" becomes 201 and sets
     * the match flag true, "1.9.9" becomes 199 and sets it false. An input with no digits, or
     * digits past int range, throws NumberFormatException, which is swallowed and leaves the flag
     * unchanged.
     */
    private void checkIfDeviceMatch(String version) {
        try {
            int v = Integer.valueOf(version.replaceAll("\\D+", ""));
            if (v < 201) {
                LeConfig.isDeviceVersionMatch = false;
            } else {
                LeConfig.isDeviceVersionMatch = true;
            }
        } catch (NumberFormatException e) {
        }
    }

    public void disconnectOldConnectNew() {
        TCPClient.instance().disconnectOldConnectNew();
    }

    /**
     * Only a payload with a "stream" key is used; its string goes to every device listener as the
     * voice message URL.
     */
    private void parseVoiceMessageResponse(JSONObject jsonObject) {
        if (jsonObject.has("stream")) {
            try {
                String voiceUrl = jsonObject.getString("stream");
                if (SocketThreadManager.getInstance().getDeviceStateListeners() != null) {
                    for (DeviceStateListener dsl : SocketThreadManager.getInstance().getDeviceStateListeners()) {
                        dsl.onReceivedVoiceMessage(voiceUrl);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Routes a code 102 payload by "type". Six content types map to MediaType.Collection, "radio"
     * to Radio, any unlisted type to OtherType, and a payload with no "type" at all to NoType.
     */
    private void parseDeviceActionResponse(JSONObject jsonObject) {
        if (jsonObject.has("type")) {
            try {
                String actionType = jsonObject.getString("type");
                // Radio has its own branch below.
                if ("cartoon".equals(actionType) || "story".equals(actionType) || "dub".equals(actionType)
                        || "mine_story".equals(actionType) || "book".equals(actionType)
                        || "education".equals(actionType)) {
                    Log.e(TAG, "video data info from device===>" + jsonObject.toString());
                    parseCartoonInfo(jsonObject);
                } else if ("machineinfo".equals(actionType)) {
                    Log.e(TAG, "machineinfo data info from device===>" + jsonObject.toString());
                    parseMachineInfo(jsonObject);
                } else if ("radio".equals(actionType)) {
                    Log.e(TAG, "radio data info from device===>" + jsonObject.toString());
                    parseRadioInfo(jsonObject);
                } else if ("pre".equals(actionType)) {
                    if (SocketThreadManager.getInstance().getDeviceStateListeners() != null) {
                        for (DeviceStateListener dsl : SocketThreadManager.getInstance().getDeviceStateListeners()) {
                            dsl.onPlayPrevFailed();
                        }
                    }
                } else if ("next".equals(actionType)) {
                    if (SocketThreadManager.getInstance().getDeviceStateListeners() != null) {
                        for (DeviceStateListener dsl : SocketThreadManager.getInstance().getDeviceStateListeners()) {
                            dsl.onPlayNextFailed();
                        }
                    }
                } else if ("downloadstate".equals(actionType)) {
                    parseDownloadStateInfo(jsonObject);
                } else if ("getdownloadlist".equals(actionType)) {
                    parseDownloadListInfo(jsonObject);
                } else if ("downloadsize".equals(actionType)) {
                    // A downloadsize payload without "size" is dropped. A non-numeric "size"
                    // throws JSONException inside the loop, and the outer catch then ends the
                    // notification.
                    if (jsonObject.has("size")) {
                        if (SocketThreadManager.getInstance().getDownloadStateListener() != null) {
                            for (DownloadStateListener dsl : SocketThreadManager.getInstance().getDownloadStateListener()) {
                                dsl.downLoadSize(jsonObject.getInt("size"));
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "other data info from device===>" + jsonObject.toString());
                    parseOtherInfo(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            parseNoTypeInfo(jsonObject);
        }
    }

    /**
     * The deserialized list model is passed to each download listener without a null check.
     */
    private void parseDownloadListInfo(JSONObject jsonObject) {
        DownloadStateModel data = JsonSerializer.getInstance().deserialize(jsonObject.toString(), DownloadStateModel.class);
        if (SocketThreadManager.getInstance().getDownloadStateListener() != null) {
            for (DownloadStateListener dsl : SocketThreadManager.getInstance().getDownloadStateListener()) {
                dsl.onDownloadList(data);
            }
        }
    }

    /**
     * A missing "PlayState" throws JSONException, which is caught, so no listener hears about that
     * radio update.
     */
    private void parseRadioInfo(JSONObject jsonObject) {
        try {
            String playState = jsonObject.getString("PlayState");
            PlayState state = getPlayStateByString(playState);
            if (SocketThreadManager.getInstance().getDeviceStateListeners() != null) {
                for (DeviceStateListener dsl : SocketThreadManager.getInstance().getDeviceStateListeners()) {
                    dsl.onPlayMedia(state, MediaType.Radio, jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void parseCartoonInfo(JSONObject jsonObject) {
        try {
            // A VideoId of -1 makes the update end here with no callback; a payload without
            // VideoId goes on as normal.
            if (jsonObject.has("VideoId") && jsonObject.getInt("VideoId") == -1) {
                return;
            }
            String playState = jsonObject.getString("PlayState");
            PlayState state = getPlayStateByString(playState);
            if (SocketThreadManager.getInstance().getDeviceStateListeners() != null) {
                for (DeviceStateListener dsl : SocketThreadManager.getInstance().getDeviceStateListeners()) {
                    dsl.onPlayMedia(state, MediaType.Collection, jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as parseRadioInfo, with MediaType.NoType, for payloads that have no "type".
     */
    private void parseNoTypeInfo(JSONObject jsonObject) {
        try {
            String playState = jsonObject.getString("PlayState");
            PlayState state = getPlayStateByString(playState);
            if (SocketThreadManager.getInstance().getDeviceStateListeners() != null) {
                for (DeviceStateListener dsl : SocketThreadManager.getInstance().getDeviceStateListeners()) {
                    dsl.onPlayMedia(state, MediaType.NoType, jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only logs the heartbeat type; it changes no state and notifies no listener.
     */
    private void parseHeartbeat(JSONObject jsonObject) {
        if (jsonObject.has("type")) {
            try {
                String connectResult = jsonObject.getString("type");

                Log.e(TAG, "Heartbeat ====>" + connectResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads "type" when present and changes no state.
     */
    private void parseConnection(JSONObject jsonObject) {
        if (jsonObject.has("type")) {
            try {
                jsonObject.getString("type");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Exact, case-sensitive match: "Playing", an unknown string or null all give PlayState.None.
     */
    private PlayState getPlayStateByString(String state) {
        if ("playing".equals(state)) {
            return PlayState.Playing;
        } else if ("pause".equals(state)) {
            return PlayState.Pause;
        } else if ("stop".equals(state)) {
            return PlayState.Stop;
        } else {
            return PlayState.None;
        }
    }

    /**
     * Fallback for unlisted types: the same flow as parseRadioInfo, with MediaType.OtherType.
     */
    private void parseOtherInfo(JSONObject jsonObject) {
        try {
            String playState = jsonObject.getString("PlayState");
            PlayState state = getPlayStateByString(playState);
            if (SocketThreadManager.getInstance().getDeviceStateListeners() != null) {
                for (DeviceStateListener dsl : SocketThreadManager.getInstance().getDeviceStateListeners()) {
                    dsl.onPlayMedia(state, MediaType.OtherType, jsonObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The deserialized progress is passed to each download listener without a null check.
     */
    private void parseDownloadStateInfo(JSONObject jsonObject) {
        DownloadProgress data = JsonSerializer.getInstance().deserialize(jsonObject.toString(), DownloadProgress.class);
        if (SocketThreadManager.getInstance().getDownloadStateListener() != null) {
            for (DownloadStateListener dsl : SocketThreadManager.getInstance().getDownloadStateListener()) {
                dsl.onDownloadState(data);
            }
        }
    }

    /**
     * Parses one raw message and acts on its "code". Malformed JSON, or a key of the wrong type,
     * is caught and only printed. An unlisted code, a missing code or a JSON null code is ignored.
     */
    private void handleAct(String data) {
        JSONObject jsonData;
        try {
            jsonData = new JSONObject(data);
            // isNull is true for a missing key as well as an explicit null, so both skip the
            // switch.
            if (!jsonData.isNull("code")) {
                switch (jsonData.getInt("code")) {
                    case -3:
                        //手机登陆冲突,同样的机器人不要用同一个手机号登陆
                        SocketThreadManager.getInstance().stopThreads();
                        if (SocketThreadManager.getInstance().getDeviceStateListeners() != null) {
                            for (DeviceStateListener dsl : SocketThreadManager.getInstance().getDeviceStateListeners()) {
                                dsl.onRemoteLogin();
                            }
                        }
                        break;
                    case 100:
                        //设备连接/断开
                        if (jsonData.has("type")) {
                            // Any type other than exactly "connect" counts as a disconnect.
                            if ("connect".equals(jsonData.getString("type"))) {
                                LeConfig.isDeviceConnect = true;
                                if (SocketThreadManager.getInstance().getDeviceStateListeners() != null) {
                                    for (DeviceStateListener dsl : SocketThreadManager.getInstance().getDeviceStateListeners()) {
                                        dsl.onConnectionChanged(true);
                                    }
                                }
                                //连接之后，更新相应状态
                                requestDeviceDetails();

                            } else {
                                LeConfig.isDeviceConnect = false;
                                if (SocketThreadManager.getInstance().getDeviceStateListeners() != null) {
                                    for (DeviceStateListener dsl : SocketThreadManager.getInstance().getDeviceStateListeners()) {
                                        dsl.onConnectionChanged(false);
                                    }
                                }
                            }
                        }
                        break;
                    case 102:
                        //视频、音频状态
                        if (jsonData.has("data")) {
                            parseDeviceActionResponse(jsonData.getJSONObject("data"));
                        }
                        break;
                    case 120:
                        //接收语音消息
                        if (jsonData.has("data")) {
                            parseVoiceMessageResponse(jsonData.getJSONObject("data"));
                        }
                        break;
                    case 140:
                        if (!jsonData.isNull("data")) {
                            // Checks the length of the raw message string, not of "data":
                            // {"code":140,"data":0} has 21 characters and is used, while any
                            // message of 25 characters or more is skipped.
                            if (data.toString().length() < 25) {
                                // A value of 0 means online here; a non-integer "data" throws
                                // JSONException, which the outer catch prints.
                                LeConfig.isDeviceOnline = jsonData.getInt("data");
                                if (LeConfig.isDeviceOnline == 0) {
                                    //设备上线了
                                    LeXiaoXiaoBanApp.getInstance().getBaby();
                                    LeXiaoXiaoBanApp.getInstance().getLeUser();
                                }
                            }
                        }
                        break;
                    case 200:
                        //连接
                        if (jsonData.has("data")) {
                            parseConnection(jsonData.getJSONObject("data"));
                        }
                        break;
                    case 210:
                        //心跳
                        if (jsonData.has("data")) {
                            // Passes the whole message, not the "data" object, so parseHeartbeat
                            // reads a top-level "type".
                            parseHeartbeat(jsonData);
                        }
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
