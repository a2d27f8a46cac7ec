/*
 * Lists wallpaper options by name and reports the id of a tapped option to the
 * PhotoSourceDelegate. The delegate can be set or replaced at any time, because each click reads
 * it when it happens.
 */
package com.dalvira.zhdd.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.intface.PhotoSourceDelegate;
import com.dalvira.zhdd.model.AlbumCollectionItem;

import java.util.ArrayList;

/**
 * 聊天背景的选项：每格一个名称，点一格把它的 id 交给 PhotoSourceDelegate
 */
public class ChatWallPaperAapter extends ItemListAdapter<AlbumCollectionItem> {
	private PhotoSourceDelegate mDelegate;

	public ChatWallPaperAapter(Context context, ArrayList<AlbumCollectionItem> list) {
		super(context, list, R.layout.wallpaper_item);
	}

	public void setPhotoSourceDelegate(PhotoSourceDelegate delegate) {
		mDelegate = delegate;
	}

	@Override
	protected void bind(View view, final AlbumCollectionItem item) {
		((TextView) view.findViewById(R.id.tv_wallpaper)).setText(item.getName());
		// Rebinding replaces the listener on a recycled row, so each click reports the item
		// currently shown. With no delegate set, the tap does nothing.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDelegate != null) {
					mDelegate.onPhotoSource(item.id);
				}
			}
		});
	}
}
