/*
 * Called each time an open row is built, so that the menu items for that row's position can be
 * added.
 */
package com.dalvira.zhdd.view.swipemenu;

/**
 * 为一行建菜单
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu, int position);
}
