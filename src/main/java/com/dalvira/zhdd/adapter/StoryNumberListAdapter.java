/*
 * Binds one album episode per row: its sort number, title and formatted length. The title gets the
 * link color when the row's position equals the highlighted or the rotate-selected position.
 * Setting either position redraws the whole list. The add-to-list, download and more buttons
 * forward to the OnMenuClickListener and do nothing while no listener is set.
 */
package com.dalvira.zhdd.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.model.AlbumItem;
import com.dalvira.zhdd.util.Tools;

import java.util.ArrayList;

/**
 * 专辑的分集列表：第几集、标题、时长，以及加入列表、下载、收藏和更多
 */
public class StoryNumberListAdapter extends ItemListAdapter<AlbumItem> {

	/**
	 * Row-action callbacks that receive the episode id, title texts, formatted length and sort
	 * number as strings; OnClickMore gets the position, the item and the tapped view.
	 */
	public interface OnMenuClickListener {
		void OnClickAddToList(int id, String name, String album_name, String subtitle, String reslen, String order);

		void OnClickStoryList(int id, String name, String subtitle, String reslen, String order);

		void OnClickDownload(int id, String name, String subtitle, String reslen, String order);

		void OnClickFavorite(int id, String name, String subtitle, String reslen, String order);

		void OnClickTalk(int id, String name, String subtitle, String reslen, String order);

		void OnClickMore(int pos, AlbumItem ai, View loveStateImg);
	}

	private OnMenuClickListener mListener;
	/**
	 * Starts at -1, a value that indexOf returns only for an item it cannot find.
	 */
	private int mHighLightPosition = -1;
	private int mSelectedRotatePosition = -1;

	public StoryNumberListAdapter(ArrayList<AlbumItem> list, Context context) {
		super(context, list, R.layout.story_number_item);
	}

	public void setOnMenuClickListener(OnMenuClickListener listener) {
		mListener = listener;
	}

	/** 正在播放的一集 */
	public void setHighLightPosition(int position) {
		mHighLightPosition = position;
		notifyDataSetChanged();
	}

	/** 正在推送的一集，-1 为没有 */
	public void setSelectedRotatePosition(int position) {
		mSelectedRotatePosition = position;
		notifyDataSetChanged();
	}

	@Override
	protected void bind(final View view, final AlbumItem item) {
		// The position comes from indexOf, so it is the first entry equal to the item. It is
		// compared with both marked positions and passed on to OnClickMore.
		final int position = mList.indexOf(item);
		final String order = String.valueOf(item.sort);
		// The length text is built from item.length in seconds and shown in the row. The same
		// string goes to the add and download callbacks.
		final String reslen = Tools.secToTime(item.length);
		((TextView) view.findViewById(R.id.tv_story_number)).setText(order);
		TextView title = (TextView) view.findViewById(R.id.tv_story_title);
		title.setText(item.title);
		// Each bind sets the color either way, so a recycled row loses an earlier highlight.
		title.setTextColor(position == mHighLightPosition || position == mSelectedRotatePosition
				? mContext.getResources().getColor(R.color.link_text) : Color.DKGRAY);
		((TextView) view.findViewById(R.id.tv_story_length)).setText(reslen);
		view.findViewById(R.id.btn_add_list).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// The title is passed both as the name and as the subtitle.
					mListener.OnClickAddToList(item.id, item.title, item.album_name, item.title, reslen, order);
				}
			}
		});
		view.findViewById(R.id.btn_download).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.OnClickDownload(item.id, item.title, item.title, reslen, order);
				}
			}
		});
		view.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					// The tapped button view is passed as the third argument.
					mListener.OnClickMore(position, item, v);
				}
			}
		});
	}
}
