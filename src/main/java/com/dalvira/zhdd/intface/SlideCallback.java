package com.dalvira.zhdd.intface;

/**
 * 翻页处理事件接口
 *
 */
public interface SlideCallback {
	/**
	 * 翻到index页的回调
	 * @param index 页码
	 */
	public void getCurrentPageIndex(int index);

	/**
	 * 获定页面接口 prev true上一页 false:下一页
	 */
	public void changeView(boolean prev, boolean isanim);
	
}
