package com.dalvira.zhdd.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.model.SubSubCategoryItem;

import java.util.ArrayList;

/**
 * 学习分类的内容列表，一行一项的名称
 */
public class SubCategoryListAdapter extends BaseAdapter {
	private final Activity mContext;
	private ArrayList<SubSubCategoryItem> mList;

	public SubCategoryListAdapter(Activity context, ArrayList<SubSubCategoryItem> list) {
		mContext = context;
		mList = list;
	}

	public void setmList(ArrayList<SubSubCategoryItem> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.subcategory_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_item_name)).setText(mList.get(position).name);
		return convertView;
	}
}
