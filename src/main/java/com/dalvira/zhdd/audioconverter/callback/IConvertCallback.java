package com.dalvira.zhdd.audioconverter.callback;

import java.io.File;

/**
 * Receives the outcome of an audio conversion: a file on success, an exception on failure.
 */
public interface IConvertCallback {
    /**
     * 转换成功反馈回调.
     *
     * @param convertedFile The converted audio file. Usually in mp3 format.
     */
    void onSuccess(File convertedFile);

    /**
     * 转换出错反馈回调.
     *
     * @param error The error message.
     */
    void onFailure(Exception error);
}
