/*
 * Lists online textbooks with a cover, a name and an edition, showing default_cover while a cover
 * loads or when it fails.
 */
package com.dalvira.zhdd.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.model.BookItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 在线课本列表：封面、书名和版本
 */
public class OnlineBookListAdapter extends ItemListAdapter<BookItem> {

	public OnlineBookListAdapter(Activity context, ArrayList<BookItem> list) {
		super(context, list, R.layout.book_item);
	}

	public void updateData(ArrayList<BookItem> list) {
		// Only replaces the list; notifyDataSetChanged is needed afterward to redraw.
		mList = list;
	}

	@Override
	protected void bind(View view, BookItem item) {
		((TextView) view.findViewById(R.id.tv_book_name)).setText(item.name);
		((TextView) view.findViewById(R.id.tv_book_bak)).setText(item.bak);
		Picasso.with(mContext).load(item.image).placeholder(R.drawable.default_cover)
				.error(R.drawable.default_cover).into((ImageView) view.findViewById(R.id.img_book_cover));
	}
}
