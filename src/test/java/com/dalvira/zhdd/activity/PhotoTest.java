/*
 * Drives photo posting and custom habits end to end through Robolectric activities against the
 * stub server that ServerTest provides. A test picks pictures by clicking the first folder in the
 * bucket list and then clicking cells in the chooser grid. It then hands the chooser's started
 * Intent back to the publishing or habit screen as a new intent. PublishActivity keeps its picked
 * pictures in a static list, so each test first replaces that list with an empty one. Assertions
 * read what the server recorded in its photos, files and customHabits collections once the screens
 * finish.
 */
package com.dalvira.zhdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.ServerTest;
import com.dalvira.zhdd.model.ImageItem;
import com.dalvira.zhdd.model.PainPointItem;
import com.dalvira.zhdd.start.Driver;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ResponseResult;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;

/** Photo posts, the picture chooser and custom habits. */
public class PhotoTest extends ServerTest {

    @Before
    public void noDraft() {
        // the list is static: a draft of an earlier test does not hold for this one
        PublishActivity.mDataList = new ArrayList<ImageItem>();
    }

    /** Opens the camera folder from the bucket list and picks the first pictures there. */
    private static ImageChooseActivity pick(int count) throws Exception {
        // Expects the caller to have just triggered the bucket list, for example by tapping the
        // publisher's first grid cell or the habit image.
        ImageBucketChooseActivity buckets = Driver.open(ImageBucketChooseActivity.class);
        ListView list = (ListView) buckets.findViewById(R.id.listview);
        // The first bucket must be the camera folder, or the click at position 0 would open
        // another folder and the picture counts the tests assert would not hold.
        assertEquals("相机", list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        // Picks up the chooser started by the bucket click, so the bucket screen must be opened
        // before this line runs.
        ImageChooseActivity choose = Driver.open(ImageChooseActivity.class);
        GridView grid = (GridView) choose.findViewById(R.id.gridview);
        // Clicks cells 0 to count-1 in order, so pick(2) selects the first two pictures in the
        // folder and pick(1) selects only the first.
        for (int i = 0; i < count; i++) {
            grid.performItemClick(null, i, i);
        }
        // The chooser is returned without its upload button pressed, so the caller can check the
        // finish label before tapping it.
        return choose;
    }

    /**
     * Builds the bucket list on its own and reads the picture list that its first folder's click
     * passes on. This gives tests real ImageItem objects that they can change or pass as
     * "image_list" extras. Callers index 0 and 1, so the folder must hold at least two pictures.
     */
    private static ArrayList<ImageItem> cameraPictures() throws Exception {
        ListView list = (ListView) Robolectric.buildActivity(ImageBucketChooseActivity.class).setup().get()
                .findViewById(R.id.listview);
        list.performItemClick(null, 0, 0);
        // Unchecked cast: the started intent must carry "image_list" as an ArrayList of ImageItem.
        return (ArrayList<ImageItem>) Driver.nextStarted().getSerializableExtra("image_list");
    }

    @Test
    public void twoPicturesFromAFolderArePostedWithATitle() throws Exception {
        // Logs in through the ServerTest helper so that later uploads and posts belong to this
        // member.
        home("13800000000", "123456");
        TabMineActivity mine = Robolectric.buildActivity(TabMineActivity.class).setup().get();
        mine.findViewById(R.id.mine_publish).performClick();
        // The mine tab starts the publisher for a result. The same intent is used again at the end
        // to build a second publisher.
        Intent started = shadowOf(mine).getNextStartedActivityForResult().intent;
        // The controller is kept so the publisher can be paused, given a new intent and resumed.
        ActivityController<PublishActivity> controller = Robolectric.buildActivity(PublishActivity.class, started).setup();
        PublishActivity publish = controller.get();
        ((GridView) publish.findViewById(R.id.gridview)).performItemClick(null, 0, 0);

        // Tapping the empty grid's only cell opened the bucket list, which pick() now walks
        // through.
        ImageChooseActivity choose = pick(2);
        // The label reads "完成(2/9)" because two pictures are selected out of the nine allowed.
        assertEquals("完成(2/9)", ((Button) choose.findViewById(R.id.finish_btn)).getText().toString());
        choose.findViewById(R.id.view_upload).performClick();
        // Pausing before newIntent and resuming after it mirrors the chooser returning to the
        // publisher that is already open.
        controller.pause().newIntent(Driver.nextStarted()).resume();
        // Three cells: the two picked pictures plus the one extra cell that an empty grid also
        // shows.
        assertEquals(3, ((GridView) publish.findViewById(R.id.gridview)).getAdapter().getCount());

        ((EditText) publish.findViewById(R.id.edit_box)).setText("周末去公园");
        publish.findViewById(R.id.tv_publish).performClick();
        // Publishing uploads the pictures and then posts, so the test waits for the screen to
        // finish instead of asserting straight away.
        Driver.await(publish::isFinishing);
        assertEquals(1, server.photos.size());
        JSONObject post = server.photos.get(0);
        assertEquals("周末去公园", post.getString("title"));
        assertEquals(2, post.getJSONArray("urls").size());
        // Every URL in the post must name a file the server stored from an upload.
        for (Object url : post.getJSONArray("urls")) {
            assertNotNull(server.files.get((String) url));
        }
        // RESULT_OK is what the mine screen receives as the publisher's result.
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());
        controller.pause().stop().destroy();
        // A fresh publisher built from the same intent shows only the extra cell, so a successful
        // post leaves no pictures behind.
        PublishActivity again = Robolectric.buildActivity(PublishActivity.class, started).setup().get();
        assertEquals(1, ((GridView) again.findViewById(R.id.gridview)).getAdapter().getCount());
    }

