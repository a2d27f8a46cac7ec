/*
 * Lists favorites by album name and episode line, with a checkbox on each row in edit mode.
 * Selection lives in each item's isChecked flag, which is set by the checkbox or by setSelectMode.
 * removeSelection drops the checked items from the list in place.
 */
package com.dalvira.zhdd.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.enums.SelectionMode;
import com.dalvira.zhdd.model.LeFavoriteItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 我的收藏列表：专辑名和哪一集；编辑时每行可选，可全选或全不选，可移除选中的
 */
public class MyLoveStoryAdapter extends ItemListAdapter<LeFavoriteItem> {
	private boolean mEditor;

	public MyLoveStoryAdapter(Activity context, ArrayList<LeFavoriteItem> list) {
		super(context, list, R.layout.mylove_item);
	}

	public void setEditor(boolean editor) {
		mEditor = editor;
		notifyDataSetChanged();
	}

	public void setSelectMode(SelectionMode mode) {
		for (LeFavoriteItem item : mList) {
			// Any mode other than SELECT_ALL clears every item.
			item.isChecked = mode == SelectionMode.SELECT_ALL;
		}
		notifyDataSetChanged();
	}

	public void remove(LeFavoriteItem item) {
		mList.remove(item);
		notifyDataSetChanged();
	}

	/** 去掉所有选中的 */
	public void removeSelection() {
		// Removing through the iterator avoids ConcurrentModificationException while walking the
		// list.
		Iterator<LeFavoriteItem> it = mList.iterator();
		while (it.hasNext()) {
			if (it.next().isChecked) {
				it.remove();
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Items without an episode show empty texts. An episode with sort 3 and title T reads as "第3集
	 * T".
	 */
	@Override
	protected void bind(View view, final LeFavoriteItem item) {
		((TextView) view.findViewById(R.id.tv_love_album)).setText(item.episode == null ? "" : item.episode.album_name);
		((TextView) view.findViewById(R.id.tv_love_title)).setText(item.episode == null ? ""
				: "第" + item.episode.sort + "集 " + item.episode.title);
		CheckBox check = (CheckBox) view.findViewById(R.id.cb_love);
		// The old listener is cleared before setChecked, so restoring a recycled row's state
		// cannot write into the item that row showed before.
		check.setOnCheckedChangeListener(null);
		check.setVisibility(mEditor ? View.VISIBLE : View.GONE);
		check.setChecked(item.isChecked);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				item.isChecked = isChecked;
			}
		});
	}
}
