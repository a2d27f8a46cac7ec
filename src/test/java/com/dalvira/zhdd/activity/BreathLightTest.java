/*
 * Drives BreathLightActivity against the server's record of a device, checking both directions.
 * The light state stored on the device (colour, brightness, type) should fill the screen, and
 * clicks on the screen's checkboxes and switch should rewrite that stored state. roundTrip runs
 * one scenario for two accounts, which reach the device over the socket and over IM, as the test
 * names say. drag feeds the colour picker a down, move and up touch sequence, so the colour comes
 * from the knob's position. Every check waits through Driver.await, because the screen and the
 * device change only after the test's own step returns.
 */
package com.dalvira.zhdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.ServerTest;
import com.dalvira.zhdd.start.Driver;
import com.dalvira.zhdd.stub.DeviceServer;
import com.dalvira.zhdd.util.LeConfig;
import com.dalvira.zhdd.view.ColorPickerView;
import com.tencent.TIMManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The breath light: the device's state sets the screen, and the screen's controls set the device. */
public class BreathLightTest extends ServerTest {

    /**
     * Logs in through home, then waits until the socket link flag is set or an IM user is logged
     * in. Which of the two holds depends on the account, and the activity is built only after one
     * channel exists.
     */
    private BreathLightActivity open(String phone, String password) throws Exception {
        home(phone, password);
        Driver.await(() -> LeConfig.isDeviceConnect || TIMManager.getInstance().getLoginUser() != null);
        return Robolectric.buildActivity(BreathLightActivity.class).setup().get();
    }

    private void roundTrip(String phone, String password, String mac) throws Exception {
        DeviceServer.Device device = server.devices.device(mac);
        // The light state is seeded before the screen opens, so the values reach the screen from
        // the device's answer and not from a click. The assertions below read type 1 as breath
        // mode on.
        device.light.put("color", 0xFF0000);
        device.light.put("bright", 40);
        device.light.put("type", 1);
        BreathLightActivity screen = open(phone, password);
        SeekBar bright = (SeekBar) screen.findViewById(R.id.brightness_seekbar);
        CheckBox breath = (CheckBox) screen.findViewById(R.id.breath_mode_cb);
        // The seekbar reaching 40 shows that the device's answer has arrived, so the checkbox
        // assertions run only after that.
        Driver.await(() -> bright.getProgress() == 40);
        assertTrue(((CheckBox) screen.findViewById(R.id.switch_cb)).isChecked());
        assertTrue(breath.isChecked());
        // the answer set the screen without sending anything back
        assertEquals(1, device.light.getIntValue("type"));

        // Unchecking breath mode must write type 0 to the device and leave the brightness at 40.
        breath.performClick();
        Driver.await(() -> device.light.getIntValue("type") == 0);
        assertEquals(40, device.light.getIntValue("bright"));
        // The breath_switch click turns the light off, which shows on the device as brightness 0.
        screen.findViewById(R.id.breath_switch).performClick();
        Driver.await(() -> device.light.getIntValue("bright") == 0);
    }

    @Test
    public void breathLightRoundTripOnTheSocket() throws Exception {
        // This account and mac reach the device over the socket.
        roundTrip("13800000000", "123456", "A0B1C2D3E4F5");
    }

    /** A finger drags the palette's knob from where it stands to the point (x, y) of the picker. */
    private static void drag(View picker, float x, float y) {
        // The gesture starts at the knob's current position, read through getStartPickerPositioin,
        // so the down event lands on the knob. The event times of 0, 20 and 40 ms after now keep
        // the three events in order.
        PointF knob = ((ColorPickerView) picker).getStartPickerPositioin();
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, knob.x, knob.y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Runs under Robolectric's native graphics mode, so the picker is laid out and drawn for real
     * and its width and height below are usable.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theKnobsPositionPicksTheColour() throws Exception {
        DeviceServer.Device device = server.devices.device("A0B1C2D3E4F5");
        BreathLightActivity screen = open("13800000000", "123456");
        View picker = screen.findViewById(R.id.color_picker);
        // The first drag goes to the right edge at half height, and a brightness above 0 on the
        // device is the sign that a pick was sent.
        drag(picker, picker.getWidth(), picker.getHeight() / 2f);
        Driver.await(() -> device.light.getIntValue("bright") > 0);
        int right = device.light.getIntValue("color");
        // The drag to the left edge must send a different colour. Masking with 0xFFFFFF drops the
        // top byte, and both picks must keep some RGB bits set.
        drag(picker, 0, picker.getHeight() / 2f);
        Driver.await(() -> device.light.getIntValue("color") != right);
        assertTrue((right & 0xFFFFFF) != 0 && (device.light.getIntValue("color") & 0xFFFFFF) != 0);
    }

    @Test
    public void breathLightRoundTripOverIm() throws Exception {
        // Runs the same round trip with the account and mac that reach the device over IM.
        roundTrip("13900000000", "654321", "F5E4D3C2B1A0");
    }
}
