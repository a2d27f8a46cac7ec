/*
 * Holds what one menu button needs: a background drawable, a width and an icon resource id.
 */
package com.dalvira.zhdd.view.swipemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单的一项：背景、宽度和图标
 */
public class SwipeMenuItem {
	private final Context mContext;
	private Drawable mBackground;
	/**
	 * Used as the button's pixel width and also counts toward how far the row content is shifted.
	 */
	private int mWidth;
	/**
	 * Passed to setImageResource; it stays 0 until setIcon is called.
	 */
	private int mIcon;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	public void setBackground(Drawable background) {
		mBackground = background;
	}

	public Drawable getBackground() {
		return mBackground;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setIcon(int icon) {
		mIcon = icon;
	}

	public int getIcon() {
		return mIcon;
	}

	public Context getContext() {
		return mContext;
	}
}
