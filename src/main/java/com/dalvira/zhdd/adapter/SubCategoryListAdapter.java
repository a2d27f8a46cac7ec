/*
 * Shows the name of each sub-sub-category item, one per row. setmList swaps the backing list
 * without notifying, so the view shows the new list only after a later notifyDataSetChanged.
 */
package com.dalvira.zhdd.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.model.SubSubCategoryItem;

import java.util.ArrayList;

/**
 * 学习分类的内容列表，一行一项的名称
 */
public class SubCategoryListAdapter extends ItemListAdapter<SubSubCategoryItem> {

	public SubCategoryListAdapter(Activity context, ArrayList<SubSubCategoryItem> list) {
		super(context, list, R.layout.subcategory_item);
	}

	public void setmList(ArrayList<SubSubCategoryItem> list) {
		mList = list;
	}

	@Override
	protected void bind(View view, SubSubCategoryItem item) {
		((TextView) view.findViewById(R.id.tv_item_name)).setText(item.name);
	}
}
