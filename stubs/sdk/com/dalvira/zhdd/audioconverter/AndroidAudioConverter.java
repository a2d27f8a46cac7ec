/*
 * Stand-in for the audio converter library (stubs/sdk): its real work runs FFmpeg, which no
 * registry serves as Java. This one writes, beside the recording and under the new format's
 * extension, a valid MP3 of silent frames as long as the recording, so that what follows (the
 * upload, mp4parser's mix) runs on a real file. The length comes from the recording's ISO
 * container when it has one, else from its size at AMR-NB's 12.2 kbit/s.
 */
package com.dalvira.zhdd.audioconverter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.coremedia.iso.IsoFile;
import com.dalvira.zhdd.audioconverter.callback.IConvertCallback;
import com.dalvira.zhdd.audioconverter.callback.ILoadCallback;
import com.dalvira.zhdd.audioconverter.model.AudioFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AndroidAudioConverter {
    /** MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono: 417 bytes a frame, 1152 samples. */
    private static final byte[] SILENT_FRAME_HEADER = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC0};
    private static final int FRAME_BYTES = 417;
    private static final double FRAME_MILLIS = 1152 * 1000.0 / 44100;

    private File file;
    private AudioFormat format;
    private IConvertCallback callback;

    private AndroidAudioConverter() {
    }

    public static void load(Context context, ILoadCallback callback) {
        callback.onSuccess();
    }

    public static AndroidAudioConverter with(Context context) {
        return new AndroidAudioConverter();
    }

    public AndroidAudioConverter setFile(File file) {
        this.file = file;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    /** Converts on a background thread and reports on the main thread. */
    public void convert() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                String path = file.getPath();
                int dot = path.lastIndexOf('.');
                final File out = new File((dot < 0 ? path : path.substring(0, dot)) + "." + format.getFormat());
                writeSilence(out, durationMillis(file));
                main.post(() -> callback.onSuccess(out));
            } catch (final Exception e) {
                main.post(() -> callback.onFailure(e));
            }
        }).start();
    }

    private static long durationMillis(File recording) {
        try {
            IsoFile iso = new IsoFile(recording.getPath());
            long duration = iso.getMovieBox().getMovieHeaderBox().getDuration() * 1000
                    / iso.getMovieBox().getMovieHeaderBox().getTimescale();
            iso.close();
            return duration;
        } catch (Exception e) {
            return recording.length() * 8 / 12200 * 1000;
        }
    }

    /** Silent frames for the duration, one frame at the least. */
    public static void writeSilence(File out, long millis) throws IOException {
        long frames = Math.max(1, (long) Math.ceil(millis / FRAME_MILLIS));
        byte[] frame = new byte[FRAME_BYTES];
        System.arraycopy(SILENT_FRAME_HEADER, 0, frame, 0, SILENT_FRAME_HEADER.length);
        OutputStream stream = new FileOutputStream(out);
        for (long i = 0; i < frames; i++) {
            stream.write(frame);
        }
        stream.close();
    }
}
