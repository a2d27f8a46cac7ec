/*
 * Shows the images waiting to be published, plus a trailing "+" cell while there are fewer than
 * MAX_IMAGES.
 */
package com.dalvira.zhdd.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.model.ImageItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * 待发布的图片，末尾多一格"+"用于继续添加（最多 9 张）
 */
public class ImagePublishAdapter extends ItemListAdapter<ImageItem> {
	private static final int MAX_IMAGES = 9;

	public ImagePublishAdapter(Context context, List<ImageItem> dataList) {
		super(context, dataList, R.layout.item_publish_grid);
	}

	public void updateData(List<ImageItem> dataList) {
		// Points the adapter at the given list rather than copying it, then redraws.
		mList = dataList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// For example, 3 images give 4 cells, 8 give 9, and 9 give 9 with no "+".
		return mList.size() < MAX_IMAGES ? mList.size() + 1 : mList.size();
	}

	/** 末尾的"+"格没有图片 */
	@Override
	public ImageItem getItem(int position) {
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	protected void bind(View view, ImageItem item) {
		ImageView image = (ImageView) view.findViewById(R.id.item_grid_image);
		if (item != null) {
			Picasso.with(mContext).load(new File(item.sourcePath)).resize(200, 200).centerCrop().into(image);
		} else {
			// Cancels any pending load on a recycled cell, so a late-arriving photo cannot replace
			// the "+" icon.
			Picasso.with(mContext).cancelRequest(image);
			image.setImageResource(R.drawable.icon_addpic);
		}
	}
}
