/*
 * Base adapter over a List: getView inflates the row layout only when no view is recycled, then
 * hands the row and its item to the subclass's bind. Subclasses supply bind and may override
 * getCount or getItem, as ImagePublishAdapter does.
 */
package com.dalvira.zhdd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 一个列表的适配器：每行由 layout 填充，bind 填好一行
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {
	protected final Context mContext;
	protected List<T> mList;
	private final int mLayout;

	protected ItemListAdapter(Context context, List<T> list, int layout) {
		mContext = context;
		mList = list;
		mLayout = layout;
	}

	protected abstract void bind(View view, T item);

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused row keeps its old contents, so bind must set every field it uses.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mLayout, parent, false);
		}
		bind(convertView, getItem(position));
		return convertView;
	}
}
