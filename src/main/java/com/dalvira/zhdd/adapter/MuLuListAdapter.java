/*
 * Lists first-level catalog entries, one row per lesson, each titled by its entry's first class.
 */
package com.dalvira.zhdd.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.model.MuLuItem;

import java.util.ArrayList;

/**
 * 一级目录：一行一课
 */
public class MuLuListAdapter extends ItemListAdapter<MuLuItem> {

	public MuLuListAdapter(Context context, ArrayList<MuLuItem> list) {
		super(context, list, R.layout.subcategory_item);
	}

	/**
	 * Each item needs at least one class, because the title comes from classes.get(0).
	 */
	@Override
	protected void bind(View view, MuLuItem item) {
		((TextView) view.findViewById(R.id.tv_item_name)).setText(item.classes.get(0).title);
	}
}
