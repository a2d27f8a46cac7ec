package com.dalvira.zhdd.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 一行一张图片，按地址加载
 */
public class ListViewAdapter extends BaseAdapter {
	private final Activity mContext;
	private ArrayList<String> mData;

	public ListViewAdapter(Activity context, ArrayList<String> data) {
		mContext = context;
		mData = data;
	}

	public void setData(ArrayList<String> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.image_item, parent, false);
		}
		ImageLoader.getInstance().displayImage(mData.get(position), (ImageView) convertView.findViewById(R.id.img_item),
				LeXiaoXiaoBanApp.getInstance().getDisplayImageOptions());
		return convertView;
	}
}
