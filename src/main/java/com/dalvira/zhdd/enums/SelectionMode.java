package com.dalvira.zhdd.enums;

/**
 * 功  能：选择模式枚举
 */


public enum SelectionMode {
	/**
	 * NONE is the normal state, with neither select-all nor invert applied.
	 */
	NONE,// 正常
	SELECT_ALL,// 全选
	DESELECT_ALL;//反选
}
