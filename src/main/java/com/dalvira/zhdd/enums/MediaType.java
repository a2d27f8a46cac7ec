package com.dalvira.zhdd.enums;

/**
 * None and NoType are both marked unknown, but they are separate constants.
 */
public enum MediaType {
    None,//未知
    Collection,//全集
    Radio,//单集
    Narrative,//故事
    StoryBook,//绘本故事
    Image,//图片
    Video,//视频
    NoType,//未知声音
    OtherType,
}
