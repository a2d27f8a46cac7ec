package com.dalvira.zhdd.intface;

/**
 * 颜色盘接口
 */
public interface OnColorChangedListener {
    /**
     * Called when color or lightness position changed. Values are between -1
     * and 1.
     *
     * @param x x value
     * @param y y value
     * @param angle angle
     */
    void onColorPickerPositionChanged(float x, float y, double angle);
}
