/*
 * Runs the app from its launch screen as one Robolectric test and follows each activity it starts.
 * run() builds each activity from the intent the previous one started. show() lets the looper
 * settle, prints the screen's visible texts gathered by collect(), and saves a numbered PNG of the
 * screen. The walk ends at TabLessActivity, or when nothing is started within five seconds, or at
 * an intent without a component. The server is then stopped.
 */
package com.dalvira.zhdd.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.activity.LoginActivity;
import com.dalvira.zhdd.activity.SplashActivity;
import com.dalvira.zhdd.activity.TabLessActivity;
import com.dalvira.zhdd.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of the start: starts the server stand-in, points HttpUtils at it, launches
 * SplashActivity as the launcher does, and follows every activity the app starts, printing each
 * screen's name and visible texts and writing its PNG to target/screens/. With login=phone:password
 * it types them into the login screen and taps the button. It stops at the home screen, or when
 * the app starts nothing more.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp-xhdpi", shadows = HostMediaRecorder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {
    /**
     * The directory is relative to the working directory. count numbers the PNGs in the order the
     * screens are shown.
     */
    private final File screens = new File("target/screens");
    private int count;

    @Test
    public void run() throws Exception {
        ApiServer server = Driver.start();
        screens.mkdirs();
        // With no login property, or one without a colon, the login screen is shown but never
        // filled in.
        String login = System.getProperty("login", "");
        Activity activity = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        show(activity);
        boolean typed = false;
        while (true) {
            Intent next = Driver.nextStarted(5000);
            // An implicit intent has no component, so it cannot be built into an activity here and
            // ends the walk.
            if (next == null || next.getComponent() == null) {
                break;
            }
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            show(activity);
            if (activity instanceof TabLessActivity) {
                break;
            }
            // typed makes sure a login that leads back to LoginActivity is not typed a second
            // time. The walk then goes on until nothing more is started.
            if (activity instanceof LoginActivity && login.contains(":") && !typed) {
                typed = true;
                // The limit of 2 keeps any further colons in the password: "13800000000:a:b" gives
                // phone 13800000000 and password "a:b".
                String[] parts = login.split(":", 2);
                ((EditText) activity.findViewById(R.id.input_tel)).setText(parts[0]);
                ((EditText) activity.findViewById(R.id.input_password)).setText(parts[1]);
                System.out.println("typed " + parts[0] + " and tapped 登录");
                Driver.tap(activity.findViewById(R.id.login));
            }
        }
        server.stop();
    }

    private void show(Activity activity) throws Exception {
        // 300 ms of looper time lets posted work and the first layout run before the texts are
        // read and the view is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name + ": " + String.join(" | ", texts));
        // A decor view that has not been laid out has no size, and a zero-sized bitmap cannot be
        // created. Such a screen is printed without a PNG.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Pre-increment numbers from 1, so the first screen is saved as 01-SplashActivity.png.
            File png = new File(screens, String.format("%02d-%s.png", ++count, name));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   " + png.getPath());
        }
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so none of its descendants' texts
        // are collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins over hint. An empty field shows its hint in brackets, and a view with
            // neither adds nothing. Children are visited in order, depth first.
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
