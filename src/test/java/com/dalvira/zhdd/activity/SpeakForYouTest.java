/*
 * Exercises the speak-for-you screen against the stub API server and its simulated devices. It
 * covers typed text that the device speaks, the server records and the history list answers,
 * failed sends resent through the event bus, incoming voice clips, recommended cartoons, tip words
 * and wallpaper. open() enters through the home tile and waits for the device connection attempt
 * to settle before taking the screen. rows and row read SpeakForYouItem objects straight from the
 * history list's adapter, so assertions check the data behind each row rather than its views.
 */
package com.dalvira.zhdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.ServerTest;
import com.dalvira.zhdd.adapter.SpeakForYouItem;
import com.dalvira.zhdd.enums.PosterType;
import com.dalvira.zhdd.enums.SendState;
import com.dalvira.zhdd.enums.SpeakForYouType;
import com.dalvira.zhdd.start.Driver;
import com.dalvira.zhdd.stub.DeviceServer;
import com.dalvira.zhdd.util.LeConfig;

import org.junit.Test;

/** 替你发声: text the device speaks, its answers and voice clips, cartoons, tip words, wallpaper. */
public class SpeakForYouTest extends ServerTest {

    private SpeakForYouActivity open(String phone, String password) throws Exception {
        // Taps home tile 3, which must carry that title, to open the speak-for-you screen.
        tapTile(phone, password, 3, "替你发声");
        // Continues once the device reports connected or LeConfig.marker has moved off 2.
        Driver.await(() -> LeConfig.isDeviceConnect || LeConfig.marker != 2);
        return Driver.open(SpeakForYouActivity.class);
    }

    private static ListView rows(SpeakForYouActivity screen) {
        return (ListView) screen.findViewById(R.id.history_record_listview);
    }

    private static SpeakForYouItem row(SpeakForYouActivity screen, int position) {
        return (SpeakForYouItem) rows(screen).getAdapter().getItem(position);
    }

    private static void send(SpeakForYouActivity screen, String text) {
        EditText input = (EditText) screen.findViewById(R.id.txt_to_send_edittext);
        input.setText(text);
        // Fires the keyboard's send action, which is how the screen sends typed text.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    @Test
    public void sentTextIsSpokenRecordedAndAnswered() throws Exception {
        DeviceServer.Device device = server.devices.device("A0B1C2D3E4F5");
        // One stored parent record makes the history start with a single row.
        server.sound("S13800000000", "parent").put("content", "昨天说的话");
        SpeakForYouActivity screen = open("13800000000", "123456");
        Driver.await(() -> rows(screen).getAdapter() != null && rows(screen).getAdapter().getCount() == 1);
        assertEquals("昨天说的话", row(screen, 0).Caption);

        send(screen, "宝宝，早上好");
        Driver.await(() -> device.spoken.contains("宝宝，早上好"));
        // After one send the list holds 4 rows: the old record, the sent text, the child's voice
        // reply and the child's text reply. The wait also holds until the sent row has left
        // SENDING.
        Driver.await(() -> rows(screen).getAdapter().getCount() == 4 && row(screen, 1).State != SendState.SENDING);
        assertEquals(SendState.SUCCESS, row(screen, 1).State);
        assertEquals(PosterType.Child, row(screen, 2).posterType);
        assertEquals(SpeakForYouType.VOICE, row(screen, 2).SFYType);
        assertEquals("收到：宝宝，早上好", row(screen, 3).Caption);
        // The send is also recorded on the server, which happens separately from the row updates.
        Driver.await(() -> server.sounds.stream().anyMatch(r -> "宝宝，早上好".equals(r.getString("content"))));
    }

    @Test
    public void textSentWithoutTipWordsIsRecorded() throws Exception {
        // Loading the tip-word types fails, yet sending must still be recorded.
        server.on("GET", "/api/2.0/operation/sounding_for_you/type", r -> {
            throw new com.dalvira.zhdd.stub.ApiServer.Fail("维护中");
        });
        SpeakForYouActivity screen = open("13800000000", "123456");
        send(screen, "在吗");
        Driver.await(() -> server.sounds.stream().anyMatch(r -> "在吗".equals(r.getString("content"))));
    }

    @Test
    public void aFailedSendCanBeResent() throws Exception {
        DeviceServer.Device device = server.devices.device("A0B1C2D3E4F5");
        SpeakForYouActivity screen = open("13800000000", "123456");
        // A powered-off device makes the next send fail.
        device.poweredOff = true;
        send(screen, "在吗");
        Driver.await(() -> rows(screen).getAdapter() != null && rows(screen).getAdapter().getCount() == 1
                && row(screen, 0).State == SendState.FAILED);
        // The failed send is still recorded once, with "success" false.
        Driver.await(() -> server.sounds.size() == 1 && !server.sounds.get(0).getBooleanValue("success"));
        // The row must have its server id, not -1, before the resend, so the existing record can
        // be updated.
        Driver.await(() -> row(screen, 0).id != -1);
        device.poweredOff = false;
        // Posting OnMediaResendEvent with the row takes the same path as a resend tap.
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.dalvira.zhdd.event.OnMediaResendEvent(row(screen, 0)));
        Driver.await(() -> device.spoken.contains("在吗"));
        Driver.await(() -> server.sounds.get(0).getBooleanValue("success"));
        // The resend updates the one record to success and adds no second record.
        assertEquals(1, server.sounds.stream().filter(r -> "在吗".equals(r.getString("content"))).count());
    }

