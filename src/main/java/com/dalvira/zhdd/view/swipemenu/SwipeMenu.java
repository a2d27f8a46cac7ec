/*
 * Ordered list of the items in one row's swipe menu; buttons are laid out in the order items are
 * added.
 */
package com.dalvira.zhdd.view.swipemenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单
 */
public class SwipeMenu {
	private final List<SwipeMenuItem> mItems = new ArrayList<>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		// Returns the live list, so changes to it change the menu.
		return mItems;
	}
}
