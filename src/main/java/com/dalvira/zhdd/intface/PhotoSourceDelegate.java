/*
 * Callback receiving the position chosen when picking a photo source.
 */
package com.dalvira.zhdd.intface;

/**
 * 功  能：获取图片来源委托
 */

public interface PhotoSourceDelegate {
    void onPhotoSource(int position);
}
