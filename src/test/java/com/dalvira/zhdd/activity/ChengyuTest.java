/*
 * Tests the idiom screens reached from the tab 2 tile through ChengyuActivity's menu. Study mode
 * shows pages in a ScrollLayout, loaded in batches from the catalog endpoint, and each page pushes
 * clip URLs to the device. In the chain game the user types idioms and the device answers. The
 * quiz moves to the next page after a choice and counts right answers in the title. mode opens the
 * menu and presses one of its buttons, say types and sends an idiom, and choose presses the answer
 * button whose text matches. server.on replaces a route so that one test can shape the server's
 * replies.
 */
package com.dalvira.zhdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.ServerTest;
import com.dalvira.zhdd.adapter.ScrollLayout;
import com.dalvira.zhdd.model.SpeakChengyuItem;
import com.dalvira.zhdd.start.Driver;
import com.dalvira.zhdd.stub.DeviceServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Idioms: study pages, the chain game against the device, and the quiz. */
public class ChengyuTest extends ServerTest {

    /**
     * Generic over the activity class, so each test gets the screen the menu button starts,
     * already typed.
     */
    private <T extends android.app.Activity> T mode(int button, Class<T> screen) throws Exception {
        tapTile("13800000000", "123456", 2, "成语学习");
        ChengyuActivity menu = Driver.open(ChengyuActivity.class);
        menu.findViewById(button).performClick();
        return Driver.open(screen);
    }

    @Test
    public void studyPagesPushTheirVoicesAndTheLastPageLoadsMore() throws Exception {
        DeviceServer.Device device = server.devices.device("A0B1C2D3E4F5");
        ChengyuStudyModeActivity study = mode(R.id.btn_learn, ChengyuStudyModeActivity.class);
        ScrollLayout pages = (ScrollLayout) study.findViewById(R.id.ScrollLayoutTest);
        // The first batch fills 10 pages, and opening the screen pushes the first idiom's voice,
        // cy1.
        Driver.await(() -> pages.getChildCount() == 10);
        assertEquals("一", ((TextView) pages.getChildAt(0).findViewById(R.id.tv11)).getText().toString());
        Driver.await(() -> device.clips.size() == 1);
        assertTrue(device.clips.get(0).endsWith("/media/cy1.mp3"));
        // The analysis label on a page pushes that idiom's analyze clip.
        pages.getChildAt(0).findViewById(R.id.tv_labeljx).performClick();
        Driver.await(() -> device.clips.size() == 2);
        assertTrue(device.clips.get(1).endsWith("/media/cy1-analyze.mp3"));
        // Snapping to index 9, the last page of the batch, loads the next batch (20 pages) and
        // pushes the voice of the page shown, cy10.
        pages.snapToScreen(9);
        Driver.await(() -> pages.getChildCount() == 20);
        assertTrue(device.clips.get(2).endsWith("/media/cy10.mp3"));
        assertEquals("谢", ((TextView) pages.getChildAt(10).findViewById(R.id.tv11)).getText().toString());
        // page 1 still sends its own idiom once the next batch replaced the list
        int sent = device.clips.size();
        pages.getChildAt(0).findViewById(R.id.tv_labeljx).performClick();
        Driver.await(() -> device.clips.size() == sent + 1);
        assertTrue(device.clips.get(sent).endsWith("/media/cy1-analyze.mp3"));
    }

    @Test
    public void aShortBatchGivesAPageAnIdiomAndAnUnreadableOneNone() throws Exception {
        // A one-element array serves as a counter that the lambda can change, and it counts the
        // catalog requests.
        int[] asked = {0};
        server.on("GET", "/api/2.0/catalog/xueban/chengyu", r -> {
            // Only the first request gets idioms, three of them with media URLs added by withUrls.
            // Every later request gets a plain string instead of a JSON array.
            if (asked[0]++ > 0) {
                return "稍后再试";
            }
            com.alibaba.fastjson.JSONArray three = new com.alibaba.fastjson.JSONArray();
            for (int i = 0; i < 3; i++) {
                three.add(server.withUrls(server.data.getJSONArray("chengyu").getJSONObject(i)));
            }
            return three;
        });
        ChengyuStudyModeActivity study = mode(R.id.btn_learn, ChengyuStudyModeActivity.class);
        ScrollLayout pages = (ScrollLayout) study.findViewById(R.id.ScrollLayoutTest);
        Driver.await(() -> pages.getChildCount() == 3);
        // Snapping to index 2, the last page of the short batch, must ask for more, and asked
        // reaching 2 confirms the second request.
        pages.snapToScreen(2);
        Driver.await(() -> asked[0] == 2);
        // A wait that never succeeds just lets 500 ms pass, so any late page added from the bad
        // reply would show in the count.
        Driver.waitFor(() -> false, 500);
        assertEquals(3, pages.getChildCount());
    }

