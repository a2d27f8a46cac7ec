package com.dalvira.zhdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.SeekBar;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.ServerTest;
import com.dalvira.zhdd.start.Driver;
import com.dalvira.zhdd.stub.DeviceServer;
import com.dalvira.zhdd.util.LeConfig;
import com.tencent.TIMManager;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The breath light: the device's state sets the screen, and the screen's controls set the device. */
public class BreathLightTest extends ServerTest {

    private BreathLightActivity open(String phone, String password) throws Exception {
        home(phone, password);
        Driver.await(() -> LeConfig.isDeviceConnect || TIMManager.getInstance().getLoginUser() != null);
        return Robolectric.buildActivity(BreathLightActivity.class).setup().get();
    }

    private void roundTrip(String phone, String password, String mac) throws Exception {
        DeviceServer.Device device = server.devices.device(mac);
        device.light.put("color", 0xFF0000);
        device.light.put("bright", 40);
        device.light.put("type", 1);
        BreathLightActivity screen = open(phone, password);
        SeekBar bright = (SeekBar) screen.findViewById(R.id.brightness_seekbar);
        CheckBox breath = (CheckBox) screen.findViewById(R.id.breath_mode_cb);
        Driver.await(() -> bright.getProgress() == 40);
        assertTrue(((CheckBox) screen.findViewById(R.id.switch_cb)).isChecked());
        assertTrue(breath.isChecked());
        // the answer set the screen without sending anything back
        assertEquals(1, device.light.getIntValue("type"));

        breath.performClick();
        Driver.await(() -> device.light.getIntValue("type") == 0);
        assertEquals(40, device.light.getIntValue("bright"));
        screen.findViewById(R.id.breath_switch).performClick();
        Driver.await(() -> device.light.getIntValue("bright") == 0);
    }

    @Test
    public void breathLightRoundTripOnTheSocket() throws Exception {
        roundTrip("13800000000", "123456", "A0B1C2D3E4F5");
    }

    @Test
    public void breathLightRoundTripOverIm() throws Exception {
        roundTrip("13900000000", "654321", "F5E4D3C2B1A0");
    }
}
