package com.dalvira.zhdd;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.GridView;

import com.dalvira.zhdd.activity.LoginActivity;
import com.dalvira.zhdd.activity.TabLessActivity;
import com.dalvira.zhdd.fragment.TabFragment;
import com.dalvira.zhdd.socket.SocketInputThread;
import com.dalvira.zhdd.socket.SocketThreadManager;
import com.dalvira.zhdd.socket.TCPClient;
import com.dalvira.zhdd.start.Driver;
import com.dalvira.zhdd.start.HostMediaRecorder;
import com.dalvira.zhdd.util.LeConfig;
import com.tencent.TIMManager;
import com.dalvira.zhdd.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** A test of the app against the server stand-in, started afresh for each test. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaRecorder.class)
public abstract class ServerTest {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // the app's state of an earlier test's device does not hold for this one
        LeConfig.isDeviceConnect = false;
        server = Driver.start();
    }

    @After
    public void stopServer() throws InterruptedException {
        endSocketSession();
        server.stop();
    }

    /**
     * Ends the app's device socket while the device stand-in is still up, letting its input thread
     * leave its loop by itself. On Android, SocketThreadManager's Thread.stop() throws; on the
     * host's Java 17 it kills the thread wherever it is, perhaps inside the channel's lock, and the
     * next close() then waits for good.
     */
    private static void endSocketSession() throws InterruptedException {
        SocketThreadManager manager = ReflectionHelpers.getStaticField(SocketThreadManager.class, "s_SocketManager");
        if (manager == null) {
            return;
        }
        SocketInputThread input = ReflectionHelpers.getField(manager, "mInputThread");
        input.setStart(false);
        while (input.isAlive()) {
            // wakes the thread from its selector; the pause after a reconnect ends by itself
            TCPClient.instance().closeTCPSocket();
            input.join(100);
        }
        SocketThreadManager.releaseInstance();
    }

    /** Types the phone and password into the login screen and taps 登录. */
    protected static LoginActivity login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_tel)).setText(phone);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        Driver.tap(login.findViewById(R.id.login));
        return login;
    }

    /** The home screen's page for the tab, once it has its view. */
    protected static Fragment page(TabLessActivity home, int position) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabFragment && f.getArguments().getInt("position") == position && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    /** Logs in, waits for the home screen to load, and taps the tile with this label on the tab. */
    protected static TabLessActivity tapTile(String phone, String password, int tab, String label) throws Exception {
        TabLessActivity home = home(phone, password);
        Driver.await(() -> TabLessActivity.mCategoryItemInfo != null
                && (LeConfig.marker == 2 || TIMManager.getInstance().getLoginUser() != null));
        ((TabLayout) home.findViewById(R.id.tablayout)).getTabAt(tab).select();
        Driver.await(() -> page(home, tab) != null);
        GridView grid = (GridView) page(home, tab).getView().findViewById(R.id.tab_grid);
        for (int i = 0; i < grid.getCount(); i++) {
            if (label.equals(((Map<?, ?>) grid.getItemAtPosition(i)).get("label"))) {
                grid.performItemClick(null, i, i);
                return home;
            }
        }
        throw new AssertionError("no tile " + label);
    }

    /** Logs in and opens the home screen the login routes to. */
    protected static TabLessActivity home(String phone, String password) throws Exception {
        login(phone, password);
        return Driver.open(TabLessActivity.class);
    }
}