    @Test
    public void theFirstSendsStartWithTheBabysName() throws Exception {
        SpeakForYouActivity screen = open("13800000000", "123456");
        EditText input = (EditText) screen.findViewById(R.id.txt_to_send_edittext);
        input.performClick();
        // The first tap on the empty input fills in the baby's name followed by a comma.
        assertEquals("小明，", input.getText().toString());
    }

    @Test
    public void aVoiceClipArrivesPlaysAndIsMarkedRead() throws Exception {
        DeviceServer.Device device = server.devices.device("F5E4D3C2B1A0");
        SpeakForYouActivity screen = open("13900000000", "654321");
        Driver.await(() -> rows(screen).getAdapter() != null);
        // the device answers over IM only once the app has reached it there
        Driver.await(() -> !device.log.isEmpty());
        // The simulated device sends a voice clip to this member's sno.
        server.devices.sendVoice(device, "S13900000000", 3);
        Driver.await(() -> rows(screen).getAdapter().getCount() == 1);
        assertEquals(SpeakForYouType.VOICE, row(screen, 0).SFYType);
        // The row's view is built from the adapter so its voice icon can be clicked.
        rows(screen).getAdapter().getView(0, null, rows(screen)).findViewById(R.id.iv_voice).performClick();
        JSONObject record = server.sounds.get(0);
        // Playing the clip marks the server record "audio_read".
        Driver.await(() -> record.getBooleanValue("audio_read"));
    }

    @Test
    public void aRecommendedCartoonIsPushedToTheDevice() throws Exception {
        DeviceServer.Device device = server.devices.device("A0B1C2D3E4F5");
        SpeakForYouActivity screen = open("13800000000", "123456");
        screen.findViewById(R.id.radio_img).performClick();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.recommend_pager);
        // The recommendations fill two pager pages.
        Driver.await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        Driver.await(() -> pager.findViewById(R.id.recommend_gv) != null);
        GridView grid = (GridView) pager.findViewById(R.id.recommend_gv);
        // Clicking the second cell's image pushes that cartoon, so the device's item becomes
        // VideoId 102.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.img).performClick();
        Driver.await(() -> device.item.getIntValue("VideoId") == 102);
        Driver.await(() -> rows(screen).getAdapter() != null && rows(screen).getAdapter().getCount() == 1);
        assertEquals(SpeakForYouType.VIDEO, row(screen, 0).SFYType);
        // recorded as a new record of the episode played
        Driver.await(() -> server.sounds.size() == 1);
        // The record stores the pushed cartoon as "episode_id" 102.
        assertEquals(102, server.sounds.get(0).getIntValue("episode_id"));
    }

    @Test
    public void fewRecommendedCartoonsFillTheFirstPage() throws Exception {
        // The recommend endpoint now returns only the first five episodes.
        server.on("GET", "/api/2.0/catalog/radio/recommand", r -> {
            com.alibaba.fastjson.JSONArray five = new com.alibaba.fastjson.JSONArray();
            five.addAll(server.select("episodes", r).subList(0, 5));
            return five;
        });
        SpeakForYouActivity screen = open("13800000000", "123456");
        screen.findViewById(R.id.radio_img).performClick();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.recommend_pager);
        Driver.await(() -> pager.getAdapter() != null && pager.findViewById(R.id.recommend_gv) != null);
        pager.setCurrentItem(1);
        // After moving to the second page, the first page's grid still holds all five cartoons.
        assertEquals(5, ((GridView) pager.getChildAt(0).findViewById(R.id.recommend_gv)).getCount());
    }

    @Test
    public void tipWordsFillTheInput() throws Exception {
        SpeakForYouActivity screen = open("13800000000", "123456");
        screen.findViewById(R.id.ime_img).performClick();
        LinearLayout categories = (LinearLayout) screen.findViewById(R.id.text_category_layout);
        // Two category children show that the tip-word categories have loaded.
        Driver.await(() -> categories.getChildCount() == 2);
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.dalvira.zhdd.event.OnTextSelectEvent("记得洗手哦"));
        EditText input = (EditText) screen.findViewById(R.id.txt_to_send_edittext);
        // Only the ending is checked, because the input may already start with text such as the
        // baby's name.
        assertTrue(input.getText().toString().endsWith("记得洗手哦"));
    }

    @Test
    public void theWallpaperIsChosenAndKept() throws Exception {
        SpeakForYouActivity screen = open("13800000000", "123456");
        screen.findViewById(R.id.chat_bg_img).performClick();
        GridView grid = (GridView) screen.findViewById(R.id.bg_select_gv);
        // Clicking the second wallpaper sets a drawable on the background image.
        grid.getAdapter().getView(1, null, grid).performClick();
        assertTrue(((android.widget.ImageView) screen.findViewById(R.id.change_bg_img)).getDrawable() != null);
    }
}
