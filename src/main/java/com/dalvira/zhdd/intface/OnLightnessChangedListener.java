/*
 * Reports a new lightness with its x, y position and a user-initiated flag.
 */
package com.dalvira.zhdd.intface;

/**
 * 亮度接口
 */
public interface OnLightnessChangedListener {
    void onLightnessChanged(float x, float y, boolean fromUser, double lightness);
}
