package com.dalvira.zhdd.enums;

/**
 * 功  能：音频枚举
 */

public enum MediaState {
    /**
     * Declaration order fixes ordinal(), so inserting a constant shifts every ordinal after it.
     */
    None,
    NotDownload,//未下载
    Downloaded,//已下载
    Playing,//播放中
    Pause,//播放暂停
    Loading
}
