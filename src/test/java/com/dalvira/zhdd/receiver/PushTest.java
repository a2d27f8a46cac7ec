/*
 * Drives the push receiver through Robolectric broadcasts and checks which screen each
 * notification opens. The tapped helper sends a "clicked" broadcast whose custom_content JSON
 * carries a type in "d" and an optional "id". It then runs the main looper and returns the intent
 * Driver reports as started next. The tests check that the type picks the activity and the id
 * becomes an extra, and that a logged-out user is sent to LoginActivity. They also check that a
 * "showed" notification is rebroadcast as NOTIFICATION_SHOW.
 */
package com.dalvira.zhdd.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalvira.zhdd.ServerTest;
import com.dalvira.zhdd.model.CarlaClassicVo;
import com.dalvira.zhdd.start.Driver;
import com.dalvira.zhdd.util.LeConfig;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Push notifications routed by their custom content. */
public class PushTest extends ServerTest {

    /** The push service stand-in: the user taps a notification with this custom content. */
    private static Intent tapped(String customContent) throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(XGPushBaseReceiver.ACTION)
                .putExtra("type", "clicked").putExtra("action_type", 0L).putExtra("custom_content", customContent));
        // Robolectric queues the broadcast on the main looper, so idling it runs the receiver
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        return Driver.nextStarted();
    }

    @Test
    public void aTappedNotificationOpensTheScreenItsTypeNames() throws Exception {
        // Routing depends on the login flag, as the last step of this test shows, so the test logs
        // in and waits for the flag first.
        home("13800000000", "123456");
        Driver.await(() -> LeConfig.isLogin);
        Intent cartoon = tapped("{\"d\":\"cartoon\",\"id\":3}");
        assertEquals(".activity.StoryDetailActivity", cartoon.getComponent().getShortClassName());
        assertEquals(3, cartoon.getIntExtra("id", 0));
        // The activity is started from a receiver rather than an Activity, and Android needs
        // FLAG_ACTIVITY_NEW_TASK for that.
        assertTrue((cartoon.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Intent radio = tapped("{\"d\":\"radio\",\"id\":5}");
        assertEquals(".activity.StoryDetailActivity", radio.getComponent().getShortClassName());
        assertEquals(5, radio.getIntExtra("id", 0));
        // For h5 the id is a URL string rather than a number, and it arrives as the "link" extra.
        Intent h5 = tapped("{\"d\":\"h5\",\"id\":\"http://example.invalid/page\"}");
        assertEquals(".activity.SliderActivity", h5.getComponent().getShortClassName());
        assertEquals("http://example.invalid/page", h5.getStringExtra("link"));
        // A story with id 1 arrives as a whole CarlaClassicVo under "carlaclassic", whose name is
        // checked.
        Intent story = tapped("{\"d\":\"story\",\"id\":1}");
        assertEquals(".activity.RecordActivity", story.getComponent().getShortClassName());
        assertEquals("三只小猪", ((CarlaClassicVo) story.getSerializableExtra("carlaclassic")).name);
        // Without an id, a story tap opens TabLessActivity instead of RecordActivity.
        assertEquals(".activity.TabLessActivity", tapped("{\"d\":\"story\"}").getComponent().getShortClassName());
        Intent sound = tapped("{\"d\":\"discovery_sound\"}");
        assertEquals(".activity.SpeakForYouActivity", sound.getComponent().getShortClassName());
        Application app = RuntimeEnvironment.getApplication();
        // getBroadcastIntents records every broadcast sent so far, so this only proves that
        // sound_msg_received was sent at some point during the test.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "sound_msg_received".equals(i.getAction())));

        // Clearing the flag directly is enough: the same cartoon tap that opened
        // StoryDetailActivity now opens LoginActivity.
        LeConfig.isLogin = false;
        assertEquals(".activity.LoginActivity", tapped("{\"d\":\"cartoon\",\"id\":3}").getComponent().getShortClassName());
    }

    @Test
    public void aShownNotificationIsBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only the type and title are sent, with no custom content.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION).putExtra("type", "showed").putExtra("title", "新故事上架"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.dalvira.zhdd.activity.NOTIFICATION_SHOW".equals(i.getAction())));
    }
}
