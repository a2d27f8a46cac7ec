/*
 * Replaces MediaRecorder under Robolectric so that a recording leaves a real audio file behind.
 * start() notes the uptime. stop() writes an MP3 for the elapsed time, makes it the one track of
 * an mp4parser Movie, and writes that movie as an ISO container at the recorder's output path.
 */
package com.dalvira.zhdd.start;

import android.media.MediaRecorder;
import android.os.SystemClock;

import com.dalvira.zhdd.audioconverter.AndroidAudioConverter;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.MP3TrackImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's microphone: on stop() the recorder leaves at its output path a file as long as the
 * recording, an ISO container (as 3GP is) with a silent audio track.
 */
@Implements(MediaRecorder.class)
public class HostMediaRecorder extends ShadowMediaRecorder {
    private long startedAt;

    @Implementation
    @Override
    protected void start() {
        super.start();
        // Under Robolectric, uptime moves only as the main looper is idled, so the recording's
        // length is the simulated time between start() and stop().
        startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try {
            File out = new File(getOutputPath());
            File mp3 = new File(out.getPath() + ".mp3");
            // For example, a start at uptime 5000 and a stop at 7500 give 2500 ms. The MP3 is
            // written beside the output, under the output's path plus ".mp3".
            AndroidAudioConverter.writeSilence(mp3, SystemClock.uptimeMillis() - startedAt);
            Movie movie = new Movie();
            FileDataSourceImpl source = new FileDataSourceImpl(mp3);
            movie.addTrack(new MP3TrackImpl(source));
            FileOutputStream stream = new FileOutputStream(out);
            new DefaultMp4Builder().build(movie).writeContainer(stream.getChannel());
            // Both handles are closed before the delete, so the MP3 is no longer open when it is
            // removed. Any failure is rethrown unchecked and fails the caller's stop().
            stream.close();
            source.close();
            mp3.delete();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
