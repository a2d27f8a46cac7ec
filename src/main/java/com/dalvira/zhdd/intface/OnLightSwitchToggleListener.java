package com.dalvira.zhdd.intface;

/**
 * 切换开关接口
 */
public interface OnLightSwitchToggleListener {
    /**
     * Called when the on/off toogle button changed
     *
     * @param isOn is on
     */
    void OnLightSwitchToggle(boolean isOn);
}
