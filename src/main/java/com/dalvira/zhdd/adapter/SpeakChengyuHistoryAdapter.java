/*
 * Lists chengyu history entries, spreading the first four characters of each item's content over
 * four TextViews. Each position's row is inflated once and cached in mSArray, while convertView is
 * ignored; notifyDataSetChanged empties that cache. Rows posted by Turing use one layout. All
 * others use another layout that also gets the baby avatar, whose URI is read from shared
 * preferences once in the constructor.
 */
package com.dalvira.zhdd.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.enums.PosterType;
import com.dalvira.zhdd.model.SpeakChengyuItem;
import com.dalvira.zhdd.util.CircleTransform;
import com.dalvira.zhdd.util.Tools;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SpeakChengyuHistoryAdapter extends BaseAdapter {

	private final List<SpeakChengyuItem> wordList;
	private final LayoutInflater mInflater;
	private final SparseArray<View> mSArray;
	private final Activity mContext;
	/**
	 * Read once when the adapter is made, so a picture stored later only shows in a new adapter.
	 */
	private final Uri BabyUri;

	public SpeakChengyuHistoryAdapter(Activity context, List<SpeakChengyuItem> wordList) {
		this.mContext = context;
		this.wordList = wordList;
		mInflater = LayoutInflater.from(mContext);
		mSArray = new SparseArray<View>();
		SharedPreferences sp = mContext.getSharedPreferences("com.dalvira.zhdd.user", Context.MODE_PRIVATE);
		// When the key is missing, the Uri is parsed from an empty string, and getView checks it
		// with Tools.isNotEmpty before loading anything.
		BabyUri = Uri.parse(sp.getString("baby_image", ""));
	}

	public void updateData() {
	}

	@Override
	public int getCount() {
		return wordList.size();
	}

	@Override
	public Object getItem(int position) {
		return wordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		// A changed list may hold another kind of item at a position, so its rows are built anew.
		mSArray.clear();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The layout is picked by posterType only when a position's row is first built. Later
		// calls return that cached row until notifyDataSetChanged.
		View v = mSArray.get(position);
		final SpeakChengyuItem wi = wordList.get(position);
		ViewHolder holder = new ViewHolder();
		if (v == null) {

			if (wi.posterType.equals(PosterType.Turing)) {
				v = mInflater.inflate(R.layout.zhdd_history_list_item, null);
			} else {
				v = mInflater.inflate(R.layout.me_history_list_item, null);
			}
			holder.avatarImg = (ImageView) v.findViewById(R.id.avatar_img);
			holder.tv11 = (TextView) v.findViewById(R.id.tv11);
			holder.tv22 = (TextView) v.findViewById(R.id.tv22);
			holder.tv33 = (TextView) v.findViewById(R.id.tv33);
			holder.tv44 = (TextView) v.findViewById(R.id.tv44);
			v.setTag(holder);
			// Cached by position, so the same View object is returned for that position until
			// notifyDataSetChanged clears the array.
			mSArray.put(position, v);
		} else {
			holder = (ViewHolder) v.getTag();
		}
	    
		if (wi != null) {
			// content must hold at least four chars or substring throws
			// StringIndexOutOfBoundsException; for 一石二鸟 the four views get 一, 石, 二 and 鸟.
			holder.tv11.setText(wi.ChengyuItem.content.substring(0,1));
			holder.tv22.setText(wi.ChengyuItem.content.substring(1,2));
			holder.tv33.setText(wi.ChengyuItem.content.substring(2,3));
			holder.tv44.setText(wi.ChengyuItem.content.substring(3,4));
			
			// Turing rows get no avatar load. Non-Turing rows load the baby picture through
			// CircleTransform, with default_discussion_avatar shown while loading and on error.
			if (!wi.posterType.equals(PosterType.Turing)) {
				if (Tools.isNotEmpty(BabyUri)) {
					Picasso.with(mContext).load(BabyUri).placeholder(mContext.getResources().getDrawable(R.drawable.default_discussion_avatar))
							.error(mContext.getResources().getDrawable(R.drawable.default_discussion_avatar)).transform(new CircleTransform())
							.into(holder.avatarImg);
				}
			}
		}
		return v;
	}

	private class ViewHolder {
		ImageView avatarImg;
		TextView tv11;
		TextView tv22;
		TextView tv33;
		TextView tv44;
	}
}
