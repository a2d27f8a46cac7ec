/*
 * Tests the online textbook list and its filter popup, the recent-books grid on the home tab, the
 * two layouts for a book's contents, and the page screen whose buttons are spots that play audio
 * on the device. The server's fixtures drive every count asserted here. The full list holds three
 * books and the Chinese grade-one filter leaves one. Book 2 has a plain lesson list and book 1 has
 * units under sticky headers. Lesson 111 has spots, while lesson 211 has none and reads its pages
 * aloud.
 */
package com.dalvira.zhdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.ServerTest;
import com.dalvira.zhdd.adapter.ScrollLayout;
import com.dalvira.zhdd.model.BookItem;
import com.dalvira.zhdd.model.MuLuItem;
import com.dalvira.zhdd.start.Driver;
import com.dalvira.zhdd.stub.DeviceServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Textbooks: the list and its filter, the recent books, the contents and the pages. */
public class TextbookTest extends ServerTest {

    /**
     * Waits until the list shows exactly size rows and returns it, so each call doubles as a count
     * check.
     */
    private static ListView books(OnLineBookActivity screen, int size) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.content_views);
        Driver.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == size);
        return list;
    }

    @Test
    public void filterAndOpenABookWhichJoinsTheRecentBooks() throws Exception {
        // Tile 4 must be titled "在线课本", and the returned home screen is used later for its
        // recent-books page.
        TabLessActivity home = tapTile("13800000000", "123456", 4, "在线课本");
        OnLineBookActivity screen = Driver.open(OnLineBookActivity.class);
        books(screen, 3);
        screen.findViewById(R.id.tv_upright).performClick();
        // The filter is the latest popup window the application has shown.
        ViewGroup filter = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        filter.findViewById(R.id.tv_yuwen).performClick();
        filter.findViewById(R.id.tv_grand1).performClick();
        // Subject plus grade one narrows three books down to one.
        filter.findViewById(R.id.btn_submit).performClick();
        ListView list = books(screen, 1);
        assertEquals("语文一年级上册", ((BookItem) list.getAdapter().getItem(0)).name);

        // a filter that finds nothing keeps the books shown, and a tap opens the one shown
        screen.findViewById(R.id.tv_upright).performClick();
        filter = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Grade nine matches no book.
        filter.findViewById(R.id.tv_grand9).performClick();
        filter.findViewById(R.id.btn_submit).performClick();
        Driver.await(() -> true);
        // Tapping the book starts the contents screen with that book under "bookitem".
        list.performItemClick(null, 0, 0);
        Intent mulu = Driver.nextStarted();
        assertEquals("语文一年级上册", ((BookItem) mulu.getSerializableExtra("bookitem")).name);
        list.performItemClick(null, 0, 0);

        // The home screen's page 4 shows the recent books in its tab_grid.
        GridView grid = (GridView) page(home, 4).getView().findViewById(R.id.tab_grid);
        Driver.await(() -> grid.getCount() == 2);
        // Position 1 of the recent grid opens a contents screen.
        grid.performItemClick(null, 1, 1);
        assertEquals(".activity.MuLuActivity", Driver.nextStarted().getComponent().getShortClassName());
    }

    @Test
    public void contentsAreAListOrUnitsWithHeaders() throws Exception {
        home("13800000000", "123456");
        BookItem single = new BookItem();
        single.id = 2;
        single.name = "语文一年级上册";
        MuLuActivity mulu = Robolectric.buildActivity(MuLuActivity.class,
                new Intent().putExtra("bookitem", single)).setup().get();
        ListView lessons = (ListView) mulu.findViewById(R.id.list_content);
        Driver.await(() -> lessons.getAdapter() != null && lessons.getAdapter().getCount() == 2);
        // Book 2 shows a flat list of two lessons, and row 1 passes a MuLuItem whose first class
        // has id 221.
        lessons.performItemClick(null, 1, 1);
        Intent detail = Driver.nextStarted();
        assertEquals(221, ((MuLuItem) detail.getSerializableExtra("muluItem")).classes.get(0).id);

        BookItem units = new BookItem();
        units.id = 1;
        units.name = "英语一年级上册";
        MuLuActivity sticky = Robolectric.buildActivity(MuLuActivity.class,
                new Intent().putExtra("bookitem", units)).setup().get();
        se.emilsjolander.stickylistheaders.StickyListHeadersListView list =
                (se.emilsjolander.stickylistheaders.StickyListHeadersListView) sticky.findViewById(R.id.content_views);
        // Book 1 shows three rows grouped under unit headers.
        Driver.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // The header for row 2 belongs to its unit, "Unit 2 Colours".
        assertEquals("Unit 2 Colours", ((TextView) list.getAdapter().getHeaderView(2, null, list.getWrappedList())
                .findViewById(R.id.tv_header)).getText().toString());
        list.getAdapter().getView(1, null, list.getWrappedList()).performClick();
        Intent lesson = Driver.nextStarted();
        assertEquals(".activity.BookDetailActivity", lesson.getComponent().getShortClassName());
    }

    @Test
    public void aSpotPlaysEnglishThenShowsAndPlaysChinese() throws Exception {
        DeviceServer.Device device = server.devices.device("A0B1C2D3E4F5");
        home("13800000000", "123456");
        com.dalvira.zhdd.model.ClassItem lesson = new com.dalvira.zhdd.model.ClassItem();
        lesson.id = 111;
        lesson.title = "Lesson 1";
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class,
                new Intent().putExtra("ClassItem", lesson)).setup().get();
        ScrollLayout pages = (ScrollLayout) detail.findViewById(R.id.ScrollLayoutTest);
        Driver.await(() -> pages.getChildCount() == 2);
        RelativeLayout first = (RelativeLayout) pages.getChildAt(0);
        Button spot = (Button) first.getChildAt(1);
        // The spot's position and size are scaled from page units to screen pixels.
        RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) spot.getLayoutParams();
        int width = detail.getResources().getDisplayMetrics().widthPixels;
        // The margin is 256/1024*2*width. For a width of 320 that gives 0.25*2*320 = 160, and the
        // spot width is 200/1024*2*320 = 125.
        assertEquals((int) (256f / 1024 * 2 * width), at.leftMargin);
        assertEquals((int) (200f / 1024 * 2 * width), at.width);

        // The first tap plays the English clip.
        spot.performClick();
        Driver.await(() -> device.clips.size() == 1);
        assertTrue(device.clips.get(0).endsWith("/media/hello-en.mp3"));
        // The second tap on the same spot plays the Chinese clip and shows its text in a popup.
        spot.performClick();
        Driver.await(() -> device.clips.size() == 2);
        assertTrue(device.clips.get(1).endsWith("/media/hello-zh.mp3"));
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("你好", ((TextView) tip.getContentView().findViewById(R.id.tv_question)).getText().toString());
        // A third tap returns to English, so each spot alternates between the two languages.
        spot.performClick();
        Driver.await(() -> device.clips.size() == 3);
        assertTrue(device.clips.get(2).endsWith("/media/hello-en.mp3"));
        // the hint shown from one spot and then from another shows the other's text
        Button other = (Button) first.getChildAt(2);
        // Three more taps bring the clip count to 6, and the popup must show the last spot tapped.
        other.performClick();
        spot.performClick();
        other.performClick();
        Driver.await(() -> device.clips.size() == 6);
        tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("再见", ((TextView) tip.getContentView().findViewById(R.id.tv_question)).getText().toString());

        // a swipe to the left turns to the next page
        long now = SystemClock.uptimeMillis();
        // A press at x=600 followed by a release at x=100 is a 500-pixel left swipe, which moves
        // to screen 1.
        pages.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 600, 400, 0));
        pages.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 400, 0));
        assertEquals(1, pages.getCurScreen());
    }

    @Test
    public void pagesWithoutSpotsReadTheirTextAloud() throws Exception {
        DeviceServer.Device device = server.devices.device("A0B1C2D3E4F5");
        home("13800000000", "123456");
        com.dalvira.zhdd.model.ClassItem lesson = new com.dalvira.zhdd.model.ClassItem();
        lesson.id = 211;
        lesson.title = "天地人";
        // Lesson 211 has no spots, so opening it plays its two clips in page order.
        Robolectric.buildActivity(BookDetailActivity.class, new Intent().putExtra("ClassItem", lesson)).setup();
        Driver.await(() -> device.clips.size() == 2);
        assertTrue(device.clips.get(0).endsWith("/media/tian-zh.mp3"));
        assertTrue(device.clips.get(1).endsWith("/media/di-zh.mp3"));
    }
}
