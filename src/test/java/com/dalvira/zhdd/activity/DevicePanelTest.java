/*
 * Opens DevicePropertyActivity from the home screen's device view on both channels. It checks that
 * the panel fills from the device (link state, power, mac, version, storage, title) and that its
 * controls change the server's device record: play state, episode order, volume, timer, factory
 * reset and power off. The socket test also writes one frame in two parts to check that it is read
 * whole. The last test runs CountDownService on its own, moving the main looper's clock forward by
 * hand.
 */
package com.dalvira.zhdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.ServerTest;
import com.dalvira.zhdd.enums.MediaType;
import com.dalvira.zhdd.service.CountDownService;
import com.dalvira.zhdd.start.Driver;
import com.dalvira.zhdd.stub.DeviceServer;
import com.dalvira.zhdd.util.LeConfig;
import com.tencent.TIMManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import org.robolectric.shadows.ShadowToast;

/** The device panel on both channels: it fills from the device, and its controls act on it. */
public class DevicePanelTest extends ServerTest {

    /**
     * Logs in, waits until marker equals 2 or an IM user exists, then taps the device view and
     * takes the panel it started.
     */
    private DevicePropertyActivity panel(String phone, String password) throws Exception {
        TabLessActivity home = home(phone, password);
        // as a user waits for the home screen to reach the device
        Driver.await(() -> LeConfig.marker == 2 || TIMManager.getInstance().getLoginUser() != null);
        home.getDeviceView().performClick();
        return Driver.open(DevicePropertyActivity.class);
    }

    private static String text(DevicePropertyActivity panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    private static void waitForText(DevicePropertyActivity panel, int id, String expected) throws Exception {
        Driver.await(() -> expected.equals(text(panel, id)));
    }

    @Test
    public void socketPanelFillsAndItsControlsAct() throws Exception {
        DeviceServer.Device device = server.devices.device("A0B1C2D3E4F5");
        DevicePropertyActivity panel = panel("13800000000", "123456");
        waitForText(panel, R.id.wifiStateTv, "设备已连接");
        waitForText(panel, R.id.powerTextView, "80%");
        assertEquals("A0B1C2D3E4F5", text(panel, R.id.macIdTextView));
        assertEquals("当前版本: 2.0.9", text(panel, R.id.currentVersionTextView));
        assertTrue(text(panel, R.id.storageTextView).contains("/"));
        waitForText(panel, R.id.tv_title, "小猪佩奇第1集");

        // Play on a playing device writes the pause state.
        panel.findViewById(R.id.play).performClick();
        Driver.await(() -> "pause".equals(device.item.getString("PlayState")));
        // Next moves orderid to 2, and the title follows from the device's reply.
        panel.findViewById(R.id.nextbtn).performClick();
        Driver.await(() -> device.item.getIntValue("orderid") == 2);
        waitForText(panel, R.id.tv_title, "小猪佩奇第2集");

        // a frame that arrives in two reads, cut inside a character, is read whole
        JSONObject item = (JSONObject) device.item.clone();
        // Builds a videostatu message for episode 3 with a new VideoId and name.
        item.put("orderid", 3);
        item.put("VideoId", 103);
        item.put("VideoName", "第3集.mp4");
        JSONObject message = new JSONObject();
        message.put("code", 102);
        message.put("act", "videostatu");
        message.put("data", item);
        String text = message.toJSONString();
        // The frame is the UTF-8 text followed by the NUL terminator.
        byte[] frame = (text + "\0").getBytes(StandardCharsets.UTF_8);
        // Cut is the byte length of the text before the episode name, plus 1, so the first write
        // ends one byte into that name's first character, which takes several bytes in UTF-8. With
        // a 100-byte prefix, 101 bytes go first.
        int cut = text.substring(0, text.indexOf("第3集")).getBytes(StandardCharsets.UTF_8).length + 1;
        // Writes to every socket of the device record, read from its private sockets field, with a
        // 300 ms pause so the two parts tend to arrive in separate reads.
        for (Socket s : ReflectionHelpers.<List<Socket>>getField(device, "sockets")) {
            OutputStream out = s.getOutputStream();
            out.write(frame, 0, cut);
            out.flush();
            Thread.sleep(300);
            out.write(frame, cut, frame.length - cut);
            out.flush();
        }
        waitForText(panel, R.id.tv_title, "小猪佩奇第3集");
        // a radio playing is told as radio
        item.put("type", "radio");
        server.devices.push(device, "videostatu", item);
        // mMediaType is private, so it is read by reflection.
        Driver.await(() -> ReflectionHelpers.getField(panel, "mMediaType") == MediaType.Radio);

        SeekBar volume = (SeekBar) panel.findViewById(R.id.volume_seek);
        // setProgress alone does not call onStopTrackingTouch, so the listener is called directly.
        // The panel turns progress 60 into device volume 10.
        volume.setProgress(60);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        Driver.await(() -> device.machine.getIntValue("volume") == 10);

        SeekBar timer = (SeekBar) panel.findViewById(R.id.countDownView);
        // A progress of 30 sets a 30-minute timer on the device and starts a service on the phone.
        timer.setProgress(30);
        shadowOf(timer).getOnSeekBarChangeListener().onStopTrackingTouch(timer);
        Driver.await(() -> device.timerMinutes == 30);
        Driver.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null);

        // The upgrade row shows a dialog naming the latest device version.
        panel.findViewById(R.id.upgradeDeviceRelativeLayout).performClick();
        Driver.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("最新设备版本号:Xiaoxiaoban-V2.1.0,请在设备上更新",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Factory reset acts only after the dialog's positive button, and its success is told by a
        // toast.
        panel.findViewById(R.id.recoveryRelativeLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        Driver.await(() -> "设备已恢复出厂设置".equals(ShadowToast.getTextOfLatestToast()));

        // Shutdown also needs the positive button, and the device record is then marked powered
        // off.
        panel.findViewById(R.id.shutdownRelativeLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        Driver.await(() -> device.poweredOff);
    }

    @Test
    public void imPanelFillsAndItsControlsAct() throws Exception {
        DeviceServer.Device device = server.devices.device("F5E4D3C2B1A0");
        DevicePropertyActivity panel = panel("13900000000", "654321");
        // The IM device reports 60% power and its storage in GB.
        waitForText(panel, R.id.powerTextView, "60%");
        assertEquals("设备已连接", text(panel, R.id.wifiStateTv));
        assertTrue(text(panel, R.id.storageTextView).contains("GB"));
        panel.findViewById(R.id.nextbtn).performClick();
        Driver.await(() -> device.item.getIntValue("orderid") == 2);
        waitForText(panel, R.id.tv_title, "小猪佩奇第2集");
        panel.findViewById(R.id.prebtn).performClick();
        Driver.await(() -> device.item.getIntValue("orderid") == 1);
    }

    @Test
    public void aNewTimerReplacesTheRunningOne() {
        CountDownService service = Robolectric.buildService(CountDownService.class).create().get();
        // Two starts with start ids 1 and 2: first 60 seconds, then 3 seconds.
        service.onStartCommand(new Intent().putExtra(CountDownService.TOTAL_MILLIS, 60000L), 0, 1);
        service.onStartCommand(new Intent().putExtra(CountDownService.TOTAL_MILLIS, 3000L), 0, 2);
        // After 4 seconds of looper time the service has stopped itself, so the 3-second timer was
        // the one running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The broadcast count taken now must not grow over 3 more seconds, which shows that the
        // 60-second timer no longer ticks.
        int ticks = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ticks, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
    }
}
