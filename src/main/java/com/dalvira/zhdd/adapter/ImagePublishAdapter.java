package com.dalvira.zhdd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.model.ImageItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * 待发布的图片，末尾多一格"+"用于继续添加（最多 9 张）
 */
public class ImagePublishAdapter extends BaseAdapter {
	private static final int MAX_IMAGES = 9;
	private final Context mContext;
	private List<ImageItem> mDataList;

	public ImagePublishAdapter(Context context, List<ImageItem> dataList) {
		mContext = context;
		mDataList = dataList;
	}

	public void updateData(List<ImageItem> dataList) {
		mDataList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDataList.size() < MAX_IMAGES ? mDataList.size() + 1 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return position < mDataList.size() ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_publish_grid, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grid_image);
		if (position < mDataList.size()) {
			Picasso.with(mContext).load(new File(mDataList.get(position).sourcePath)).resize(200, 200).centerCrop()
					.into(image);
		} else {
			Picasso.with(mContext).cancelRequest(image);
			image.setImageResource(R.drawable.icon_addpic);
		}
		return convertView;
	}
}
