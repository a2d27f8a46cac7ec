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
 * 一个相册中的图片，选中的带勾
 */
public class ImageGridAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<ImageItem> mDataList;
	private boolean mEditable = true;

	public ImageGridAdapter(Context context, List<ImageItem> dataList) {
		mContext = context;
		mDataList = dataList;
	}

	public void setEditable(boolean editable) {
		mEditable = editable;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public ImageItem getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_image_grid, parent, false);
		}
		ImageItem item = mDataList.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		Picasso.with(mContext).load(new File(item.sourcePath)).resize(200, 200).centerCrop().into(image);
		convertView.findViewById(R.id.selected_tag)
				.setVisibility(mEditable && item.isSelected ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
