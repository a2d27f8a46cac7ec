package com.dalvira.zhdd.enums;

/**
 * 功  能：留言类别枚举
 */


public enum SpeakForYouType {
    /**
     * NONE is the zero value, kept apart from the three content kinds.
     */
    NONE,// 零
    TEXT,// 文本
    VIDEO, // 视频
    VOICE// 音频
    ;
}
