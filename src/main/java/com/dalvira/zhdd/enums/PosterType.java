package com.dalvira.zhdd.enums;

/**
 * 信息类型枚举
 */

public enum PosterType {
    /**
     * None and Child share the same comment, but they are still distinct values.
     */
    None,//消息
    Child,//消息
    Parent,//回复
    Turing    //图灵机器人
    ;

}
