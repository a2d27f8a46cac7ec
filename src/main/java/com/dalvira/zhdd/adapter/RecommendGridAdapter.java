/*
 * Fills a recommendation grid from AlbumItem entries, each cell showing a cover and a title. Cell
 * views are cached per position in saArray, so each position is inflated once and rebound on later
 * calls. A tap on the cover is forwarded to an OnRecommendItemClickListener set from outside.
 * Covers load through Picasso, and a failed load is retried through the app's own ImageLoader,
 * which is created on the first failure.
 */
package com.dalvira.zhdd.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.intface.OnRecommendItemClickListener;
import com.dalvira.zhdd.model.AlbumItem;
import com.dalvira.zhdd.util.CommonUtil;
import com.dalvira.zhdd.util.ImageLoader;
import com.dalvira.zhdd.util.Tools;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecommendGridAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<AlbumItem> mList;
	/**
	 * Keeps one cell view per position for the adapter's lifetime, in place of convertView
	 * recycling.
	 */
	private final SparseArray<View> saArray = new SparseArray<View>();
	private ImageLoader mImageLoader;
	private OnRecommendItemClickListener mOnRecommendItemClickListener;
	
	public RecommendGridAdapter(Context mContext,List<AlbumItem> entries) {
		this.mContext = mContext;
		this.mList = entries;
	}
	
	@Override
	public int getCount() {
		if (mList == null) {
			return 0;
		}
		return mList.size();
	}

	public void setOnRecommendItemClickListener(
			OnRecommendItemClickListener listener) {
		this.mOnRecommendItemClickListener = listener;
	}

	@Override
	public Object getItem(int position) {
		if (mList == null) {
			return null;
		}
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint({ "NewApi", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The recycled convertView from the grid is discarded, so each position always gets its
		// own cached cell.
		convertView = saArray.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.horizontallist_item_2, null, false);
			holder.storyimg = (ImageView) convertView.findViewById(R.id.img);
			holder.storytittle = (TextView) convertView.findViewById(R.id.tittle);
			
			convertView.setTag(holder);
			saArray.put(position, convertView);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		if (mList != null) {
			final AlbumItem ai = mList.get(position);
			holder.storyimg.setOnTouchListener(CommonUtil.VIEW_TOUCH_DARK);
			// The listener is replaced on every bind and captures the current AlbumItem. Taps are
			// dropped while no OnRecommendItemClickListener is set.
			holder.storyimg.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					if (mOnRecommendItemClickListener != null) {
						mOnRecommendItemClickListener.onRecommendItemClick(ai);
					}
				}
			});
			holder.storytittle.setText(ai.title);
			final ImageView storyImg = holder.storyimg;

			// With an empty cover URL nothing is loaded, and the view keeps whatever image it
			// already shows.
			if (Tools.isNotEmpty(ai.album_cover))
			{	
				// fit() waits until the view is measured and sizes the image to it, and
				// centerCrop() fills the bounds. default_cover shows while loading and on error.
				Picasso.with(mContext)
				.load(ai.album_cover)
				.fit()
				.centerCrop()
				.placeholder(mContext.getResources().getDrawable(R.drawable.default_cover))
				.error(mContext.getResources().getDrawable(R.drawable.default_cover))
				.into(storyImg, new Callback() {
					
					@Override
					public void onSuccess() {
						
					}
					
					@Override
					public void onError() {
						// The fallback loader is built on the first failure and reused by every
						// later one.
						if (mImageLoader == null) {
							mImageLoader = new ImageLoader(mContext);
						}
						// Picasso has already shown default_cover here; the second loader retries
						// the same URL into the same view.
						mImageLoader.DisplayImage(ai.album_cover, storyImg, false);						
					}
				});
			}
		}

		return convertView;
	}
	
	private class ViewHolder {		
		ImageView storyimg;
		TextView storytittle;
	}
}
