/*
 * Holds two image views and a position for one list row.
 */
package com.dalvira.zhdd.task;

import android.widget.ImageView;

public class BaseViewHolder 
{

	public ImageView Thumbnail;
	public ImageView Thumbnail2;

    public int Position;

}
