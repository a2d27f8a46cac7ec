/*
 * Drives dubbing end to end against the stub servers inherited from ServerTest. A story tile opens
 * the story grid, and picking a story opens recording. Recording first downloads the story video,
 * then records a dub that the server stores; the preview pushes that dub to the device and has the
 * server make a shared copy. A second test writes a small lyric file out of order and checks that
 * parsing sorts its sentences and gives each a time window. A third opens the grid straight from
 * intent extras with another category.
 */
package com.dalvira.zhdd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.ServerTest;
import com.dalvira.zhdd.lyric.LyricLoadHelper;
import com.dalvira.zhdd.lyric.LyricSentence;
import com.dalvira.zhdd.model.CarlaClassicVo;
import com.dalvira.zhdd.start.Driver;
import com.dalvira.zhdd.stub.DeviceServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Dubbing: the story grid, recording a dub, and its preview, push and share. */
public class DubTest extends ServerTest {

    @Test
    public void pickAStoryRecordADubAndPushAndShareIt() throws Exception {
        // The stub device record is kept so the item pushed to it by the preview can be polled at
        // the end.
        DeviceServer.Device device = server.devices.device("A0B1C2D3E4F5");
        tapTile("13800000000", "123456", 3, "配音故事");
        PrivateStoryActivity stories = Driver.open(PrivateStoryActivity.class);
        GridView grid = (GridView) stories.findViewById(R.id.content_views);
        // The grid fills asynchronously, so the click waits until the adapter exists and holds the
        // three stories.
        Driver.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        grid.performItemClick(null, 0, 0);
        RecordActivity record = Driver.open(RecordActivity.class);
        // Picking position 0 hands that story to recording through the "carlaclassic" serializable
        // extra.
        assertEquals("三只小猪", ((CarlaClassicVo) record.getIntent().getSerializableExtra("carlaclassic")).name);

        // The first tap on start asks to download the video; the dialog's positive button confirms
        // it.
        record.findViewById(R.id.start).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // This toast marks the end of the download and asks for a second tap on start to begin
        // dubbing.
        Driver.await(() -> "下载完毕，再次点击【开始】进行配音".equals(ShadowToast.getTextOfLatestToast()));
        File video = new File(Environment.getExternalStorageDirectory(), "zhdd/三只小猪.mp4");
        // Equal byte lengths show that the whole served file was saved, under zhdd on external
        // storage and named after the story.
        assertEquals(server.files.get("/media/story.mp4").length, video.length());

        ListView lyric = (ListView) record.findViewById(R.id.lyricshow);
        // The three lyric sentences must be listed before recording starts.
        Driver.await(() -> lyric.getAdapter() != null && lyric.getAdapter().getCount() == 3);
        record.findViewById(R.id.start).performClick();
        // The second tap runs a countdown, and recording begins once the countdown image is no
        // longer visible.
        Driver.await(() -> record.findViewById(R.id.img_djsnumber).getVisibility() != android.view.View.VISIBLE);
        // Waiting on a condition that never holds only lets time pass, so roughly 1000 of
        // recording is taken.
        Driver.waitFor(() -> false, 1000);
        record.findViewById(R.id.start).performClick();
        // Stopping with a third tap reveals the finish button.
        assertEquals(android.view.View.VISIBLE, record.findViewById(R.id.finish).getVisibility());
        record.findViewById(R.id.finish).performClick();

        StoryDubPlayActivity preview = Driver.open(StoryDubPlayActivity.class);
        // The upload is asynchronous, so the test waits for exactly one stored dub before reading
        // it.
        Driver.await(() -> server.dubs.size() == 1);
        JSONObject dub = server.dubs.get(0);
        // entity_id "1" ties the dub to the picked story, and its av path must name a file the
        // server holds.
        assertEquals("1", dub.getString("entity_id"));
        assertTrue(server.files.containsKey(dub.getString("av")));
        assertTrue(dub.getString("av"), dub.getString("av").contains("三只小猪"));
        // The preview must receive the id the server gave the dub.
        assertEquals(dub.getIntValue("id"), preview.getIntent().getIntExtra("id", -1));

        preview.findViewById(R.id.dub_play).performClick();
        // Playing from the preview pushes an item of type "dub" to the device.
        Driver.await(() -> "dub".equals(device.item.getString("type")));
        preview.findViewById(R.id.shares).performClick();
        // The same JSONObject is read again on each poll, so merge_av shows up only if the server
        // updates that stored object in place.
        Driver.await(() -> dub.getString("merge_av") != null);
        assertTrue(server.files.containsKey(dub.getString("merge_av")));
    }

    @Test
    public void lyricsAreReadInTimeOrderWithTheCurrentSentenceInTime() throws Exception {
        File lrc = new File(Environment.getExternalStorageDirectory(), "test.lrc");
        try (FileOutputStream out = new FileOutputStream(lrc)) {
            // The lines are written out of time order so that sorting by start time can be
            // checked.
            out.write("[00:04.00]第三句\n[00:00.00]第一句\n[00:02.50]第二句\n".getBytes("UTF-8"));
        }
        LyricLoadHelper helper = new LyricLoadHelper();
        helper.loadLyric(lrc.getPath());
        List<LyricSentence> sentences = helper.getLyricSentences();
        assertEquals("第一句", sentences.get(0).getContentText());
        // After sorting, the sentence at 00:00.00 comes first and the one at 00:04.00 comes last.
        assertEquals("第三句", sentences.get(2).getContentText());
        // the fraction is in hundredths of a second
        assertEquals(2500, sentences.get(1).getStartTime());
        // A sentence ends one millisecond before the next one starts: the second starts at 2.50 s,
        // which is 2500 ms, so the first ends at 2499.
        assertEquals(2499, sentences.get(0).getToTime());
        assertTrue(sentences.get(1).isInTime(3000));
        // 3000 lies inside the second sentence's window of 2500 to 3999, while 4000 is where the
        // third sentence starts.
        assertTrue(!sentences.get(1).isInTime(4000));
        // The last sentence has no successor to end it, so even a time near Long.MAX_VALUE still
        // falls inside it.
        assertTrue(sentences.get(sentences.size() - 1).isInTime(Long.MAX_VALUE - 1));
    }

    @Test
    public void anotherCatalogListsItsStoriesByCategory() throws Exception {
        home("13800000000", "123456");
        // The screen is built directly from titles and category_id extras instead of through a
        // home tile, and one story is expected for category 2.
        PrivateStoryActivity stories = Robolectric.buildActivity(PrivateStoryActivity.class,
                new Intent().putExtra("titles", "配音").putExtra("category_id", 2)).setup().get();
        GridView grid = (GridView) stories.findViewById(R.id.content_views);
        Driver.await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
    }
}
