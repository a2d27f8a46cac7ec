/*
 * Checks the entry screens against the stub API server: splash routing, the login button's
 * enablement, login, registration and password recovery. Credentials are saved in the
 * "com.dalvira.zhdd.user" shared preferences under user_telephone and pwd. Each screen's routing
 * is read from the next started intent. Splash sends a visitor with no saved login to login, a
 * member with a named device to home, one whose device name is empty to the info form, and one
 * with no device to Wi-Fi binding.
 */
package com.dalvira.zhdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.ServerTest;
import com.dalvira.zhdd.start.Driver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start and the account screens: splash, login, register, find password. */
public class LoginTest extends ServerTest {
    /**
     * Writes the saved login with commit, so the change is stored before the splash screen is
     * built.
     */
    private static void saveLogin(String phone, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dalvira.zhdd.user", 0).edit()
                .putString("user_telephone", phone).putString("pwd", password).commit();
    }

    /**
     * Runs the splash screen through setup and returns the short class name of the first activity
     * it starts.
     */
    private static String startedBySplash() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return Driver.nextStarted().getComponent().getShortClassName();
    }

    @Test
    public void splashWithoutSavedLoginOpensLogin() throws Exception {
        assertEquals(".activity.LoginActivity", startedBySplash());
    }

    @Test
    public void splashLogsInSilentlyAndRoutesByBoundAndFilled() throws Exception {
        saveLogin("13800000000", "123456");
        assertEquals(".activity.TabLessActivity", startedBySplash());

        // An empty device name sends an otherwise bound member to the info form.
        server.members.get("13900000000").getJSONObject("machine").put("name", "");
        saveLogin("13900000000", "654321");
        assertEquals(".activity.FillInfoPopupActivity", startedBySplash());

        // The login saved just before is reused; with the machine removed, the same member goes to
        // binding.
        server.members.get("13900000000").remove("machine");
        assertEquals(".activity.ConnectWifiActivity2", startedBySplash());
    }

    @Test
    public void loginButtonNeedsPhoneAndSixCharacterPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button button = (Button) login.findViewById(R.id.login);
        ((EditText) login.findViewById(R.id.input_tel)).setText("13800000000");
        ((EditText) login.findViewById(R.id.input_password)).setText("12345");
        // Five password characters keep the button disabled, and six enable it.
        assertFalse(button.isEnabled());
        ((EditText) login.findViewById(R.id.input_password)).setText("123456");
        assertTrue(button.isEnabled());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        login("13800000000", "000000");
        // The toast shows the server's own error text.
        Driver.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginOpensHomeAndIsRemembered() throws Exception {
        login("13800000000", "123456");
        assertEquals(".activity.TabLessActivity", Driver.nextStarted().getComponent().getShortClassName());
        // A successful login stores the phone number in the shared preferences.
        assertEquals("13800000000", RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.dalvira.zhdd.user", 0).getString("user_telephone", ""));
    }

    @Test
    public void memberWithoutDeviceIsSentToBindingAfterABoundOne() throws Exception {
        login("13800000000", "123456");
        assertEquals(".activity.TabLessActivity", Driver.nextStarted().getComponent().getShortClassName());
        server.members.get("13900000000").remove("machine");
        login("13900000000", "654321");
        // A later login still routes by the second member's own device, not by the first member's.
        assertEquals(".activity.ConnectWifiActivity2", Driver.nextStarted().getComponent().getShortClassName());
    }

    @Test
    public void registerCreatesTheMemberAndFillsTheLoginScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        RegisterActivity register = Driver.open(RegisterActivity.class);
        ((EditText) register.findViewById(R.id.register_phone)).setText("13700000000");
        ((EditText) register.findViewById(R.id.register_password)).setText("abcdef");
        register.findViewById(R.id.register_submit).performClick();
        // Submitting the form returns to login through an intent, and the member now exists on the
        // server.
        Intent back = Driver.nextStarted();
        assertEquals(".activity.LoginActivity", back.getComponent().getShortClassName());
        assertTrue(server.members.containsKey("13700000000"));
        // Building login from that intent fills in the phone number, and the tap logs straight in
        // without typing; the new member has no device, so binding opens.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        assertEquals("13700000000", ((EditText) again.findViewById(R.id.input_tel)).getText().toString());
        Driver.tap(again.findViewById(R.id.login));
        assertEquals(".activity.ConnectWifiActivity2", Driver.nextStarted().getComponent().getShortClassName());
    }

    @Test
    public void registeringAnExistingPhoneIsRefused() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.register_phone)).setText("13800000000");
        ((EditText) register.findViewById(R.id.register_password)).setText("abcdef");
        register.findViewById(R.id.register_submit).performClick();
        // A phone number that is already registered gets the server's refusal toast.
        Driver.await(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void findPasswordSetsANewOne() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.find_password).performClick();
        GetLostPasswordActivity lost = Driver.open(GetLostPasswordActivity.class);
        ((EditText) lost.findViewById(R.id.register_phone)).setText("13800000000");
        ((EditText) lost.findViewById(R.id.register_password)).setText("newpass");
        lost.findViewById(R.id.register_submit).performClick();
        assertEquals(".activity.LoginActivity", Driver.nextStarted().getComponent().getShortClassName());
        // After recovery, the new password logs in and opens home.
        login("13800000000", "newpass");
        assertEquals(".activity.TabLessActivity", Driver.nextStarted().getComponent().getShortClassName());
    }
}
