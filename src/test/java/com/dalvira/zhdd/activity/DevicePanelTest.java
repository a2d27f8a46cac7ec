package com.dalvira.zhdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.ServerTest;
import com.dalvira.zhdd.start.Driver;
import com.dalvira.zhdd.stub.DeviceServer;
import com.dalvira.zhdd.util.LeConfig;
import com.tencent.TIMManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The device panel on both channels: it fills from the device, and its controls act on it. */
public class DevicePanelTest extends ServerTest {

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

        panel.findViewById(R.id.play).performClick();
        Driver.await(() -> "pause".equals(device.item.getString("PlayState")));
        panel.findViewById(R.id.nextbtn).performClick();
        Driver.await(() -> device.item.getIntValue("orderid") == 2);
        waitForText(panel, R.id.tv_title, "小猪佩奇第2集");

        SeekBar volume = (SeekBar) panel.findViewById(R.id.volume_seek);
        volume.setProgress(60);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        Driver.await(() -> device.machine.getIntValue("volume") == 10);

        SeekBar timer = (SeekBar) panel.findViewById(R.id.countDownView);
        timer.setProgress(30);
        shadowOf(timer).getOnSeekBarChangeListener().onStopTrackingTouch(timer);
        Driver.await(() -> device.timerMinutes == 30);
        Driver.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null);

        panel.findViewById(R.id.upgradeDeviceRelativeLayout).performClick();
        Driver.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("最新设备版本号:Xiaoxiaoban-V2.1.0,请在设备上更新",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        panel.findViewById(R.id.recoveryRelativeLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        Driver.await(() -> "设备已恢复出厂设置".equals(ShadowToast.getTextOfLatestToast()));

        panel.findViewById(R.id.shutdownRelativeLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        Driver.await(() -> device.poweredOff);
    }

    @Test
    public void imPanelFillsAndItsControlsAct() throws Exception {
        DeviceServer.Device device = server.devices.device("F5E4D3C2B1A0");
        DevicePropertyActivity panel = panel("13900000000", "654321");
        waitForText(panel, R.id.powerTextView, "60%");
        assertEquals("设备已连接", text(panel, R.id.wifiStateTv));
        assertTrue(text(panel, R.id.storageTextView).contains("GB"));
        panel.findViewById(R.id.nextbtn).performClick();
        Driver.await(() -> device.item.getIntValue("orderid") == 2);
        waitForText(panel, R.id.tv_title, "小猪佩奇第2集");
        panel.findViewById(R.id.prebtn).performClick();
        Driver.await(() -> device.item.getIntValue("orderid") == 1);
    }
}
