package com.dalvira.zhdd;

import android.widget.EditText;

import com.dalvira.zhdd.activity.LoginActivity;
import com.dalvira.zhdd.activity.TabLessActivity;
import com.dalvira.zhdd.start.Driver;
import com.dalvira.zhdd.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A test of the app against the server stand-in, started afresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = Driver.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Types the phone and password into the login screen and taps 登录. */
    protected static LoginActivity login(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_tel)).setText(phone);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        Driver.tap(login.findViewById(R.id.login));
        return login;
    }

    /** Logs in and opens the home screen the login routes to. */
    protected static TabLessActivity home(String phone, String password) throws Exception {
        login(phone, password);
        return Driver.open(TabLessActivity.class);
    }
}
