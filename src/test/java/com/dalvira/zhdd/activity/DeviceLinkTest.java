/*
 * Checks how the app reads device messages on both channels. On the socket, one read that holds
 * several NUL-separated frames must have each frame handled by its code. Over IM, messages count
 * only when they come from the device's own id. PLAYING is a videostatu frame that turns the home
 * screen's device icon to playing. linkedHome waits for the socket link flag before returning.
 */
package com.dalvira.zhdd.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertFalse;


import com.dalvira.zhdd.ServerTest;
import com.dalvira.zhdd.start.Driver;
import com.dalvira.zhdd.stub.DeviceServer;
import com.dalvira.zhdd.util.LeConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The link to the device: the frames on the socket, the messages over IM, the device icon. */
public class DeviceLinkTest extends ServerTest {
    /**
     * A code 102 videostatu frame whose play state is playing.
     */
    private static final String PLAYING = "{\"code\":102,\"act\":\"videostatu\",\"data\":{\"type\":\"cartoon\","
            + "\"PlayState\":\"playing\",\"VideoId\":101,\"parentid\":1}}";

    private TabLessActivity linkedHome(String phone, String password) throws Exception {
        TabLessActivity home = home(phone, password);
        Driver.await(() -> LeConfig.isDeviceConnect);
        return home;
    }

    @Test
    public void socketFramesOfOneReadAreEachHandledByTheirCode() throws Exception {
        TabLessActivity home = linkedHome("13800000000", "123456");
        DeviceServer.Device device = server.devices.device("A0B1C2D3E4F5");
        // Two frames joined by NUL in one send, and both must take effect: the icon plays and
        // isDeviceOnline becomes 0.
        server.devices.send(device, PLAYING + "\0{\"code\":140,\"data\":0}");
        Driver.await(() -> home.getDeviceView().isPlaying());
        Driver.await(() -> LeConfig.isDeviceOnline == 0);

        // A code 100 disconnect frame clears the link flag.
        server.devices.send(device, "{\"code\":100,\"type\":\"disconnect\"}");
        Driver.await(() -> !LeConfig.isDeviceConnect);
    }

    @Test
    public void imMessagesAreTakenFromTheDeviceAlone() throws Exception {
        TabLessActivity home = linkedHome("13900000000", "654321");
        // Over IM the code field is the string device instead of the number 102.
        String text = PLAYING.replace("102", "\"device\"");
        // This frame comes from another sender and must be ignored. The device's heart that
        // follows produces a connect entry in its log, which gives the first message time to be
        // handled before the icon is checked.
        server.relay.deliver("someone-else", "13900000000", text);
        server.relay.deliver("F5E4D3C2B1A0", "13900000000", "{\"code\":\"device\",\"act\":\"heart\"}");
        Driver.await(() -> server.devices.device("F5E4D3C2B1A0").log.contains("connect:13900000000"));
        assertFalse(home.getDeviceView().isPlaying());
        server.relay.deliver("F5E4D3C2B1A0", "13900000000", text);
        Driver.await(() -> home.getDeviceView().isPlaying());

        // A connection-switched message logs the app out, clearing isLogin and sending the logout
        // broadcast.
        server.relay.deliver("F5E4D3C2B1A0", "13900000000",
                "{\"code\":\"device\",\"act\":\"Device_APP_Connection_Switched\"}");
        Driver.await(() -> !LeConfig.isLogin);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.dalvira.zhdd.activity.logout".equals(i.getAction())));
    }
}
