/*
 * Flattens the given units into one row per lesson for a sticky-header list, and keeps a parallel
 * list that maps each row to the index of its unit. Both the header id and the header text for a
 * row come from that index, so consecutive lessons of one unit share one header. Tapping a row
 * opens BookDetailActivity with the lesson passed as the "ClassItem" extra.
 */
package com.dalvira.zhdd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.activity.BookDetailActivity;
import com.dalvira.zhdd.model.ClassItem;
import com.dalvira.zhdd.model.MuLuItem;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 多级目录：单元名为吸顶的标题，下面一行一课；点一课打开课本页
 */
public class RecentBookAdapter extends ItemListAdapter<ClassItem> implements StickyListHeadersAdapter {
	/**
	 * Kept parallel to mList: entry i is the index in mUnits of the unit that row i belongs to.
	 */
	private final ArrayList<Integer> mUnitOfRow = new ArrayList<>();
	private final ArrayList<MuLuItem> mUnits;

	public RecentBookAdapter(Context context, ArrayList<MuLuItem> units) {
		super(context, new ArrayList<ClassItem>(), R.layout.subcategory_item);
		mUnits = units;
		// Units are walked in order, so the rows of one unit stay together. For example, units
		// with 2 and 3 lessons give the unit indexes 0,0,1,1,1. A unit with no lessons adds no
		// row, so its header never appears.
		for (int i = 0; i < units.size(); i++) {
			for (ClassItem item : units.get(i).classes) {
				mList.add(item);
				mUnitOfRow.add(i);
			}
		}
	}

	@Override
	protected void bind(View view, final ClassItem item) {
		((TextView) view.findViewById(R.id.tv_item_name)).setText(item.title);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, BookDetailActivity.class).putExtra("ClassItem", item));
			}
		});
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mulu_header, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_header)).setText(mUnits.get(mUnitOfRow.get(position)).title);
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The unit index is the header id, so every row of a unit groups under the same header.
		return mUnitOfRow.get(position);
	}
}
