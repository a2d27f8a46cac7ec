/*
 * Tests the growth test screens against the test server for member 13800000000. start() logs in,
 * taps the 成长测评 tile on tab 3, and waits for the explain page's age text. answer() works through
 * one question at a time and checks that the next button stays disabled until a choice is checked.
 * Each test steps through the activities with Driver.open and compares the screens with the
 * member's records kept on the server.
 */
package com.dalvira.zhdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.ServerTest;
import com.dalvira.zhdd.start.Driver;
import com.dalvira.zhdd.stub.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The growth test: its start page, its questions and its result. */
public class AbilityTest extends ServerTest {

    private AbilityTestExplainActivity start() throws Exception {
        tapTile("13800000000", "123456", 3, "成长测评");
        AbilityTestExplainActivity explain = Driver.open(AbilityTestExplainActivity.class);
        // The age line is filled in once the page's data has arrived, so the checks that follow
        // see loaded values.
        Driver.await(() -> ((TextView) explain.findViewById(R.id.tv_babyage)).getText().toString().startsWith("宝宝当前年龄："));
        return explain;
    }

    /** Checks the answer of the question shown and taps 下一题 (or 提交). */
    private static void answer(AbilityTestActivity test, int choice) throws Exception {
        LinearLayout layout = (LinearLayout) test.findViewById(R.id.layout_test);
        // Once the current question is shown, its RadioGroup is the layout's single child.
        Driver.await(() -> layout.getChildCount() == 1);
        Button next = (Button) test.findViewById(R.id.btn_next);
        assertFalse(next.isEnabled());
        ((RadioButton) ((RadioGroup) layout.getChildAt(0)).getChildAt(choice)).setChecked(true);
        assertTrue(next.isEnabled());
        next.performClick();
    }

    @Test
    public void theStartPageShowsTheAgeAndTheTestCount() throws Exception {
        AbilityTestExplainActivity explain = start();
        // A member with no tests shows a count of 0. With no unfinished test, the continue button
        // stays GONE.
        assertEquals("已测评0次", ((TextView) explain.findViewById(R.id.cardpane)).getText().toString());
        assertEquals(View.GONE, explain.findViewById(R.id.continue_lasttest).getVisibility());
    }

    @Test
    public void aTestTakenToTheEndShowsTheScoreOfItsAnswers() throws Exception {
        start().findViewById(R.id.begintest_btn).performClick();
        AbilityTestActivity test = Driver.open(AbilityTestActivity.class);
        for (int i = 0; i < 6; i++) {
            if (i == 5) {
                assertEquals("提交", ((Button) test.findViewById(R.id.btn_next)).getText().toString());
            }
            // This picks choice 0 for questions 1 to 3 and choice 2 for questions 4 to 6. The
            // server scores that set as 50, and the result screen must show the same number.
            answer(test, i < 3 ? 0 : 2);
        }
        HistoryTestResultActivity result = Driver.open(HistoryTestResultActivity.class);
        assertEquals(50, server.members.get("13800000000").getJSONArray("tests").getJSONObject(0).getIntValue("score"));
        Driver.await(() -> "50".equals(((TextView) result.findViewById(R.id.tv_score)).getText().toString()));
        assertEquals("本次测评得分50分，共答了6道题。", ((TextView) result.findViewById(R.id.tv_testconclusion)).getText().toString());
        TextView next = (TextView) result.findViewById(R.id.test_explain_btn);
        assertTrue(next.getText().toString().startsWith("下次测评:"));
        next.performClick();
        assertEquals("测试说明", Driver.open(TestSpecificationActivity.class).getTitleStr());
    }

    @Test
    public void aTestLeftHalfwayContinuesAtTheFirstUnansweredQuestion() throws Exception {
        start().findViewById(R.id.begintest_btn).performClick();
        AbilityTestActivity test = Driver.open(AbilityTestActivity.class);
        answer(test, 1);
        answer(test, 1);
        // Back after two answers returns to the explain page, and the server then holds those two
        // answers as unfinished.
        test.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AbilityTestExplainActivity explain = Driver.open(AbilityTestExplainActivity.class);
        assertEquals(2, server.members.get("13800000000").getJSONObject("unfinished").size());
        Driver.await(() -> explain.findViewById(R.id.continue_lasttest).getVisibility() == View.VISIBLE);
        explain.findViewById(R.id.continue_lasttest).performClick();
        AbilityTestActivity again = Driver.open(AbilityTestActivity.class);
        assertTrue(again.getIntent().getBooleanExtra("continuetest", false));
        // A topic starting with 3、 shows that the test resumed at the first unanswered question.
        // The loop from 2 to 5 answers the remaining four.
        Driver.await(() -> ((TextView) again.findViewById(R.id.topic)).getText().toString().startsWith("3、"));
        for (int i = 2; i < 6; i++) {
            answer(again, 0);
        }
        Driver.open(HistoryTestResultActivity.class);
        // The two kept answers of choice 1 and the four new answers of choice 0 score 83 on the
        // server.
        assertEquals(83, server.members.get("13800000000").getJSONArray("tests").getJSONObject(0).getIntValue("score"));
    }

    @Test
    public void aRetakeReturnsToTheResultAndARefusedSubmitShowsWhy() throws Exception {
        start().findViewById(R.id.begintest_btn).performClick();
        AbilityTestActivity test = Driver.open(AbilityTestActivity.class);
        for (int i = 0; i < 6; i++) {
            answer(test, 0);
        }
        HistoryTestResultActivity result = Driver.open(HistoryTestResultActivity.class);
        result.findViewById(R.id.img_recustom).performClick();
        Intent retake = Driver.nextStarted();
        // The retake is built from the intent the result screen started. It finishes back to that
        // screen with RESULT_OK rather than opening a new result screen, as the null from
        // nextStarted(1000) confirms.
        AbilityTestActivity again = Robolectric.buildActivity(AbilityTestActivity.class, retake).setup().get();
        for (int i = 0; i < 6; i++) {
            answer(again, 0);
        }
        Driver.await(again::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertNull(Driver.nextStarted(1000));

        // From here on, a submit is answered with ApiServer.Fail. The failed test still finishes,
        // shows the failure's text as a toast, and starts nothing.
        server.on("POST", "/api/2.0/operation/growth_test", r -> {
            throw new ApiServer.Fail("服务器忙");
        });
        // An empty Intent carries no continuetest flag, so this is a fresh test.
        AbilityTestActivity refused = Robolectric.buildActivity(AbilityTestActivity.class, new Intent()).setup().get();
        for (int i = 0; i < 6; i++) {
            answer(refused, 0);
        }
        Driver.await(refused::isFinishing);
        assertEquals("服务器忙", ShadowToast.getTextOfLatestToast());
        assertNull(Driver.nextStarted(1000));

        // the result screen whose scores can't be had shows why and waits no longer
        server.on("GET", "/api/2.0/operation/growth_test", r -> {
            throw new ApiServer.Fail("成绩暂不可查");
        });
        HistoryTestResultActivity none = Robolectric.buildActivity(HistoryTestResultActivity.class).setup().get();
        Driver.await(() -> "成绩暂不可查".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(none.isShowLoading());
    }
}
