/*
 * Covers habit plans, the baby calendar and parent-child games against the stub API and device
 * servers from ServerTest. Each test logs in, taps a home tile by its label, opens the resulting
 * screen and waits for its lists to fill asynchronously before acting on them. Device state
 * travels both ways: taps on a row must reach the stub device's habit or item record, and records
 * pushed from the device must change the row's label, icon and clickability. The helpers wait for
 * a plan list of a given size, build a row from the adapter and read which drawable resource a
 * view's background came from.
 */
package com.dalvira.zhdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.ServerTest;
import com.dalvira.zhdd.model.HabitPlan;
import com.dalvira.zhdd.start.Driver;
import com.dalvira.zhdd.stub.ApiServer;
import com.dalvira.zhdd.stub.DeviceServer;
import com.dalvira.zhdd.view.swipemenu.SwipeMenuListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

/** Habits, their plans on the device, and parent-child games. */
public class HabitTest extends ServerTest {

    /**
     * Returns the plan list only once its adapter holds exactly count rows, so callers never index
     * into a half-loaded list.
     */
    private static SwipeMenuListView plans(GoodHabitActivity screen, int count) throws Exception {
        SwipeMenuListView list = (SwipeMenuListView) screen.findViewById(R.id.list_habitplan);
        Driver.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row from the adapter rather than reading an on-screen child, so the row
        // reflects the current data even before layout. Child 0 is the row content; the swipe test
        // shows that an opened row adds the menu as child 1.
        return ((ViewGroup) list.getAdapter().getView(position, null, list)).getChildAt(0);
    }

