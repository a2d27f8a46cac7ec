/*
 * Opens tiles on the home screen's tabs and waits for SubItemCategoryActivity's list to fill from
 * the server. It then follows items into the players and checks the device's recorded clips, the
 * URLs it was told to play, and its log. tile taps a tile with tapTile and takes the activity it
 * started from Driver.open. list waits for the adapter to hold an exact count, and name reads an
 * item's name field. The two accounts cover the socket and IM channels. Private player state such
 * as mediaPlayer is read through ReflectionHelpers.
 */
package com.dalvira.zhdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.ServerTest;
import com.dalvira.zhdd.start.Driver;
import com.dalvira.zhdd.stub.DeviceServer;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** The learning categories of tabs 0 and 2 and their players. */
public class CategoryTest extends ServerTest {

    /** Opens the tile with this label on the home screen's tab, and the list it starts. */
    private SubItemCategoryActivity tile(int tab, String label) throws Exception {
        // Uses the socket account when no account is given.
        return tile("13800000000", "123456", tab, label);
    }

    private SubItemCategoryActivity tile(String phone, String password, int tab, String label) throws Exception {
        tapTile(phone, password, tab, label);
        return Driver.open(SubItemCategoryActivity.class);
    }

    private static ListView list(SubItemCategoryActivity screen, int size) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.list_content);
        // Waits for the exact count, so a list that fills in steps is never indexed before it is
        // complete, and a list that ends with another count makes the wait time out.
        Driver.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == size);
        return list;
    }

    private static String name(ListView list, int position) {
        // Adapter items are cast to SubSubCategoryItem, so an adapter holding another type fails
        // here with a ClassCastException.
        return ((com.dalvira.zhdd.model.SubSubCategoryItem) list.getAdapter().getItem(position)).name;
    }

    @Test
    public void tileListsItsCategoryAndAnItemPlaysStepByStepOnTheDevice() throws Exception {
        DeviceServer.Device device = server.devices.device("A0B1C2D3E4F5");
        SubItemCategoryActivity screen = tile(0, "听我讲故事");
        assertEquals("听我讲故事", screen.getTitleStr());
        ListView list = list(screen, 2);
        assertEquals("小兔子乖乖", name(list, 0));
        // Clicking position 1 starts PlayingActivity on the second item, whose title and text are
        // checked next.
        list.performItemClick(null, 1, 1);
        PlayingActivity player = Driver.open(PlayingActivity.class);
        Driver.await(() -> "龟兔赛跑".equals(player.getTitleStr()));
        assertEquals("龟兔赛跑的故事\n龟兔赛跑讲的是……", ((TextView) player.findViewById(R.id.tv_cont)).getText().toString());
        // voice, story, explanation, then the next item, which wraps to the first
        assertTrue(Driver.waitFor(() -> device.clips.size() >= 4, 60000));
        // The clips share the item id 1102 with a suffix for each step. The fourth clip is 1101
        // because 1102 is the last of the two items.
        assertTrue(device.clips.get(0).endsWith("/media/1102.mp3"));
        assertTrue(device.clips.get(1).endsWith("/media/1102-story.mp3"));
        assertTrue(device.clips.get(2).endsWith("/media/1102-explain.mp3"));
        assertTrue(device.clips.get(3).endsWith("/media/1101.mp3"));
        // The player's title follows the device on to the wrapped item.
        Driver.await(() -> "小兔子乖乖".equals(player.getTitleStr()));

        // From the first item, prebtn goes back to the second.
        player.findViewById(R.id.prebtn).performClick();
        Driver.await(() -> "龟兔赛跑".equals(player.getTitleStr()));
        // play pauses only a clip that the phone's own player has started
        Driver.await(() -> {
            // mediaPlayer is private and stays null until the phone starts a clip locally, so the
            // wait needs both the null check and isPlaying.
            MediaPlayer local = ReflectionHelpers.getField(player, "mediaPlayer");
            return local != null && local.isPlaying();
        });
        player.findViewById(R.id.play).performClick();
        // The play click reaches the device as a pause command, which shows up in its log.
        Driver.await(() -> device.log.contains("ctlvideo:pause"));
    }

    @Test
    public void overImTheStepsFollowTheDevicesStopsOneByOne() throws Exception {
        DeviceServer.Device device = server.devices.device("F5E4D3C2B1A0");
        SubItemCategoryActivity screen = tile("13900000000", "654321", 0, "听我讲故事");
        list(screen, 2).performItemClick(null, 0, 0);
        Driver.open(PlayingActivity.class);
        // Over IM the same four steps must arrive in order, starting from item 1101 because
        // position 0 was clicked, and ending with the next item, 1102.
        assertTrue(Driver.waitFor(() -> device.clips.size() >= 4, 60000));
        assertTrue(device.clips.get(0).endsWith("/media/1101.mp3"));
        assertTrue(device.clips.get(1).endsWith("/media/1101-story.mp3"));
        assertTrue(device.clips.get(2).endsWith("/media/1101-explain.mp3"));
        assertTrue(device.clips.get(3).endsWith("/media/1102.mp3"));
    }

    @Test
    public void anItemWithChildrenDrillsDownAndSongsPlayInPlace() throws Exception {
        SubItemCategoryActivity screen = tile(0, "儿童歌谣");
        ListView list = list(screen, 1);
        list.performItemClick(null, 0, 0);
        // An item with children refills this same screen with them and changes its title, instead
        // of opening a player.
        Driver.await(() -> "儿童歌曲".equals(screen.getTitleStr()));
        list = list(screen, 2);
        assertEquals("两只老虎", name(list, 0));
        list.performItemClick(null, 1, 1);
        TextView end = (TextView) screen.findViewById(R.id.endtime);
        // An end time of 0:01 shows that the song was loaded in place. nextStarted(200) returning
        // null confirms that no activity was started within 200 ms.
        Driver.await(() -> "0:01".equals(end.getText().toString()));
        assertEquals(null, Driver.nextStarted(200));
        // single-song loop holds for the next song too
        MediaPlayer first = ReflectionHelpers.getField(screen, "mediaPlayer");
        screen.findViewById(R.id.replay).performClick();
        screen.findViewById(R.id.nextbtn).performClick();
        Driver.await(() -> {
            MediaPlayer now = ReflectionHelpers.getField(screen, "mediaPlayer");
            return now != null && now != first && now.isPlaying();
        });
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(screen, "mediaPlayer")).isLooping());
    }

    @Test
    public void aCategoryWithoutAlbumsListsItsSubcategories() throws Exception {
        // This label's category has no albums, so its single row is a subcategory.
        SubItemCategoryActivity screen = tile(0, "右脑识字");
        ListView list = list(screen, 1);
        assertEquals("汉字故事", name(list, 0));
    }

    @Test
    public void wordsPlayInChineseOrEnglish() throws Exception {
        DeviceServer.Device device = server.devices.device("A0B1C2D3E4F5");
        SubItemCategoryActivity screen = tile(0, "幼儿学单词");
        ListView list = list(screen, 2);
        list.performItemClick(null, 0, 0);
        PlayingYouerDanciActivity player = Driver.open(PlayingYouerDanciActivity.class);
        // Chinese plays the entries last to first, then the next item
        Driver.await(() -> device.clips.size() >= 3);
        // The first item, 2101, gives two clips, and the third clip already belongs to item 2102.
        assertTrue(device.clips.get(0).endsWith("/media/2101-cat.mp3"));
        assertTrue(device.clips.get(1).endsWith("/media/2101-dog.mp3"));
        assertTrue(device.clips.get(2).endsWith("/media/2102-apple.mp3"));
        TextView language = (TextView) player.findViewById(R.id.play);
        // The language control is the play view. One click switches it to English, which its text
        // shows.
        language.performClick();
        assertEquals("英", language.getText().toString());
        // After the switch, prebtn goes back to item 2101, and the next clip sent is 2101-dog.
        player.findViewById(R.id.prebtn).performClick();
        assertTrue(Driver.waitFor(() -> device.clips.size() >= 4, 60000));
        assertTrue(device.clips.get(3).endsWith("/media/2101-dog.mp3"));
    }

    @Test
    public void tabTwoTilesOpenTheirCategories() throws Exception {
        // Tab 2's tiles go through the same tile and list path as tab 0's.
        ListView list = list(tile(2, "脑筋急转弯"), 1);
        assertEquals("什么东西越洗越脏", name(list, 0));
    }
}
