/*
 * Callback for a story checked at a position, reported with its name.
 */
package com.dalvira.zhdd.adapter;

public interface OnMyStoryCheckedListener
{
	void onMyStoryChecked(int position, String name);
}