    private static int icon(View view) {
        // Gives the drawable resource id the view's background was created from, via the
        // Robolectric shadow, so it can be compared with R.drawable values.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void todaysPlansPlayOnTheDeviceAndAreDeleted() throws Exception {
        DeviceServer.Device device = server.devices.device("A0B1C2D3E4F5");
        JSONObject custom = new JSONObject();
        custom.put("id", 1);
        custom.put("sno", "S13800000000");
        custom.put("name", "喝水");
        custom.put("time", "10:00");
        // A customised habit for this member at 10:00 is added, so the plan list shows two rows:
        // the default plan first and this custom one second, with is_customized equal to 1.
        server.customHabits.add(custom);
        tapTile("13800000000", "123456", 3, "好习惯");
        GoodHabitActivity screen = Driver.open(GoodHabitActivity.class);
        SwipeMenuListView list = plans(screen, 2);
        assertEquals("早睡早起", ((HabitPlan) list.getItemAtPosition(0)).name);
        assertEquals(1, ((HabitPlan) list.getItemAtPosition(1)).is_customized);

        // The row's play state is checked only after the app reports the device as connected.
        Driver.await(() -> com.dalvira.zhdd.util.LeConfig.isDeviceConnect);
        server.devices.playHabit(device, 1, 0);
        // A play report from the device turns row 0's label into the playing text and makes it
        // visible.
        Driver.await(() -> "播放中".equals(((Button) row(list, 0).findViewById(R.id.bg)).getText().toString()));
        View play = row(list, 0).findViewById(R.id.img_palyorpause);
        // While playing, the background shows the pause icon and no foreground drawable hides it.
        assertEquals(R.drawable.pause_blue, icon(play));
        // the state shows: no picture covers the icon, and the label is beside it
        assertNull(((ImageView) play).getDrawable());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.bg).getVisibility());
        play.performClick();
        // Tapping the icon must set the device's habit PlayState to "pause", after which the row's
        // icon goes back to play.
        Driver.await(() -> "pause".equals(device.habit.getString("PlayState")));
        Driver.await(() -> icon(row(list, 0).findViewById(R.id.img_palyorpause)) == R.drawable.play_blue);
        // once the device reports it finished, the gray button takes no tap
        JSONObject finished = (JSONObject) device.habit.clone();
        finished.put("playtime", "已完成");
        server.devices.push(device, "habit", finished);
        Driver.await(() -> icon(row(list, 0).findViewById(R.id.img_palyorpause)) == R.drawable.play_gray);
        // A finished plan shows the gray play icon, and that view no longer takes clicks.
        assertFalse(row(list, 0).findViewById(R.id.img_palyorpause).isClickable());

        // a finger swipes the plan's row open: the content keeps its width, the menu the row's height
        Driver.drag(list.getChildAt(1), -100 * list.getResources().getDisplayMetrics().density, 0);
        // An opened row holds two children, the content and the menu.
        Driver.await(() -> ((ViewGroup) list.getChildAt(1)).getChildCount() == 2);
        ViewGroup open = (ViewGroup) list.getChildAt(1);
        assertEquals(list.getWidth(), open.getChildAt(0).getWidth());
        assertEquals(open.getChildAt(0).getHeight(), open.getChildAt(1).getHeight());
        // The swipe must not be taken as a row click, so no activity may have started.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Tapping the first menu item deletes the custom plan, leaving one row, and the server
        // records exactly one deletion, keyed with this member's sno.
        Driver.tap(((ViewGroup) open.getChildAt(1)).getChildAt(0));
        Driver.await(() -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("S13800000000:c1"), Arrays.asList(server.deletedPlans.toArray()));
    }

    @Test
    public void theClockSetsAPlansTime() throws Exception {
        tapTile("13800000000", "123456", 3, "好习惯");
        SwipeMenuListView list = plans(Driver.open(GoodHabitActivity.class), 1);
        // Tapping the clock opens a time dialog; the picker is searched for in the dialog's decor
        // view because it is not part of the activity's own views.
        row(list, 0).findViewById(R.id.tv_clock).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        TimePicker picker = findTimePicker(dialog);
        picker.setHour(8);
        picker.setMinute(15);
        dialog.findViewById(R.id.dialog_positive).performClick();
        Driver.await(() -> server.members.get("13800000000").getJSONObject("habit_times") != null);
        // The time is stored under habit_times keyed by plan id "1" and zero-padded: 8 and 15 give
        // "08:15".
        assertEquals("08:15", server.members.get("13800000000").getJSONObject("habit_times").getString("1"));
    }

    /**
     * Depth-first search that returns the first TimePicker under view, or null if there is none.
     */
    private static TimePicker findTimePicker(View view) {
        if (view instanceof TimePicker) {
            return (TimePicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TimePicker found = findTimePicker(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theChosenHabitsBecomeTodaysPlansAndOneCanBeDropped() throws Exception {
        tapTile("13800000000", "123456", 3, "好习惯");
        GoodHabitActivity screen = Driver.open(GoodHabitActivity.class);
        plans(screen, 1);
        // The upright title button opens the habit selection screen.
        screen.mTvUpright.performClick();
        MyPainPointSelectActivity select = Driver.open(MyPainPointSelectActivity.class);
        ListView habits = (ListView) select.findViewById(R.id.painpoint_list);
        Driver.await(() -> habits.getCount() == 3);
        // Choosing position 2 adds the third habit, so after saving, the member's habits read
        // [1,3] and the plan list grows to two rows.
        habits.performItemClick(null, 2, 2);
        select.findViewById(R.id.btn_save).performClick();
        GoodHabitActivity again = Driver.open(GoodHabitActivity.class);
        assertEquals("[1,3]", server.members.get("13800000000").getJSONArray("habits").toJSONString());
        SwipeMenuListView list = plans(again, 2);
        assertEquals("按时刷牙", ((HabitPlan) list.getItemAtPosition(1)).name);

        // The row is tapped only after the screen's static habit list holds all three habits.
        Driver.await(() -> GoodHabitActivity.mPainPointList != null && GoodHabitActivity.mPainPointList.size() == 3);
        row(list, 1).findViewById(R.id.slayout).performClick();
        PainPointDiscussionActivity habit = Driver.open(PainPointDiscussionActivity.class);
        assertEquals("按时刷牙", habit.getTitleStr());
        // For a habit that is already chosen, the button reads "不再选择", and tapping it drops the
        // habit, so habits go back to [1] and one plan remains.
        assertEquals("不再选择", ((TextView) habit.findViewById(R.id.btn_choose)).getText().toString());
        habit.findViewById(R.id.btn_choose).performClick();
        plans(Driver.open(GoodHabitActivity.class), 1);
        assertEquals("[1]", server.members.get("13800000000").getJSONArray("habits").toJSONString());
    }

    @Test
    public void theCalendarShowsADaysTasksAndPlansAndMovesByMonth() throws Exception {
        // bound on the first of this month: the month before shows the days before the device
        server.members.get("13800000000").getJSONObject("machine").put("created_at",
                new java.text.SimpleDateFormat("yyyy-MM-01 09:00:00").format(new java.util.Date()));
        tapTile("13800000000", "123456", 3, "宝宝日历");
        BabyCalenderActivity screen = Driver.open(BabyCalenderActivity.class);
        Driver.await(() -> screen.findViewById(R.id.task_views) != null);
        ListView tasks = (ListView) screen.findViewById(R.id.task_views);
        // Today shows two tasks and one plan once both lists have loaded.
        Driver.await(() -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == 2);
        SwipeMenuListView plans = (SwipeMenuListView) screen.findViewById(R.id.list_habitplan);
        Driver.await(() -> plans.getAdapter() != null && plans.getAdapter().getCount() == 1);
        Calendar month = Calendar.getInstance();
        TextView title = (TextView) screen.findViewById(R.id.tvCurrentMonth);
        // Month changes are tried only after the month grid holds more than seven cells.
        Driver.await(() -> ((android.widget.GridView) screen.findViewById(R.id.calendar_grid)).getCount() > 7);

        screen.findViewById(R.id.rela_btnNextMonth).performClick();
        month.add(Calendar.MONTH, 1);
        // Calendar.MONTH counts from zero, hence the +1. For example, a month index of 0 gives
        // "01月", and Calendar.add carries a December step into the next year.
        assertEquals(String.format("%d年 %02d月", month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1), title.getText().toString());
        View empty = screen.findViewById(R.id.llayout_defaultempty);
        ImageView placeholder = (ImageView) screen.findViewById(R.id.img_defaultempty);
        // A month in the future shows the empty layout with the date_future picture.
        Driver.await(() -> empty.getVisibility() == View.VISIBLE
                && shadowOf(placeholder.getDrawable()).getCreatedFromResId() == R.drawable.date_future);

        screen.findViewById(R.id.rela_btnPreMonth).performClick();
        // Going back to the current month hides the empty layout again.
        Driver.await(() -> empty.getVisibility() == View.GONE);
        screen.findViewById(R.id.rela_btnPreMonth).performClick();
        // The month before the binding date shows the empty layout with the date_passed picture.
        Driver.await(() -> empty.getVisibility() == View.VISIBLE
                && shadowOf(placeholder.getDrawable()).getCreatedFromResId() == R.drawable.date_passed);
    }

    @Test
    public void aCalendarWhoseMonthsFailStillShowsTheFuture() throws Exception {
        tapTile("13800000000", "123456", 3, "宝宝日历");
        // Every request for month data now fails, yet the next month must still show the future
        // placeholder.
        server.on("GET", "/api/2.0/index/date", r -> {
            throw new ApiServer.Fail("维护中");
        });
        BabyCalenderActivity screen = Driver.open(BabyCalenderActivity.class);
        Driver.await(() -> screen.findViewById(R.id.calendar_grid) != null
                && ((android.widget.GridView) screen.findViewById(R.id.calendar_grid)).getCount() > 7);
        screen.findViewById(R.id.rela_btnNextMonth).performClick();
        View empty = screen.findViewById(R.id.llayout_defaultempty);
        ImageView placeholder = (ImageView) screen.findViewById(R.id.img_defaultempty);
        Driver.await(() -> empty.getVisibility() == View.VISIBLE
                && shadowOf(placeholder.getDrawable()).getCreatedFromResId() == R.drawable.date_future);
    }

    @Test
    public void aGameOfTheDayPlaysOnTheDeviceAndItsRowFollows() throws Exception {
        DeviceServer.Device device = server.devices.device("A0B1C2D3E4F5");
        tapTile("13800000000", "123456", 3, "亲子游戏");
        QinziYouXiActivity screen = Driver.open(QinziYouXiActivity.class);
        ListView tasks = (ListView) screen.findViewById(R.id.task_views);
        Driver.await(() -> tasks.getAdapter() != null && tasks.getAdapter().getCount() == 2);
        Driver.await(() -> com.dalvira.zhdd.util.LeConfig.isDeviceConnect);
        // Tapping the check icon on row 1 sends that game to the device, which records VideoId 12
        // and type "game".
        tasks.getAdapter().getView(1, null, tasks).findViewById(R.id.img_check).performClick();
        Driver.await(() -> device.item.getIntValue("VideoId") == 12 && "game".equals(device.item.getString("type")));
        Driver.await(() -> icon(tasks.getAdapter().getView(1, null, tasks).findViewById(R.id.img_check)) == R.drawable.pause_blue);
        // Only the playing game's row turns to pause; row 0 keeps its play icon.
        assertEquals(R.drawable.play_blue, icon(tasks.getAdapter().getView(0, null, tasks).findViewById(R.id.img_check)));
    }
}
