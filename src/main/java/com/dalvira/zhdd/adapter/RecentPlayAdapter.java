/*
 * Builds a sticky-header list of recent playback records, one row per LePlaybackRecordWrapper,
 * headed by its dateTag. Each row holds a horizontally scrolling single-row grid of the group's
 * records, sized from the screen width, with an indicator that follows the scroll. Row views are
 * cached per position in cvArray rather than recycled. Tapping a record opens a story detail or a
 * shared-story detail screen, depending on its catalog. Section indices and letters are computed
 * once in the constructor from the list as it is then.
 */
package com.dalvira.zhdd.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dalvira.zhdd.LeXiaoXiaoBanApp;
import com.dalvira.zhdd.R;
import com.dalvira.zhdd.activity.BaseActivity;
import com.dalvira.zhdd.activity.ShareStoryDetailInfoActivity;
import com.dalvira.zhdd.activity.StoryDetailActivity;
import com.dalvira.zhdd.model.LeMachine;
import com.dalvira.zhdd.model.LePlaybackRecordWrapper;
import com.dalvira.zhdd.model.LeUser;
import com.dalvira.zhdd.util.Tools;
import com.dalvira.zhdd.view.HorizontalIndicator;
import com.dalvira.zhdd.view.NoScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * ListView adapter with headers and sections.
 */
