package com.dalvira.zhdd.audioconverter.callback;

/**
 * Reports whether loading succeeded; a failure carries the exception that caused it.
 */
public interface ILoadCallback {

    /**
     * Be called if AndroidAudioConverter load jave successfully.
     */
    void onSuccess();

    /**
     * Be called if AndroidAudioConverter doesn't support this device or another error occurred.
     */
    void onFailure(Exception error);
}
