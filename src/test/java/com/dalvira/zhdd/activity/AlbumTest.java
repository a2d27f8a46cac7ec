/*
 * Tests albums, episodes, picture books, favourites and slider links against the test server and
 * its devices. A test that needs a device first gets it from server.devices by id, then logs in.
 * Screens are driven by clicks, swipes and drags through Driver, and each test checks both the
 * views and what the server or the device recorded. album() opens an album screen directly by id,
 * and episodes() waits until its list holds a given count.
 */
package com.dalvira.zhdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.ServerTest;
import com.dalvira.zhdd.model.CarlaClassicVo;
import com.dalvira.zhdd.model.LeFavoriteItem;
import com.dalvira.zhdd.pulltorefresh.PullToRefreshLayout;
import com.dalvira.zhdd.start.Driver;
import com.dalvira.zhdd.stub.DeviceServer;
import com.dalvira.zhdd.view.swipemenu.SwipeMenuListView;
import com.tencent.TIMManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Albums, episodes, picture books and favourites. */
public class AlbumTest extends ServerTest {

    private static StoryDetailActivity album(int id) {
        return Robolectric.buildActivity(StoryDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
    }

    private static SwipeMenuListView episodes(StoryDetailActivity detail, int count) throws Exception {
        SwipeMenuListView list = (SwipeMenuListView) detail.findViewById(R.id.storylist);
        // The count must match exactly, so this also waits through paging: 10 rows after the first
        // load, 12 after the next page.
        Driver.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    @Test
    public void aCategoryOpensItsAlbumsAndAnEpisodePlaysOnTheDevice() throws Exception {
        DeviceServer.Device device = server.devices.device("A0B1C2D3E4F5");
        TabLessActivity home = home("13800000000", "123456");
        // The later checks read the device's state, so the test first waits for the app to report
        // the device as connected.
        Driver.await(() -> com.dalvira.zhdd.util.LeConfig.isDeviceConnect);
        ((android.support.design.widget.TabLayout) home.findViewById(R.id.tablayout)).getTabAt(1).select();
        Driver.await(() -> page(home, 1) != null
                && ((GridView) page(home, 1).getView().findViewById(R.id.tab_content_grid)).getCount() == 3);
        GridView categories = (GridView) page(home, 1).getView().findViewById(R.id.tab_content_grid);
        // getView builds a fresh cell for position 1 and clicks its root_view. This reaches the
        // click handling the adapter attaches there, not a grid item click.
        categories.getAdapter().getView(1, null, categories).findViewById(R.id.root_view).performClick();
        ChoiceActivity choice = Driver.open(ChoiceActivity.class);
        assertEquals("儿歌", choice.getTitleStr());
        GridView albums = (GridView) choice.findViewById(R.id.choice_grid);
        Driver.await(() -> albums.getCount() == 1);
        albums.performItemClick(null, 0, 0);
        StoryDetailActivity detail = Driver.open(StoryDetailActivity.class);
        Driver.await(() -> "儿歌精选".equals(((android.widget.TextView) detail.findViewById(R.id.name)).getText().toString()));
        SwipeMenuListView list = episodes(detail, 2);
        // Position 1 is the second episode. The device then reports VideoId 402, and the screen's
        // visualizer shows it playing.
        list.performItemClick(null, 1, 1);
        Driver.await(() -> device.item.getIntValue("VideoId") == 402);
        Driver.await(() -> ((com.dalvira.zhdd.view.visualizer.FrequencyDistributionBarView)
                detail.findViewById(R.id.device_stateview)).isPlaying());

        // tab 5 lists the cartoon albums
        ((android.support.design.widget.TabLayout) home.findViewById(R.id.tablayout)).getTabAt(5).select();
        Driver.await(() -> page(home, 5) != null
                && ((GridView) page(home, 5).getView().findViewById(R.id.tab_content_grid)).getCount() == 2);
    }

    @Test
    public void episodesPageToTheEndAndTheMenusFavouriteDownloadAndList() throws Exception {
        DeviceServer.Device device = server.devices.device("A0B1C2D3E4F5");
        home("13800000000", "123456");
        Driver.await(() -> com.dalvira.zhdd.util.LeConfig.isDeviceConnect);
        StoryDetailActivity detail = album(1);
        SwipeMenuListView list = episodes(detail, 10);
        PullToRefreshLayout pull = (PullToRefreshLayout) detail.findViewById(R.id.storylist_pulltorefreshlayout);
        // Scrolling to the last of the 10 rows first lets the upward drag pull for the next page.
        // At density 2, the drag is -240 px, sent as 240 / 8 + 1 = 31 moves.
        list.setSelection(9);
        Driver.await(() -> list.getLastVisiblePosition() == 9);
        Driver.drag(list, 0, -120 * list.getResources().getDisplayMetrics().density);
        episodes(detail, 12);
        // The pull layout then marks the list as fully loaded, with all 12 of the album's episodes
        // shown.
        Driver.await(pull::isAllLoaded);

        // swipe menu: the heart favourites the episode, and again takes it back
        list.smoothOpenMenu(0, true);
        // Child 1 of a row is its swipe menu, and the menu's last item is the heart. The row is
        // built afresh by getView, so the click goes through the adapter's handling for position
        // 0.
        ViewGroup menu = (ViewGroup) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1);
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        // The server keys this member's favourites as S13800000000. Tapping the heart a second
        // time removes episode 101 again.
        Driver.await(() -> server.favorite("S13800000000", 101) != null);
        Driver.await(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        list.smoothOpenMenu(0, true);
        menu = (ViewGroup) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1);
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        Driver.await(() -> server.favorite("S13800000000", 101) == null);

        // Child 0 of row 1 is the row's content, which holds the download and add-to-list buttons
        // for episode 102.
        View first = ((ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(0);
        first.findViewById(R.id.btn_download).performClick();
        Driver.await(() -> device.downloads.contains("102"));
        first.findViewById(R.id.btn_add_list).performClick();
        // The second add is refused with a toast. The playlist preferences therefore keep a single
        // entry, holding EpisodeId 102.
        first.findViewById(R.id.btn_add_list).performClick();
        assertEquals("已经加入过了!", ShadowToast.getTextOfLatestToast());
        SharedPreferences playlist = RuntimeEnvironment.getApplication().getSharedPreferences("com.dalvira.zhdd.playlist", 0);
        assertEquals(1, playlist.getAll().size());
        assertTrue(playlist.getAll().values().iterator().next().toString().contains("\"EpisodeId\":102"));

        // The cover opens a dialog. The rating button then opens another dialog, whose positive
        // button thanks the user with a toast.
        detail.findViewById(R.id.img_cover).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        detail.findViewById(R.id.marking_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals("感谢你的评分!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pictureBooksExpandIntoTheirEpisodesAndThePickedOnePlaysInItsAlbum() throws Exception {
        TabLessActivity home = tapTile("13800000000", "123456", 1, "经典绘本");
        // The home screen started the book list for a result. The list is built from that intent,
        // and its result is later handed back by hand.
        Intent toBooks = shadowOf(home).getNextStartedActivityForResult().intent;
        ExpandListActivity books = Robolectric.buildActivity(ExpandListActivity.class, toBooks).setup().get();
        ExpandableListView list = (ExpandableListView) books.findViewById(R.id.province);
        Driver.await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("经典绘本", books.getTitleStr());
        list.performItemClick(null, 0, 0);
        Driver.await(() -> list.isGroupExpanded(0));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        // After expanding, flat position 0 is the group and positions 1 and 2 are its two
        // episodes. This picks the second episode, and the list finishes with it as its result.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertTrue(books.isFinishing());
        shadowOf(home).receiveResult(toBooks, shadowOf(books).getResultCode(), shadowOf(books).getResultIntent());
        // Given that result, the home screen opens album 3 at sort 2.
        Intent open = Driver.nextStarted();
        assertEquals(".activity.StoryDetailActivity", open.getComponent().getShortClassName());
        assertEquals(3, open.getIntExtra("id", -1));
        assertEquals(2, open.getIntExtra("sort", -1));
    }

    @Test
    public void theMenusDownloadReachesAnImDeviceWhichAnswersWithItsQueue() throws Exception {
        DeviceServer.Device device = server.devices.device("F5E4D3C2B1A0");
        home("13900000000", "654321");
        // This member waits for the IM login user, not for the device connection flag.
        Driver.await(() -> TIMManager.getInstance().getLoginUser() != null);
        SwipeMenuListView list = episodes(album(1), 10);
        list.smoothOpenMenu(0, true);
        ViewGroup menu = (ViewGroup) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1);
        // Item 0 of the swipe menu, at the opposite end from the heart, queues the download. The
        // device receives episode 101 and the app shows the queue toast.
        menu.getChildAt(0).performClick();
        Driver.await(() -> device.downloads.contains("101"));
        Driver.await(() -> "已加入下载队列".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The member's favourites of these episodes: radio above 300, cartoon below. */
    private void favorites(int... episodes) {
        // Each favourite is added straight to the server's list, not through the app. For example,
        // 101 and 102 become cartoon and 301 becomes radio, each holding the episode the server
        // finds under its id.
        for (int episode : episodes) {
            com.alibaba.fastjson.JSONObject favorite = new com.alibaba.fastjson.JSONObject();
            favorite.put("id", episode);
            favorite.put("sno", "S13800000000");
            favorite.put("category", episode > 300 ? "radio" : "cartoon");
            favorite.put("episode", server.find("episodes", String.valueOf(episode)));
            server.favorites.add(favorite);
        }
    }

    @Test
    public void favouritesAreListedByCategoryAndDeletedTogether() throws Exception {
        home("13800000000", "123456");
        favorites(101, 102, 301);
        TabMineActivity mine = Robolectric.buildActivity(TabMineActivity.class).setup().get();
        mine.findViewById(R.id.mine_favorite).performClick();
        MyLoveListActivity love = Driver.open(MyLoveListActivity.class);
        ListView cartoons = (ListView) ((ViewGroup) love.findViewById(R.id.vpager)).getChildAt(0)
                .findViewById(R.id.content_views);
        Driver.await(() -> cartoons.getAdapter() != null && cartoons.getAdapter().getCount() == 2);
        // Item 1 of the cartoon list is episode 102.
        assertEquals(102, ((LeFavoriteItem) cartoons.getAdapter().getItem(1)).episode.id);
        // a pull-down on 卡通 reloads the radio favourites from their first page, not once more
        ListView radios = (ListView) ((ViewGroup) love.findViewById(R.id.vpager)).getChildAt(1)
                .findViewById(R.id.content_views);
        Driver.await(() -> radios.getAdapter() != null && radios.getAdapter().getCount() == 1);
        // A positive dy drags down from the middle of the list, which is the pull-to-refresh
        // gesture.
        Driver.drag(cartoons, 0, 120 * cartoons.getResources().getDisplayMetrics().density);
        // waitFor returning false means the radio count stayed at 1 for the whole 3 seconds.
        assertFalse(Driver.waitFor(() -> radios.getAdapter().getCount() != 1, 3000));

        // Episode 102 opens its album, 1, at sort 2.
        cartoons.performItemClick(null, 1, 1);
        Intent open = Driver.nextStarted();
        assertEquals(1, open.getIntExtra("id", -1));
        assertEquals(2, open.getIntExtra("sort", -1));

        // The right button, then select, then delete, then the dialog's confirmation remove the
        // cartoon favourites. Only the radio favourite is left on the server.
        love.getbtn_right().performClick();
        love.findViewById(R.id.select).performClick();
        love.findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        Driver.await(() -> cartoons.getAdapter().getCount() == 0);
        assertEquals(1, server.favorites.size());
        assertEquals("radio", server.favorites.get(0).getString("category"));
    }

    @Test
    public void anEpisodeBeyondItsAlbumEndsThePaging() throws Exception {
        home("13800000000", "123456");
        int[] asked = {0};
        // Every episode request now gets total 0 and no data, and each request is counted in
        // asked.
        server.on("GET", "/api/2.0/catalog/episode", r -> {
            asked[0]++;
            com.alibaba.fastjson.JSONObject none = new com.alibaba.fastjson.JSONObject();
            none.put("total", 0);
            none.put("data", new com.alibaba.fastjson.JSONArray());
            return none;
        });
        // Sort 5 asks for an episode this handler never returns.
        Robolectric.buildActivity(StoryDetailActivity.class, new Intent().putExtra("id", 1).putExtra("sort", 5)).setup();
        Driver.await(() -> asked[0] > 0);
        // A condition that never holds turns waitFor into a 2-second pause with the looper still
        // running. Two or fewer requests in that time show the paging stopped rather than asking
        // again.
        Driver.waitFor(() -> false, 2000);
        assertTrue(asked[0] <= 2);
    }

    @Test
    public void favouritesAddedAfterAnEmptyListShowOnRefresh() throws Exception {
        home("13800000000", "123456");
        TabMineActivity mine = Robolectric.buildActivity(TabMineActivity.class).setup().get();
        mine.findViewById(R.id.mine_favorite).performClick();
        MyLoveListActivity love = Driver.open(MyLoveListActivity.class);
        View cartoonPage = ((ViewGroup) love.findViewById(R.id.vpager)).getChildAt(0);
        ListView cartoons = (ListView) cartoonPage.findViewById(R.id.content_views);
        ListView radios = (ListView) ((ViewGroup) love.findViewById(R.id.vpager)).getChildAt(1)
                .findViewById(R.id.content_views);
        Driver.await(() -> cartoons.getAdapter() != null && radios.getAdapter() != null);
        // The cartoon page starts empty, before any favourite exists.
        assertEquals(0, cartoons.getAdapter().getCount());

        favorites(101, 301);
        // The pull-down on the cartoon page must reload both lists: 101 as a cartoon favourite and
        // 301 as a radio favourite.
        Driver.drag(cartoonPage, 0, 120 * cartoons.getResources().getDisplayMetrics().density);
        Driver.await(() -> cartoons.getAdapter().getCount() == 1 && radios.getAdapter().getCount() == 1);
    }

    @Test
    public void sliderLinksOpenTheirAlbums() throws Exception {
        home("13800000000", "123456");
        SliderActivity slider = Robolectric.buildActivity(SliderActivity.class,
                new Intent().putExtra("link", server.url() + "/media/page.html")).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) slider.findViewById(R.id.webView);
        // Calling the web view client directly tests the link handling without loading a page.
        // album:2:_:3 opens album 2 at sort 3.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "xiaoxiaoban:album:2:_:3");
        Intent open = Driver.nextStarted();
        assertEquals(".activity.StoryDetailActivity", open.getComponent().getShortClassName());
        assertEquals(2, open.getIntExtra("id", -1));
        assertEquals(3, open.getIntExtra("sort", -1));
        // story:1 opens RecordActivity with the story 三只小猪, whose length is 3.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "xiaoxiaoban:story:1");
        Intent dub = Driver.nextStarted();
        assertEquals(".activity.RecordActivity", dub.getComponent().getShortClassName());
        CarlaClassicVo story = (CarlaClassicVo) dub.getSerializableExtra("carlaclassic");
        assertEquals("三只小猪", story.name);
        assertEquals(3, story.length);
        // a link without a number opens nothing
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "xiaoxiaoban:album:2:_:next");
        assertNull(Driver.nextStarted(500));
    }
}