public class RecentPlayAdapter
extends BaseAdapter 
implements StickyListHeadersAdapter, SectionIndexer{

	/**
	 * Divisor of the screen width for each grid column, so about three and a half records show at
	 * once and the half-visible one hints at scrolling.
	 */
	private final float NUM=3.5f; 
	private final BaseActivity mContext;
	private final ArrayList<LePlaybackRecordWrapper> mList;
	private LayoutInflater mInflater;
	private DisplayMetrics dm;
	/**
	 * Column width in pixels: on a 1080-pixel-wide screen, 1080 / 3.5 = 308.57, later cast to 308.
	 */
	private final float LIEWIDTH; 
	private LinearLayout.LayoutParams params;
	private LeUser mLeUser;
	private LePlaybackRecordWrapperAdapter adapter;
	private LeMachine mLeMachine;
	private int[] mSectionIndices;
	private String[] mSectionLetters;
	private final DisplayImageOptions options;
	/**
	 * Holds one built row per position for the adapter's lifetime, so a row is inflated and its
	 * scroll listener added only once.
	 */
	private SparseArray<View> cvArray = new SparseArray<View>();
	public RecentPlayAdapter(BaseActivity context,ArrayList<LePlaybackRecordWrapper> list) {
		this.mContext = context;
		this.mList = list;
		mInflater = LayoutInflater.from(context);
		// Computed here, so records added to mList later have no section entries.
		mSectionIndices = getSectionIndices();
		mSectionLetters = getSectionLetters();
		this.mInflater = LayoutInflater.from(mContext);
		dm = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Set from the screen width at construction, so it does not follow later rotation or
		// resizing.
		LIEWIDTH = (float)dm.widthPixels / NUM;
		//baby机器
		mLeMachine = LeXiaoXiaoBanApp.getInstance().getBaby();
		// With no baby machine, fall back to the user's machine. mLeMachine stays null when there is
		// no user either.
		if (mLeMachine == null) {
			//普通机器
			mLeUser = LeXiaoXiaoBanApp.getInstance().getLeUser();
			if (mLeUser!= null) {
				mLeMachine = mLeUser.machine;
			}
		}
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.default_cover)
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(mContext)
		.writeDebugLogs() // Remove for release app
		.build();

		ImageLoader.getInstance().init(configuration);
	}
	/**
	 * Each position is its own section, so index i maps to position i. For 4 records the array is
	 * {0, 1, 2, 3}.
	 */
	private int[] getSectionIndices() {
		int[] sectionIndices = new int[mList.size()];
		for (int i=0;i<mList.size();i++) {
			sectionIndices[i] = i;

		}
		return sectionIndices;
	}
	/**
	 * Section labels are the group date tags, one per position.
	 */
	private String[] getSectionLetters() {
		String[] letters = new String[mList.size()];
		for (int i = 0; i < mList.size(); i++) {
			letters[i] = mList.get(i).dateTag;
		}
		return letters;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	private static class ViewHolder {

		public ImageButton pushbtn;
		public NoScrollGridView gridView;
		public HorizontalScrollView scrollview;
		private TextView titleText;
		private TextView view_more;
		public HorizontalIndicator mHIndicator;

	}
	/**
	 * The record is stored as the grid's tag so that onItemClick can read it back through
	 * parent.getTag().
	 */
	private void setListener(final ViewHolder holder, final LePlaybackRecordWrapper to) {
		holder.gridView.setTag(to);

	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		final LePlaybackRecordWrapper menuItemVo = mList.get(position);
		// The convertView passed in is ignored in favour of the cached row for this position, so a
		// row never shows another position's data.
		convertView = cvArray.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.recent_playbacklist_item, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.titleText);
			holder.gridView = (NoScrollGridView) convertView.findViewById(R.id.gridview);
			holder.scrollview = (HorizontalScrollView) convertView.findViewById(R.id.scrollview);
			holder.mHIndicator = (HorizontalIndicator) convertView.findViewById(R.id.h_indicator);
			// Added once per row, as each row is built once; the observer keeps its listeners.
			//HorizontalScrollView滚动时让滚动条的白色块随着滚动
			final HorizontalIndicator hi = holder.mHIndicator;
			final HorizontalScrollView hsv = holder.scrollview;
			holder.scrollview.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

				@Override
				public void onScrollChanged() { 
					int deltaX = hsv.getScrollX(); 
					DisplayMetrics metrics = mContext.getResources().getDisplayMetrics(); 
					// Scroll range for the indicator: content 1500 pixels wide on a 1080-pixel
					// screen gives 1500 - 1080 + 5 = 425.
					int maxX = hsv.getChildAt(0).getMeasuredWidth() - metrics.widthPixels + 5; 
					// Content narrower than the screen cannot scroll, so the indicator is hidden.
					if (hsv.getChildAt(0).getMeasuredWidth() < metrics.widthPixels) {
						hi.setVisibility(View.GONE);

					} else {
						hi.setVisibility(View.VISIBLE);
						hi.onScrollChanged(deltaX, maxX);
					}
				}
			});
			convertView.setTag(holder);
			cvArray.put(position, convertView);
			setListener(holder,menuItemVo);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}	

		// A new inner adapter is built on every bind; the field only keeps the last one created.
		adapter = new LePlaybackRecordWrapperAdapter(mContext, menuItemVo.list, menuItemVo.dateTag);

		holder.titleText.setText(menuItemVo.dateTag);
		holder.gridView.setAdapter(adapter);
		// The grid is as wide as all its columns together: 5 records at 308.57 pixels give (int)
		// 1542.86 = 1542 pixels, which the HorizontalScrollView then scrolls.
		params = new LinearLayout.LayoutParams((int)(adapter.getCount()*LIEWIDTH), LinearLayout.LayoutParams.WRAP_CONTENT);
		holder.gridView.setLayoutParams(params);
		holder.gridView.setColumnWidth((int)LIEWIDTH);
		holder.gridView.setStretchMode(GridView.NO_STRETCH);
		// One column per record puts every record on a single row.
		holder.gridView.setNumColumns(menuItemVo.list.size());

		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//如果是分享故事就跳入分享故事详情                                                              
				final LePlaybackRecordWrapper item = (LePlaybackRecordWrapper) parent.getTag();
				// Records with an empty catalog do nothing when tapped.
				if(Tools.isNotEmpty(item.list.get(position).catalog)) {
					String str = item.list.get(position).catalog;
					// A catalog containing "cartoon" or "radio" opens StoryDetailActivity with the
					// album id and episode sort. Any other catalog is taken as a shared story and
					// the whole record is passed on.
					if (str.contains("cartoon") || str.contains("radio")) { //不是分享故事
						Intent intent = new Intent();
						intent.setClass(mContext, StoryDetailActivity.class);	
						intent.putExtra("id", item.list.get(position).album_id);
						intent.putExtra("sort",item.list.get(position).episode_sort);
						mContext.startActivity(intent);

					}else { //是分享故事
						Intent intent = new Intent();
						intent.setClass(mContext, ShareStoryDetailInfoActivity.class);
						intent.putExtra("recentplayitem", item.list.get(position));
						mContext.startActivity(intent);
					}
				}

			}
		});
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder holder;
		if (convertView == null) {
			holder = new HeaderViewHolder();
			convertView = mInflater.inflate(R.layout.header, parent, false);
			holder.text = (TextView) convertView.findViewById(R.id.text1);
			holder.root_view = convertView.findViewById(R.id.root_view);
			convertView.setTag(holder);
		} else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		//header shows the group's date tag
		LePlaybackRecordWrapper menuItemVo = mList.get(position);
		holder.text.setText(menuItemVo.dateTag);

		return convertView;
	}
	class HeaderViewHolder {
		TextView text;
		View root_view;
	}
	/**
	 * Positions with equal ids share one header. As long as each wrapper's hashCode differs, every
	 * row gets its own header.
	 */
	@Override
	public long getHeaderId(int position) {
		//each record group gets its own header, keyed by its hash code
		LePlaybackRecordWrapper menuItemVo = mList.get(position);
		return menuItemVo.hashCode();
	}



	@Override
	public int getPositionForSection(int section) {
		// With no records, every section maps to position 0.
		if (mSectionIndices.length == 0) {
			return 0;
		}

		// Out-of-range sections are clamped: with 10 sections, section 12 becomes 9 and section -1
		// becomes 0.
		if (section >= mSectionIndices.length) {
			section = mSectionIndices.length - 1;
		} else if (section < 0) {
			section = 0;
		}
		return mSectionIndices[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Returns one less than the first index greater than position. With identity indices,
		// position 3 first fails against index 4 and returns 3. A position past the end returns
		// the last section.
		for (int i = 0; i < mSectionIndices.length; i++) {
			if (position < mSectionIndices[i]) {
				return i - 1;
			}
		}
		return mSectionIndices.length - 1;
	}

	@Override
	public Object[] getSections() {
		return mSectionLetters;
	}


}
