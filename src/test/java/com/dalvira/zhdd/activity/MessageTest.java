/*
 * Runs the member's message list, reached from the mine screen after login. The stub stores twelve
 * messages and a page shows ten. The first row corresponds to the last stored entry, so opening
 * row 0 must mark stored entry 11 as read. Edit mode toggles on the right button; rows are then
 * selected by click and deleted together. Dragging past the last row loads the next page, and
 * dragging the refresh view down reloads the first page.
 */
package com.dalvira.zhdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.ServerTest;
import com.dalvira.zhdd.model.LeSysMessage;
import com.dalvira.zhdd.start.Driver;
import com.dalvira.zhdd.stub.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The member's messages. */
public class MessageTest extends ServerTest {

    /**
     * Logs in, opens the mine screen and taps its message entry to reach the list.
     */
    private MyMessageActivity messages() throws Exception {
        home("13800000000", "123456");
        TabMineActivity mine = Robolectric.buildActivity(TabMineActivity.class).setup().get();
        mine.findViewById(R.id.mine_message).performClick();
        return Driver.open(MyMessageActivity.class);
    }

    /**
     * Returns the list once its adapter holds exactly count rows.
     */
    private static ListView list(MyMessageActivity screen, int count) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.content_views);
        Driver.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private static void tapRow(ListView list, int position) {
        // In edit mode, rows are clicked with a real row view built from the adapter rather than a
        // null view.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void aMessageOpensAndIsReadThenTheSelectedAreDeleted() throws Exception {
        MyMessageActivity screen = messages();
        ListView list = list(screen, 10);
        assertEquals("冬季护理提醒", ((LeSysMessage) list.getItemAtPosition(0)).title);
        list.performItemClick(null, 0, 0);
        Intent next = Driver.nextStarted();
        MessageDetailsActivity details = Robolectric.buildActivity(MessageDetailsActivity.class, next).setup().get();
        assertEquals("冬季护理提醒", ((TextView) details.findViewById(R.id.title)).getText().toString());
        JSONArray stored = server.members.get("13800000000").getJSONArray("messages");
        // Opening row 0 marks the last stored message, index 11, as read.
        Driver.await(() -> stored.getJSONObject(11).getBooleanValue("read"));

        screen.getbtn_right().performClick();
        tapRow(list, 1);
        tapRow(list, 2);
        // Row 2 is tapped twice, so it ends up unselected and only row 1 is deleted.
        tapRow(list, 2);
        screen.findViewById(R.id.delete).performClick();
        list(screen, 9);
        assertEquals(11, stored.size());
        assertFalse(stored.toJSONString().contains("同步教材更新"));
        // One row is gone and the stored list drops from 12 to 11; row 1's message is removed
        // while row 2's message stays.
        assertTrue(stored.toJSONString().contains("成长测评提醒"));
        assertEquals("删除信息成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreLoadsTheNextPageUntilTheEndAndNothingSelectedDeletesNothing() throws Exception {
        MyMessageActivity screen = messages();
        ListView list = list(screen, 10);
        // The list is scrolled to its last row, then dragged up 120 dp to ask for the next page,
        // which brings the two remaining messages.
        list.setSelection(9);
        Driver.await(() -> list.getLastVisiblePosition() == 9);
        Driver.drag(list, 0, -120 * list.getResources().getDisplayMetrics().density);
        list(screen, 12);
        assertEquals("欢迎使用智慧搭档", ((LeSysMessage) list.getItemAtPosition(11)).title);

        screen.getbtn_right().performClick();
        screen.findViewById(R.id.delete).performClick();
        // Deleting with nothing selected only shows a toast, and all 12 stored messages remain.
        assertEquals("请选择删除条目", ShadowToast.getTextOfLatestToast());
        assertEquals(12, server.members.get("13800000000").getJSONArray("messages").size());
    }

    @Test
    public void anEmptyInboxCanBeEditedAndFillsOnRefresh() throws Exception {
        // The original messages are kept so they can be restored before the refresh.
        JSONArray stored = server.members.get("13800000000").getJSONArray("messages");
        server.members.get("13800000000").put("messages", new JSONArray());
        MyMessageActivity screen = messages();
        ListView list = list(screen, 0);
        screen.getbtn_right().performClick();
        screen.findViewById(R.id.select).performClick();
        // Edit mode, select and leaving edit mode must all work on an empty list.
        screen.getbtn_right().performClick();

        server.members.get("13800000000").put("messages", stored);
        // Dragging the refresh view down reloads, and the restored messages fill one page of ten.
        Driver.drag(screen.findViewById(R.id.refresh_view), 0, 120 * list.getResources().getDisplayMetrics().density);
        list(screen, 10);
    }

    @Test
    public void aFailedPageAddsNothing() throws Exception {
        MyMessageActivity screen = messages();
        ListView list = list(screen, 10);
        // Every later message request fails, so loading the next page can only show an error.
        server.on("GET", "/api/2.0/member/message", r -> {
            throw new ApiServer.Fail("维护中");
        });
        list.setSelection(9);
        Driver.await(() -> list.getLastVisiblePosition() == 9);
        Driver.drag(list, 0, -120 * list.getResources().getDisplayMetrics().density);
        Driver.await(() -> "获取系统信息失败".equals(ShadowToast.getTextOfLatestToast()));
        // A short wait gives any late update time to land; the list must still hold its ten rows.
        Driver.waitFor(() -> false, 500);
        assertEquals(10, list.getAdapter().getCount());
    }
}