    @Test
    public void thePickStopsAtTheAllowedCountAndAZoomedPictureCanBeRemoved() throws Exception {
        ArrayList<ImageItem> pictures = cameraPictures();
        // "can_add_image_size" set to 1 caps the selection at one picture.
        ImageChooseActivity choose = Robolectric.buildActivity(ImageChooseActivity.class, new Intent()
                .putExtra("image_list", pictures).putExtra("can_add_image_size", 1)).setup().get();
        GridView grid = (GridView) choose.findViewById(R.id.gridview);
        grid.performItemClick(null, 0, 0);
        // The second click is refused with a toast, and the second picture stays unselected.
        grid.performItemClick(null, 1, 1);
        assertEquals("最多选择1张图片", ShadowToast.getTextOfLatestToast());
        assertTrue(pictures.get(0).isSelected);
        assertFalse(pictures.get(1).isSelected);

        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class,
                new Intent().putExtra("image_list", pictures)).setup().get();
        ((GridView) publish.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
        ImageZoomActivity zoom = Driver.open(ImageZoomActivity.class);
        // The title counts from one: index 1 out of 2 pictures gives "2/2".
        assertEquals("2/2", zoom.getTitleStr());
        // Deleting from the zoom view removes that picture from the static list and leaves the
        // first one.
        zoom.findViewById(R.id.delete_btn).performClick();
        assertEquals(1, PublishActivity.mDataList.size());
        assertEquals(pictures.get(0).sourcePath, PublishActivity.mDataList.get(0).sourcePath);
    }

    @Test
    public void leavingWithPicturesAsksFirstAndKeepsTheDraft() throws Exception {
        ActivityController<PublishActivity> controller = Robolectric.buildActivity(PublishActivity.class,
                new Intent().putExtra("image_list", cameraPictures())).setup();
        PublishActivity publish = controller.get();
        // With pictures present, cancel shows a confirm dialog and does not finish the screen.
        publish.findViewById(R.id.tv_cancel).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(publish.isFinishing());
        // The pause stores the draft under "pref_temp_images" in the "myApp" preferences as a JSON
        // array of the two pictures.
        controller.pause();
        String draft = publish.getSharedPreferences("myApp", 0).getString("pref_temp_images", null);
        assertEquals(2, com.alibaba.fastjson.JSON.parseArray(draft, ImageItem.class).size());

        // 放弃 leaves no draft behind
        controller.resume();
        // Choosing the negative button both finishes the screen and empties the saved draft.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        assertTrue(publish.isFinishing());
        controller.pause();
        draft = publish.getSharedPreferences("myApp", 0).getString("pref_temp_images", null);
        // After discarding, the next pause writes a value that parses to an empty list.
        assertTrue(com.alibaba.fastjson.JSON.parseArray(draft, ImageItem.class).isEmpty());
    }

