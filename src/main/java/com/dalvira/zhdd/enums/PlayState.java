package com.dalvira.zhdd.enums;

/**
 * 功  能：连接状态枚举
 */


public enum PlayState {
    /**
     * Playing is marked as play-while-downloading, not plain playback.
     */
    None,//没有播放
    Playing,//边播边下
    Pause,//播放暂停
    Offline,//暂停下载
    Stop,//停止播放
    NoResource;//播放资源不存在

}