    private static void say(ChengyuJieLongModeActivity chain, String idiom) {
        ((EditText) chain.findViewById(R.id.edit_chengyu)).setText(idiom);
        chain.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void aChainRoundEndsOnAWrongIdiomWithTheScores() throws Exception {
        DeviceServer.Device device = server.devices.device("A0B1C2D3E4F5");
        ChengyuJieLongModeActivity chain = mode(R.id.btn_jielong, ChengyuJieLongModeActivity.class);
        ListView rows = (ListView) chain.findViewById(R.id.list_jielong);
        // The device answers with an idiom starting on the user's last character. That makes two
        // rows, and the reply's voice, cy2, is pushed.
        say(chain, "一心一意");
        Driver.await(() -> rows.getAdapter().getCount() == 2);
        assertEquals("意气风发", ((SpeakChengyuItem) rows.getAdapter().getItem(1)).ChengyuItem.content);
        Driver.await(() -> device.clips.size() == 1 && device.clips.get(0).endsWith("/media/cy2.mp3"));
        say(chain, "发扬光大");
        Driver.await(() -> rows.getAdapter().getCount() == 4);
        assertEquals("大公无私", ((SpeakChengyuItem) rows.getAdapter().getItem(3)).ChengyuItem.content);
        // An idiom that does not start with the reply's last character ends the round. The toast
        // names the needed character, and the score intent carries two idioms for each side.
        say(chain, "地大物博");
        Intent score = Driver.nextStarted();
        assertEquals("要用“私”开头哦", ShadowToast.getTextOfLatestToast());
        assertEquals(2, score.getIntExtra("mineNum", -1));
        assertEquals(2, score.getIntExtra("zhddNum", -1));

        // The result screen is built from the score intent itself. Its do-again control starts the
        // chain screen, which is checked by short class name.
        ChengyuJielongChakanActivity result = Robolectric.buildActivity(ChengyuJielongChakanActivity.class, score).setup().get();
        assertEquals("2", ((TextView) result.findViewById(R.id.tv_mine)).getText().toString());
        result.findViewById(R.id.tv_doagain).performClick();
        assertEquals(".activity.ChengyuJieLongModeActivity", Driver.nextStarted().getComponent().getShortClassName());
    }

    @Test
    public void chainRules() throws Exception {
        // Built directly, with no login, to check the input rules alone.
        ChengyuJieLongModeActivity chain = Robolectric.buildActivity(ChengyuJieLongModeActivity.class).setup().get();
        // Two characters are refused with a toast, and the round goes on.
        say(chain, "一心");
        assertEquals("请输入四字成语", ShadowToast.getTextOfLatestToast());
        // Four characters that are not an idiom end the round with a user score of 0.
        say(chain, "一二三四");
        assertEquals(0, Driver.nextStarted().getIntExtra("mineNum", -1));
        assertEquals("这不是成语哦", ShadowToast.getTextOfLatestToast());

        // A fresh round in which the device cannot answer ends with 1 for the user and 0 for the
        // device.
        chain = Robolectric.buildActivity(ChengyuJieLongModeActivity.class).setup().get();
        say(chain, "月明星稀");
        Intent score = Driver.nextStarted();
        assertEquals("智慧搭档接不上了", ShadowToast.getTextOfLatestToast());
        assertEquals(1, score.getIntExtra("mineNum", -1));
        assertEquals(0, score.getIntExtra("zhddNum", -1));
    }

    @Test
    public void theQuizCountsTheRightAnswers() throws Exception {
        ChengyuTestModeActivity quiz = mode(R.id.btn_test, ChengyuTestModeActivity.class);
        ScrollLayout pages = (ScrollLayout) quiz.findViewById(R.id.ScrollLayoutTest);
        Driver.await(() -> pages.getChildCount() == 10);
        View first = pages.getChildAt(0);
        assertEquals("心思专一，没有别的念头", ((TextView) first.findViewById(R.id.tv_test_question)).getText().toString());
        // A right answer moves the ScrollLayout on to page 1.
        choose(first, "一心一意");
        assertEquals(1, pages.getCurScreen());
        choose(pages.getChildAt(1), "发扬光大");
        // After two answers the title shows one right out of ten, so the second choice was not
        // counted.
        assertEquals("测试模式 答对1/10", quiz.getTitleStr());
    }

    private static void choose(View page, String answer) {
        // Scans the four choice buttons and clicks the first one whose text matches. It fails the
        // test with an AssertionError if no button matches.
        for (int id : new int[] {R.id.btn_choice1, R.id.btn_choice2, R.id.btn_choice3, R.id.btn_choice4}) {
            Button button = (Button) page.findViewById(id);
            if (answer.equals(button.getText().toString())) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("no choice " + answer);
    }
}