    @Test
    public void aFailedUploadPostsNothing() throws Exception {
        home("13800000000", "123456");
        ArrayList<ImageItem> pictures = cameraPictures();
        // The extra suffix points the second picture at another path, so only the first picture's
        // upload succeeds.
        pictures.get(1).sourcePath = pictures.get(1).sourcePath + ".gone";
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class,
                new Intent().putExtra("image_list", pictures)).setup().get();
        publish.findViewById(R.id.tv_publish).performClick();
        // Waits until the first picture has landed under the member photocloud upload path.
        Driver.await(() -> server.files.keySet().stream().anyMatch(k -> k.startsWith("/uploads/member/photocloud")));
        // A condition that never holds is used as a pause of up to one second, giving the failed
        // upload time to settle.
        Driver.waitFor(() -> false, 1000);
        // The failure must leave no post, keep the screen open, hide the loading view and show the
        // failure toast.
        assertTrue(server.photos.isEmpty());
        assertFalse(publish.isFinishing());
        assertFalse(publish.isShowLoading());
        assertEquals("上传失败!", ShadowToast.getTextOfLatestToast());

        // publishing again sends both pictures once
        PublishActivity.mDataList.get(1).sourcePath = PublishActivity.mDataList.get(0).sourcePath;
        // The path is repaired in the static list rather than in the local pictures, because the
        // publisher sends from that list.
        publish.findViewById(R.id.tv_publish).performClick();
        Driver.await(publish::isFinishing);
        // Exactly one post holding two URLs shows that the retry sent a single post for both
        // pictures.
        assertEquals(1, server.photos.size());
        assertEquals(2, server.photos.get(0).getJSONArray("urls").size());
    }

    @Test
    public void aCustomHabitWithAPictureIsInTodaysPlansAndCanBeEdited() throws Exception {
        home("13800000000", "123456");
        ActivityController<AddHabitClockActivity> controller = Robolectric.buildActivity(AddHabitClockActivity.class).setup();
        AddHabitClockActivity add = controller.get();
        ((EditText) add.findViewById(R.id.habit_name_edit)).setText("睡前刷牙");
        // The habit image opens the same bucket list and chooser that the publisher uses.
        add.findViewById(R.id.habit_img).performClick();
        ImageChooseActivity choose = pick(1);
        // In single-pick mode the finish button shows no count.
        assertEquals("完成", ((Button) choose.findViewById(R.id.finish_btn)).getText().toString());
        choose.findViewById(R.id.view_upload).performClick();
        // The habit screen takes the chooser's intent without a pause first.
        controller.newIntent(Driver.nextStarted());
        add.findViewById(R.id.save_btn).performClick();
        Driver.await(add::isFinishing);

        // Queries the plans API directly with the member's sno and a fixed date, bypassing every
        // screen.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("sno", "S13800000000");
        params.put("date", "2026-12-17");
        ResponseResult plans = HttpUtils.startRequest(HttpUtils.API_URL + "/api/2.0/operation/habit/habits_plan", params, "GET");
        // The custom habit is expected as the second plan in the returned array.
        JSONObject plan = com.alibaba.fastjson.JSON.parseArray(plans.data).getJSONObject(1);
        assertEquals("睡前刷牙", plan.getString("name"));
        assertEquals(1, plan.getIntValue("is_customized"));
        // The picture uploaded with the habit is stored under the habit upload path.
        assertTrue(plan.getString("img").contains("/uploads/operation/habit/"));

        // Rebuilds the item that edit mode expects from the plan's habit_id, name and time.
        PainPointItem item = new PainPointItem();
        item.id = plan.getIntValue("habit_id");
        item.name = plan.getString("name");
        item.time = plan.getString("time");
        // "isedit" with "custompainpoint" opens the screen on the existing habit instead of
        // creating one.
        AddHabitClockActivity edit = Robolectric.buildActivity(AddHabitClockActivity.class, new Intent()
                .putExtra("isedit", true).putExtra("custompainpoint", item)).setup().get();
        ((EditText) edit.findViewById(R.id.habit_name_edit)).setText("早晚刷牙");
        edit.findViewById(R.id.save_btn).performClick();
        Driver.await(edit::isFinishing);
        // One custom habit with the new name shows that saving in edit mode updated the habit and
        // did not add a second.
        assertEquals(1, server.customHabits.size());
        assertEquals("早晚刷牙", server.customHabits.get(0).getString("name"));
    }
}
