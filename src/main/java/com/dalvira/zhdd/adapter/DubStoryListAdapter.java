/*
 * Binds a list of story collections to list rows, each showing the collection's name above a
 * horizontally scrolling strip of story cards. Row views are reused through a ViewHolder stored as
 * the row's tag. A scroll listener, attached once when a row is first inflated, reports the
 * strip's scroll position to its indicator. Tapping a card copies its DubItem into a
 * LeHotRecomStory, then into a CarlaClassicVo, and starts RecordActivity with that object in a
 * Bundle under the key "carlaclassic".
 */
package com.dalvira.zhdd.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnScrollChangedListener;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.activity.RecordActivity;
import com.dalvira.zhdd.model.CarlaClassicVo;
import com.dalvira.zhdd.model.DubItem;
import com.dalvira.zhdd.model.LeHotRecomStory;
import com.dalvira.zhdd.model.StoryCollectionItem;
import com.dalvira.zhdd.util.DateUtils;
import com.dalvira.zhdd.util.Tools;
import com.dalvira.zhdd.view.HorizontalIndicator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DubStoryListAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	private final Context mContext;
	/**
	 * The constructor stores the caller's list itself, not a copy, so later changes to it show up
	 * in the rows once the list view redraws.
	 */
	private final ArrayList<StoryCollectionItem> mCatelogList;

	/**
	 * 构造方法
	 */
	public DubStoryListAdapter(Context context,
			ArrayList<StoryCollectionItem> catelogNameList) {
		this.mContext = context;
		this.mCatelogList = catelogNameList;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list is reported as zero rows, so getView is not asked for any position.
		if (null != mCatelogList) {
			return mCatelogList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (null != mCatelogList) {
			return mCatelogList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id, so an id follows the position, not the collection,
		// when the list changes.
		return position;
	}

	/**
	 * Copies every DubItem field one by one, including screenshot, play_count and age_interval,
	 * which the later CarlaClassicVo conversion does not carry over.
	 */
	private LeHotRecomStory convert2Lhr(DubItem di) {
		LeHotRecomStory lhr = new LeHotRecomStory();
		lhr.tags = di.tags;
		lhr.enabled = di.enabled;
		lhr.sort = di.sort;
		lhr.screenshot = di.screenshot;
		lhr.play_count = di.play_count;
		lhr.catalog = di.catalog;
		lhr.age_interval = di.age_interval;
		lhr.deleted_at = di.deleted_at;
		lhr.category_id = di.category_id;
		lhr.url = di.url;
		lhr.corner_icon = di.corner_icon;
		lhr.id = di.id;
		lhr.author = di.author;
		lhr.followers = di.followers;
		lhr.cover = di.cover;
		lhr.updated_at = di.updated_at;
		lhr.name = di.name;
		lhr.length = di.length;
		lhr.created_at = di.created_at;
		lhr.lines = di.lines;
		
		return lhr;
	}
	
	/**
	 * 将 LeHotRecomStory 对象转为 CarlaClassicVo 对象
	 */
	private CarlaClassicVo convert2CarlaClassicVo(LeHotRecomStory recommendStroy) {
		// A null story gives a null result, which would then be put into the Bundle as a null
		// extra.
		if (recommendStroy == null) {
			return null;
		}
		CarlaClassicVo ccv = new CarlaClassicVo();
		ccv.id = recommendStroy.id;
		ccv.category_id = recommendStroy.category_id;
		ccv.catalog = recommendStroy.catalog;
		ccv.name = recommendStroy.name;
		ccv.cover = recommendStroy.cover;
		ccv.url = recommendStroy.url;
		ccv.enabled = recommendStroy.enabled;
		ccv.sort = recommendStroy.sort;
		ccv.length = recommendStroy.length;
		// The age range is always set to zero here rather than taken from the story's
		// age_interval.
		ccv.agefrom = 0;
		ccv.ageto = 0;
		ccv.lines = recommendStroy.lines;
		ccv.created_at = recommendStroy.created_at;
		ccv.updated_at = recommendStroy.updated_at;
		ccv.deleted_at = recommendStroy.deleted_at;
		ccv.followers = recommendStroy.followers;
		ccv.corner_icon = recommendStroy.corner_icon;
		ccv.author = recommendStroy.author;
		ccv.tags = recommendStroy.tags;
		return ccv;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// Unlike getCount and getItem, this reads the list without a null check, so a position
		// must lie within the list's size.
		final StoryCollectionItem sci = mCatelogList.get(position);
		
		if (null == convertView) {
			holder = new ViewHolder();
			
			convertView = mInflater.inflate(R.layout.cartoonlist_item, null);
			holder.mIconImg = (ImageView) convertView.findViewById(R.id.icon_img);
			holder.mTitleTv = (TextView) convertView.findViewById(R.id.catelog_title_tv);
			holder.mMoreImg = (ImageView) convertView.findViewById(R.id.more_img);
			
			holder.mHRootLayout = (LinearLayout) convertView.findViewById(R.id.h_layout);
			// The scroll view and its indicator are set up only when the row is first inflated; the
			// story strip inside is rebuilt on every bind below.
			final HorizontalScrollView hsv = (HorizontalScrollView) convertView.findViewById(R.id.h_scrollview);
			holder.mHScrollView = hsv;
			final HorizontalIndicator hi = (HorizontalIndicator) convertView.findViewById(R.id.h_indicator);
			holder.mHIndicator = hi;
			
			// The listener goes on the scroll view's ViewTreeObserver, so it fires for any scroll
			// change in the window's view tree, not only for this strip.
			final ViewTreeObserver vto = hsv.getViewTreeObserver();
			
			vto.addOnScrollChangedListener(new OnScrollChangedListener() {
				
				@Override
				public void onScrollChanged() {
					int deltaX = hsv.getScrollX();
					DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
					// The scroll range is the strip's measured width minus the screen width, plus
					// 5; for example, a 1200 px strip on a 720 px screen gives 1200 - 720 + 5 =
					// 485.
					int maxX = hsv.getChildAt(0).getMeasuredWidth() - metrics.widthPixels + 5;
					
					hi.onScrollChanged(deltaX, maxX);
				}
			});
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A recycled row shows this collection's stories, not the ones it was built with.
		holder.mHRootLayout.removeAllViews();
		// A collection with no stories leaves the strip empty after the clear above.
		if (Tools.isNotEmpty(sci.getStory_collection())) {
			ArrayList<DubItem> aciList = sci.getStory_collection();
			for (int i = 0, size = aciList.size(); i < size; i++) {
				// Declared final so that this card's click listener captures its own item.
				final DubItem di = aciList.get(i);
				
				View hChild = mInflater.inflate(R.layout.horizontallist_item, null);
				
				ImageView coverImg = (ImageView) hChild.findViewById(R.id.img);
				// Each card gets its own listener, and the two conversions run only when the cover
				// is tapped, not while binding.
				OnClickListener itemListener = new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LeHotRecomStory lhr = convert2Lhr(di);
						Intent recode = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("carlaclassic",
								convert2CarlaClassicVo(lhr));
						recode.putExtras(bundle);
						recode.setClass(mContext,
								RecordActivity.class);
						mContext.startActivity(recode);
					}
				};
				
				coverImg.setOnClickListener(itemListener);
				
				TextView titleTv = (TextView) hChild.findViewById(R.id.tittle);
				titleTv.setText(di.name);
				
				TextView timeLengthTv = (TextView) hChild.findViewById(R.id.time_length_tv);
				// The story length is formatted by DateUtils.getTime before display.
				timeLengthTv.setText(DateUtils.getTime(di.length));
				
				// When the cover URL is empty, Picasso is skipped and the freshly inflated card
				// keeps its layout's own image. Picasso shows default_cover both while the image
				// loads and if the load fails.
				if (Tools.isNotEmpty(di.cover)) {
					Picasso.with(mContext).load(di.cover).fit().centerCrop()
						.placeholder(mContext.getResources().getDrawable(R.drawable.default_cover))
						.error(mContext.getResources().getDrawable(R.drawable.default_cover))
						.into(coverImg);
				}

				// Each card gets 5 dp of margin on its left and its right, converted to pixels for
				// the current screen.
				LinearLayout.LayoutParams params_image = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params_image.setMargins(Tools.getPixelByDip(mContext, 5), 0, Tools.getPixelByDip(mContext, 5), 0);
				hChild.setLayoutParams(params_image);
				holder.mHRootLayout.addView(hChild);
			}
		}
		
		
		// The icon is hidden on every bind, whatever the collection.
		holder.mIconImg.setVisibility(View.GONE);
		
		holder.mTitleTv.setText(sci.getName());
		
		holder.mMoreImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

		return convertView;
	}

	/**
	 * Holds the views looked up once at inflation, so a recycled row skips findViewById on later
	 * binds.
	 */
	private class ViewHolder {
		public ImageView mIconImg;
		public TextView mTitleTv;
		public ImageView mMoreImg;
		
		public LinearLayout mHRootLayout;
		public HorizontalScrollView mHScrollView;
		public HorizontalIndicator mHIndicator;
	}
}
