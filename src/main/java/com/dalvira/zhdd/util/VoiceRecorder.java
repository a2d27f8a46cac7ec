/*
 * Records microphone audio as AMR-NB in a 3GP container to a file under external storage /zhdd. It
 * also drives a microphone animation by posting frame indices to the Handler passed to the
 * constructor. startRecording sets the file name that stopRecoding, discardRecording, getDuration
 * and startPlaying later read, so it must run before any of them. Callers pair startRecording with
 * startTimer to run the animation; stopRecoding cancels the timer and frees the recorder.
 */
package com.dalvira.zhdd.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceRecorder {

    private final int START_IMAGE_INDEX = 0;
    private final int END_IMAGE_INDEX = 5;
    static final String PREFIX = "voice_";
    private static final String RECORD_PREFIX = "record_";
    static final String EXTENSION = ".amr";
    private boolean isRecording = false;
    private final Handler mHandler;

    private long mStartTime;
    private String mVoiceFilePath;
    private String mVoiceFileName;
    private File mFile;
    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;

    private Timer mTimer;
    private TimerTask timerTask;
    private int mCurrentImageIndex = START_IMAGE_INDEX;


    public VoiceRecorder(Handler micImageHandler) {
        mHandler = micImageHandler;
        FileUtils.CreateFolder("zhdd");
    }


    public void startTimer() {
        mTimer = new java.util.Timer();
        initializeTimerTask();
        // Runs at once and then every 200 ms, on the Timer's background thread. At that rate a
        // full cycle of six frames (indices 0 to 5) takes 1.2 s; the Handler delivers each message
        // on its own looper.
        mTimer.schedule(timerTask, 0, 200);
    }

    private void startPlaying() {
        // Each call creates a new MediaPlayer for the current recording's file path.
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mVoiceFileName);
            mPlayer.prepare();
            mPlayer.start();

        } catch (IOException e) {
            LeXiaoXiaoBanLog.e("VoiceRecorder", "prepare() failed");
        }
    }
    /**
     * Whole seconds, truncated; for example, 2900 ms gives 2. A file that cannot be played gives 0.
     */
    public int getDuration(Context context){
        MediaPlayer mp = MediaPlayer.create(context, Uri.parse(mVoiceFileName));
        if (mp == null) {
            return 0;
        }
        int seconds = mp.getDuration()/1000;
        mp.release();
        return seconds;
    }


    public void stopTimer() {
        if (mTimer != null) {
            // A cancelled Timer cannot be scheduled again, so it is dropped here and startTimer
            // builds a fresh one.
            mTimer.cancel();
            mTimer = null;
        }

    }


    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                Message msg = new Message();
                // Produces the sequence 0, 1, 2, 3, 4, 5, 0, and so on. The index is never reset
                // between recordings, so the next animation resumes from where the last one
                // stopped.
                if (mCurrentImageIndex > END_IMAGE_INDEX) {
                    mCurrentImageIndex = START_IMAGE_INDEX;
                }
                msg.what = mCurrentImageIndex;
                mHandler.sendMessage(msg);
                mCurrentImageIndex++;

            }
        };
    }

    public String getVoiceFilePath() {
        return mVoiceFilePath;
    }


    /**
     * Returns 0 if not recording. stop() may throw IllegalStateException, or a RuntimeException
     * when nothing was recorded yet; either is swallowed. reset and release still run in
     * finally, so the recorder is always freed.
     */
    public int stopRecoding() {
        if (isRecording) {
            isRecording = false;
            stopTimer();

            if (mRecorder != null) {
                mRecorder.setOnErrorListener(null);
                try {
                    mRecorder.stop();
                } catch (RuntimeException e) {

                } finally {
                    mRecorder.reset();
                    mRecorder.release();
                    mRecorder = null;
                }
            }
            // size of the recorded file in KB
            File file = new File(mVoiceFileName);
            // For example, a 5000-byte file gives 4. Any file under 1024 bytes gives 0, the same
            // result as when no recording was running.
            return (int) (file.length() / 1024);
        } else

            return 0;
    }

    public void discardRecording() {
        // Stops first so the recorder has finished writing the file before it is deleted. The
        // result of delete is not checked.
        stopRecoding();
        File recordedFile = new File(mVoiceFileName);
        recordedFile.delete();
    }

    public boolean isRecording() {
        return isRecording;
    }

    //startRecoding
    public void startRecording(String name) {
        // The flag is set before setup, so it stays true even if prepare throws IOException. A
        // later stopRecoding still runs its cleanup in that case.
        isRecording = true;

        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // For example, the name "abc" gives <external storage>/zhdd/record_abc.amr. The same
            // name overwrites the earlier file.
            mVoiceFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
            mVoiceFileName += "/zhdd/" + RECORD_PREFIX + name + EXTENSION;
            mRecorder.setOutputFile(mVoiceFileName);
            LeXiaoXiaoBanLog.e("mVoiceFileName", mVoiceFileName);
            mRecorder.prepare();
            // Only a prepared recorder can start.
            mRecorder.start();
        } catch (IOException e) {
            LeXiaoXiaoBanLog.e("VoiceRecorder", "prepare() failed");
        }

    }


    public String getVoiceFileName() {
        return mVoiceFileName;
    }

}
