/*
 * Shows one image per row, loading each URL through Universal Image Loader with the application's
 * shared display options.
 */
package com.dalvira.zhdd.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 一行一张图片，按地址加载
 */
public class ListViewAdapter extends ItemListAdapter<String> {

	public ListViewAdapter(Activity context, ArrayList<String> data) {
		super(context, data, R.layout.image_item);
	}

	public void setData(ArrayList<String> data) {
		// Only swaps the backing list; the rows redraw once notifyDataSetChanged is called.
		mList = data;
	}

	@Override
	protected void bind(View view, String url) {
		ImageLoader.getInstance().displayImage(url, (ImageView) view.findViewById(R.id.img_item),
				LeXiaoXiaoBanApp.getInstance().getDisplayImageOptions());
	}
}
