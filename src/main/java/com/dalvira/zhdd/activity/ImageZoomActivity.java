/*
 * Shows one pending image full-screen, taken from the serialized list and index passed in the
 * intent, with a delete button that removes that index from PublishActivity's static list and
 * closes the screen.
 */
package com.dalvira.zhdd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.model.ImageItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * 查看一张待发布的图片，可将其从待发布列表中删除
 */
public class ImageZoomActivity extends BaseActivity {

	private int mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_image_zoom);
		List<ImageItem> images = (List<ImageItem>) getIntent().getSerializableExtra("image_list");
		mPosition = getIntent().getIntExtra("current_img_position", 0);
		// The title counts from one: index 2 of a 5-image list gives "3/5".
		setTitle((mPosition + 1) + "/" + images.size());
		Picasso.with(this).load(new File(images.get(mPosition).sourcePath)).fit().centerInside()
				.into((ImageView) findViewById(R.id.image));
		findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// PublishActivity keeps its list in a static field and refreshes its grid on resume.
				if (mPosition < PublishActivity.mDataList.size()) {
					// The bound check skips removal when the index is past the end of the static
					// list, which need not be the list passed in; the screen closes either way.
					PublishActivity.mDataList.remove(mPosition);
				}
				finish();
			}
		});
	}
}
