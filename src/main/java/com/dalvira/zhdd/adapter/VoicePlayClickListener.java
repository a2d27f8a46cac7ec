/*
 * Handles a tap on a voice row in a list by downloading the clip at the item's Src URL once to a
 * file under the external storage zhdd folder, then playing it with MediaPlayer. Playback runs
 * through an AsyncTask whose background step reuses or fetches the file. Its UI step marks the
 * item read, reports that to the server and starts the player with an animated icon. The static
 * isPlaying flag and currentPlayListener are shared by every instance, so a new click or a
 * finished download stops whichever row is playing before another starts. When playback completes
 * or is stopped, the icon is reset and the adapter is told to redraw.
 */
package com.dalvira.zhdd.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.intface.IAsyncTask;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.util.CustomAsyncTask;
import com.dalvira.zhdd.util.HttpUtils;
import com.dalvira.zhdd.util.ResponseResult;
import com.dalvira.zhdd.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class VoicePlayClickListener implements View.OnClickListener {
    public static final String TAG = "VoicePlayClickListener";
    public static final String PREFIX = "voice_";
    /**
     * Shared by all instances; true between a successful start and stopPlayVoice, and checked
     * before each start to decide whether currentPlayListener must be stopped.
     */
    public static boolean isPlaying = false;
    private final SpeakForYouItem mSFYI;
    private final BaseAdapter adapter;
    /**
     * The instance whose player was last started; it is only dereferenced when isPlaying is true.
     */
    public static VoicePlayClickListener currentPlayListener = null;
    private AnimationDrawable voiceAnimation = null;
    private final ImageView mErrorImg;
    private final ImageView mCoverImg;
    private final Activity mActivity;
    /**
     * Created for each playback in onPostExecute and released either on completion or in
     * stopPlayVoice.
     */
    private MediaPlayer mediaPlayer = null;
    private final ProgressBar mProgressBar;
    private final ImageView mUnreadImg;

    private LeUser mLeUser;


    public VoicePlayClickListener(SpeakForYouItem sfyi, BaseAdapter adapter, ImageView imgv, ImageView iv_voice,
                                  Activity activity, ProgressBar pb,ImageView iv_unread_voice) {

        this.mSFYI = sfyi;
        this.adapter = adapter;
        this.mErrorImg = imgv;
        this.mCoverImg = iv_voice;
        this.mActivity = activity;
        this.mProgressBar = pb;
        this.mUnreadImg = iv_unread_voice;
        // The user may be null here; putReadStatus restores it on its background thread before
        // building the request.
        mLeUser = ((LeXiaoXiaoBanApp) activity.getApplication()).getLeUser();
    }

    /**
     * Fetches or reuses the cached clip the same way playVoice's background step does, but its
     * post-step only checks the file and plays nothing.
     */
    private void downloadAudioFile(){

        new AsyncTask<String, Void, File>() {
            @Override
            protected File doInBackground(String... params) {
                String urldisplay = params[0];
                InputStream in = null;
                OutputStream output = null;
                File file = new File(generateVoiceFilePath(urldisplay));
                if(file.exists()){
                    // doInBackground runs off the main thread, so the progress bar is changed
                    // through runOnUiThread; a cached file hides it and returns at once without
                    // touching the network.
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            mProgressBar.setVisibility(View.GONE);
                        }
                    });
                    return file;
                }else{
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                    });
                }

                try {
                    URL url = new URL(urldisplay);
                    HttpURLConnection c = (HttpURLConnection) url.openConnection();
                    c.setRequestMethod("GET");
                    c.connect();


                    in = c.getInputStream();

                    output = new FileOutputStream(file);

                    // Copies the body 1024 bytes at a time until read returns -1, writing only
                    // count bytes of each chunk, so a short final read writes just what arrived.
                    byte data[] = new byte[1024];
                    int count;
                    while ((count = in.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                }catch (Exception e) {

                    e.printStackTrace();
                    // A partial file would be taken as cached next time.
                    file.delete();
                } finally {
                    // Each stream is closed in its own try, so a failure closing the input still
                    // lets the output be closed.
                    try {
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                    try {
                        if (output != null) {
                            output.close();
                        }
                    } catch (IOException e2) {

                        e2.printStackTrace();
                    }
                }

                return file;
            }

            @Override
            protected void onPostExecute(File result) {

                // A failed download deleted the file, so this existence check is what tells
                // failure from success here.
                String path = result.getAbsolutePath();

                File file = new File(path);
                if (!file.exists()) {
                    // 不存在
                    return;
                }
            }
        }.execute(mSFYI.Src);
    }




    /**
     * Resets this row to idle: stops the icon animation, shows the static icon, stops and releases
     * any player still held, clears the shared flag and redraws the list. When called from
     * onCompletion the player is already released and nulled, so only the UI reset runs; an
     * IllegalStateException from a player in the wrong state is ignored.
     */
    public void stopPlayVoice(){
        voiceAnimation.stop();
            mCoverImg.setImageResource(R.drawable.chatfrom_voice_playing);

       // 停止语音播放
        if (mediaPlayer != null) {

            try {
                mediaPlayer.stop();
                mediaPlayer.release();
            } catch (IllegalStateException ex) {}
        }
        //播放完成
        isPlaying = false;
        adapter.notifyDataSetChanged();
    }
    public void playVoice() {

        try {
            new AsyncTask<String, Void, File>() {
                @Override
                protected File doInBackground(String... params) {
                    String urldisplay = params[0];
                    InputStream in = null;
                    OutputStream output = null;
                    // The zhdd folder is created here because generateVoiceFilePath puts every
                    // clip in it, and FileOutputStream does not create missing directories.
                    File mFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/zhdd/");

                    if(!mFolder.exists()){
                        mFolder.mkdir();
                    }
                    // The same last URL segment always gives the same path, so a clip downloaded
                    // once is found by exists() on later clicks.
                    File file = new File(generateVoiceFilePath(urldisplay));
                    if(file.exists()){
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                mProgressBar.setVisibility(View.GONE);
                            }
                        });
                        return file;
                    }else{
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                mProgressBar.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    try {
                        URL url = new URL(urldisplay);
                        HttpURLConnection c = (HttpURLConnection) url.openConnection();
                        c.setRequestMethod("GET");
                        c.connect();


                        in = c.getInputStream();

                        output = new FileOutputStream(file);

                        byte data[] = new byte[1024];
                        int count;
                        while ((count = in.read(data)) != -1) {
                            output.write(data, 0, count);
                        }

                    }catch (Exception e) {

                        e.printStackTrace();
                        // A partial file would be taken as cached next time.
                        file.delete();
                    } finally {
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } catch (IOException e) {

                            e.printStackTrace();
                        }
                        try {
                            if (output != null) {
                                output.close();
                            }
                        } catch (IOException e2) {

                            e2.printStackTrace();
                        }
                    }

                    return file;
                }

                @Override
                protected void onPostExecute(File result) {

                    // Runs on the main thread; a missing file means the download failed and its
                    // partial file was deleted, so the user is told and nothing is marked read.
                    String path = result.getAbsolutePath();

                    File file = new File(path);
                    if (!file.exists()) {
                        // 不存在
                        Toast.makeText(mActivity, "文件不存在!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    mProgressBar.setVisibility(View.GONE);

                    //标记为已读
                    mUnreadImg.setVisibility(View.GONE);
                    mSFYI.hasRead = true;
                    // Reports audio_read 1 for this item id; the request runs in its own task and
                    // its answer is not used.
                    putReadStatus(mSFYI.id, 1);

                    //播放
                    AudioManager audioManager = (AudioManager)mActivity.getSystemService(Context.AUDIO_SERVICE);

                    // A voice started while this one downloaded, or this row's own earlier
                    // player, is stopped first, so one voice plays at a time.
                    if (isPlaying) {
                        currentPlayListener.stopPlayVoice();
                    }
                    // Routed to the ring stream with speakerphone on in normal mode; prepare is
                    // synchronous, which works directly on the local file path.
                    mediaPlayer = new MediaPlayer();
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(true);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                    try {
                        mediaPlayer.setDataSource(path);
                        mediaPlayer.prepare();
                        //设置播放结束时监听
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Releases and nulls the player before calling stopPlayVoice, so
                                // that method skips stop() on an instance already released.
                                if (mediaPlayer != null) {
                                    mediaPlayer.release();
                                    mediaPlayer = null;

                                }
                                stopPlayVoice();
                            }

                        });

                        // Shared state is set before start, so a click during playback finds this
                        // instance through currentPlayListener.
                        isPlaying = true;
                        currentPlayListener = VoicePlayClickListener.this;
                        mediaPlayer.start();
                        showAnimation();
                    } catch (Exception e) {
                        // Nothing plays, so the next click has nothing to stop.
                        isPlaying = false;


                    }


                }
            }.execute(mSFYI.Src);
        } catch (Exception e) {

        }


    }

    // 显示语音图标按钮动画
    private void showAnimation() {
        // Replaces the static icon with the animation-list resource and starts it; stopPlayVoice
        // later stops this same drawable.
        mCoverImg.setImageResource(R.anim.voice_from_icon);
        voiceAnimation = (AnimationDrawable) mCoverImg.getDrawable();
        voiceAnimation.start();

    }


    @Override
    public void onClick(View v) {

        // Stops whichever row is playing, this one included, so a second tap on a playing row
        // restarts it from the beginning instead of pausing.
        if (isPlaying) {

            currentPlayListener.stopPlayVoice();
        }

        playVoice();
    }

    /**
     * Sends a PUT to the member sound history endpoint for id, with the user's sno, a key and the
     * audio_read value as parameters; for example, id 42 gives API_URL plus
     * /api/2.0/member/history/sound/42.
     */
    private void putReadStatus(final int id, final int audio_read){
        CustomAsyncTask async_task = new CustomAsyncTask(mActivity, new IAsyncTask() {
            @Override
            public ResponseResult doInbackground(Activity context) {


                // Falls back to the stored user when the application had none at construction
                // time.
                if(mLeUser == null){

                    mLeUser = Tools.restoreLeUser();
                }

                HashMap<String, Object> param_ = new HashMap();
                param_.put("sno", mLeUser.sno);
                param_.put("key", "YOUR_API_KEY");
                param_.put("audio_read",audio_read);

                String api = "/api/2.0/member/history/sound/" + id;
                return HttpUtils.startRequest(HttpUtils.API_URL + api, param_, "PUT");
            }

            @Override
            public void onRecieveData(Activity context, ResponseResult result) {

            }
        });
        async_task.execute();
    }

    private String generateVoiceFilePath(String url){

        String strFileDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        String[] urls = url.split("/");
        String fileName = urls[urls.length - 1];
        String strFilePath = strFileDir + "/zhdd/" + PREFIX + fileName;
        return strFilePath;
    }

}
