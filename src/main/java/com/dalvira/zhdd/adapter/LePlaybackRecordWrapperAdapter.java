/*
 * Lists one day's playback records as cells with a cover and a title, using horizontallist_item.
 */
package com.dalvira.zhdd.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.activity.BaseActivity;
import com.dalvira.zhdd.model.LePlaybackRecord;
import com.dalvira.zhdd.util.Tools;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 一天的播放记录，每格是封面和标题
 */
public class LePlaybackRecordWrapperAdapter extends ItemListAdapter<LePlaybackRecord> {

	public LePlaybackRecordWrapperAdapter(BaseActivity context, List<LePlaybackRecord> list, String dateTag) {
		super(context, list, R.layout.horizontallist_item);
	}

	@Override
	protected void bind(View view, LePlaybackRecord item) {
		((TextView) view.findViewById(R.id.tittle)).setText(item.title);
		// Records with an empty cover skip loading. The others show default_cover until the image
		// arrives.
		if (Tools.isNotEmpty(item.cover)) {
			Picasso.with(mContext).load(item.cover).fit().centerCrop()
					.placeholder(R.drawable.default_cover).into((ImageView) view.findViewById(R.id.img));
		}
	}
}
