/*
 * Shows an album's images as 200×200 center-cropped thumbnails and marks selected ones with a tick
 * while editing is enabled.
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
 * 一个相册中的图片，选中的带勾
 */
public class ImageGridAdapter extends ItemListAdapter<ImageItem> {
	private boolean mEditable = true;

	public ImageGridAdapter(Context context, List<ImageItem> dataList) {
		super(context, dataList, R.layout.item_image_grid);
	}

	public void setEditable(boolean editable) {
		mEditable = editable;
	}

	@Override
	protected void bind(View view, ImageItem item) {
		ImageView image = (ImageView) view.findViewById(R.id.image);
		Picasso.with(mContext).load(new File(item.sourcePath)).resize(200, 200).centerCrop().into(image);
		// The tick is hidden whenever editing is off, even for selected images. GONE is set
		// explicitly so recycled cells do not keep an old tick.
		view.findViewById(R.id.selected_tag).setVisibility(mEditable && item.isSelected ? View.VISIBLE : View.GONE);
	}
}
