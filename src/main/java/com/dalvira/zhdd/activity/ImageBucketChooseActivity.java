/*
 * Queries the media store for all images, newest first, and groups them by folder name in
 * first-seen order, so folders are ordered by their newest image. The list shows each folder with
 * its count and its newest image as the cover. Tapping a folder passes its images and name, plus
 * the forwarded can_add_image_size (default 9) and FromAddHabitClockActivity extras, to
 * ImageChooseActivity.
 */
package com.dalvira.zhdd.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.adapter.ItemListAdapter;
import com.dalvira.zhdd.model.ImageItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 选择相册：本机媒体库中的图片按所在文件夹分组，选中一个相册后进入 ImageChooseActivity
 */
public class ImageBucketChooseActivity extends BaseActivity {

	/**
	 * Keys are folder names; mBucketNames holds the same keys by position for the adapter.
	 */
	private final LinkedHashMap<String, ArrayList<ImageItem>> mBuckets = new LinkedHashMap<String, ArrayList<ImageItem>>();
	private final List<String> mBucketNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_bucket_choose);
		setTitle("相册");
		loadBuckets();

		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setEmptyView(findViewById(R.id.empty_text));
		listView.setAdapter(new BucketAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = mBucketNames.get(position);
				Intent intent = new Intent(ImageBucketChooseActivity.this, ImageChooseActivity.class);
				intent.putExtra("image_list", mBuckets.get(name));
				intent.putExtra("buck_name", name);
				intent.putExtra("can_add_image_size", getIntent().getIntExtra("can_add_image_size", 9));
				intent.putExtra("FromAddHabitClockActivity",
						getIntent().getBooleanExtra("FromAddHabitClockActivity", false));
				startActivity(intent);
			}
		});
	}

	private void loadBuckets() {
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// A null cursor leaves both collections empty, so the empty view is shown.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.sourcePath = cursor.getString(1);
				String name = cursor.getString(2);
				// Rows arrive newest first, so the first image added to each folder is its newest.
				if (!mBuckets.containsKey(name)) {
					mBuckets.put(name, new ArrayList<ImageItem>());
					mBucketNames.add(name);
				}
				mBuckets.get(name).add(item);
			}
		} finally {
			// Closed in finally, even if reading a row throws.
			cursor.close();
		}
	}

	private class BucketAdapter extends ItemListAdapter<String> {
		BucketAdapter() {
			super(ImageBucketChooseActivity.this, mBucketNames, R.layout.item_image_bucket);
		}

		@Override
		protected void bind(View view, String name) {
			List<ImageItem> images = mBuckets.get(name);
			((TextView) view.findViewById(R.id.name)).setText(name);
			((TextView) view.findViewById(R.id.count)).setText(images.size() + "张");
			// Each folder holds at least one image, because a folder is created only when an image
			// is added to it, so get(0) has an entry.
			Picasso.with(ImageBucketChooseActivity.this).load(new File(images.get(0).sourcePath)).resize(200, 200)
					.centerCrop().into((ImageView) view.findViewById(R.id.image));
		}
	}
}
