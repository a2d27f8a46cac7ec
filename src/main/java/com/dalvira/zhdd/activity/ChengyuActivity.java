/*
 * Menu screen whose three buttons each open one of three mode activities: study, jielong or test.
 * It also takes IM callbacks. On a successful IM login, it binds itself to the app's ImHelper as
 * data and device-state listener, connects to the current machine, and half a second later sends a
 * connect message with the user's id. Its other data, device and IM callbacks do nothing.
 */
package com.dalvira.zhdd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.enums.MediaType;
import com.dalvira.zhdd.enums.PlayState;
import com.dalvira.zhdd.model.LeMachine;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.socket.DeviceStateListener;
import com.dalvira.zhdd.util.ImHelper;
import com.dalvira.zhdd.util.OnDataReceivedListener;

import org.droidparts.annotation.inject.InjectView;
import org.json.JSONException;
import org.json.JSONObject;

public class ChengyuActivity extends BaseActivity implements View.OnClickListener, OnDataReceivedListener, ImHelper.OnIMCallbackListener, DeviceStateListener {

    @InjectView(click = true, id = R.id.btn_learn)
    private Button btn_learn;

    @InjectView(click = true, id = R.id.btn_jielong)
    private Button btn_jielong;

    @InjectView(click = true, id = R.id.btn_test)
    private Button btn_test;

    private String strCHN;
    String strCHN222;
    private String strENG;
    ImHelper mImHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chengyu_layout);
        hideTitleView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each button id starts one activity; any other id does nothing.
        switch (v.getId()) {
            case R.id.btn_learn:
                startActivity(new Intent(ChengyuActivity.this, ChengyuStudyModeActivity.class));
                break;

            case R.id.btn_jielong:
                startActivity(new Intent(ChengyuActivity.this, ChengyuJieLongModeActivity.class));
                break;

            case R.id.btn_test:
                startActivity(new Intent(ChengyuActivity.this, ChengyuTestModeActivity.class));
                break;

            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onDataReceived(String data) {

    }

    @Override
    public void onNetWorkDisconn() {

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
    public void onUpgrade(int upgradeSteptValue) {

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
    public void onPlayMedia(PlayState playState, MediaType mediaType, JSONObject mediaData) {

    }

    @Override
    public void onReceivedVoiceMessage(String data) {

    }

    @Override
    public void onIMLoginSuccess() {
        // The ImHelper is read at login time, and nothing happens if the app holds none.
        mImHelper = LeXiaoXiaoBanApp.getInstance().getImHelper();
        if (mImHelper == null) {
        } else {
            // getBaby supplies the machine whose id is passed to connect.
            LeMachine lb = LeXiaoXiaoBanApp.getInstance().getBaby();
            mImHelper.setOnDataReceivedListener(this);
            mImHelper.setDeviceStateListener(this);
            mImHelper.connect(lb.id);
            // The connect message goes out 500 ms after connect(lb.id) through the handler; the
            // user is read when the message is sent, not at login.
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
    public void onIMLoginError(int code, String desc) {

    }

    @Override
    public void onIMSendSuccess() {

    }

    @Override
    public void onIMSendError(int code, String desc) {

    }
}
