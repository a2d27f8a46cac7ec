/*
 * Stand-in for the audio converter library's AudioFormat (stubs/sdk): the converter needs FFmpeg,
 * which no registry serves as Java. See AndroidAudioConverter.
 */
package com.dalvira.zhdd.audioconverter.model;

public enum AudioFormat {
    AAC, MP3, M4A, WMA, WAV, FLAC;

    public String getFormat() {
        return name().toLowerCase();
    }
}
