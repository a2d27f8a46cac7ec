/*
 * Shows radio categories as a grid of cells, each with a Picasso-loaded icon and a name. In normal
 * mode a tap converts the RadioCategoryItem into a CategoryItem and opens an activity with it as
 * the "categoryitem" extra. bAddHabitMode, set from outside, decides at bind time whether a cell
 * gets a click listener at all. A null list is treated as empty.
 */
package com.dalvira.zhdd.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.activity.ChoiceActivity;
import com.dalvira.zhdd.activity.ExpandListActivity;
import com.dalvira.zhdd.model.CategoryItem;
import com.dalvira.zhdd.model.RadioCategoryItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RadioCategoryGridViewAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<RadioCategoryItem> mRadioCategoryItemList;
	
	/**
	 * Toggled through setAddHabitMode. It is read both in getView and inside the click listener.
	 */
	private boolean bAddHabitMode;
	public boolean isAddHabitMode() {
		return bAddHabitMode;
	}

	/**
	 * The setter does not refresh the grid, so cells keep their old listeners until the caller
	 * makes the grid rebind them, for example with notifyDataSetChanged.
	 */
	public void setAddHabitMode(boolean bAddHabitMode) {
		this.bAddHabitMode = bAddHabitMode;
	}

	public RadioCategoryGridViewAdapter(final Context ctx,			
			final List<RadioCategoryItem> list) {
		mContext = ctx;
		mRadioCategoryItemList = list;		
	}

	@Override
	public int getCount() {
		// A null list reports zero items, so the grid never calls getView, which indexes the list
		// without a null check.
		if (mRadioCategoryItemList != null) {
			return mRadioCategoryItemList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (mRadioCategoryItemList != null) {
			return mRadioCategoryItemList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final RadioCategoryItem rci  = mRadioCategoryItemList.get(position);
		if (convertView == null) {
			// Inflating against parent with attachToRoot false keeps the cell's XML layout params
			// without adding it to the grid directly.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_grid_text, parent, false);
			holder = new ViewHolder();
			holder.root_view = convertView.findViewById(R.id.root_view);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.imgCover = (ImageView) convertView.findViewById(R.id.cover);
			holder.circleImg = (ImageView) convertView.findViewById(R.id.img);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The placeholder shows while the icon loads and the error drawable if it fails; both are
		// default_cover.
		Picasso.with(mContext)
		.load(rci.icon)
		.placeholder(mContext.getResources().getDrawable(R.drawable.default_cover))
		.error(mContext.getResources().getDrawable(R.drawable.default_cover))
		.into(holder.imgCover);
		holder.title.setText(rci.name);
		
		// The flag decides at bind time whether a listener is attached, but the branch inside
		// reads it at click time. If add-habit mode is switched on after binding, the same
		// listener opens ExpandListActivity instead of ChoiceActivity. A recycled view bound in
		// add-habit mode loses the listener of an earlier bind.
		if (!bAddHabitMode)
		{
			holder.root_view.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					if (bAddHabitMode)
					{
						// The category is converted at click time, so the Bundle carries a fresh
						// CategoryItem built from the item captured at bind.
						final CategoryItem categoryItem = RadioCategoryGridViewAdapter.this.convert2CI(rci);
						final Intent intent = new Intent();
						final Bundle bundle = new Bundle();
						intent.setClass(mContext, ExpandListActivity.class);
						bundle.putSerializable("categoryitem", categoryItem);
						intent.putExtras(bundle);
						mContext.startActivity(intent);					
						
					} else
					{
						final CategoryItem categoryItem = RadioCategoryGridViewAdapter.this.convert2CI(rci);
						final Intent intent = new Intent();
						final Bundle bundle = new Bundle();
						// In normal mode the tap opens ChoiceActivity under the same
						// "categoryitem" key that the other branch passes to ExpandListActivity.
						intent.setClass(mContext, ChoiceActivity.class);
						bundle.putSerializable("categoryitem", categoryItem);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				}
	
			});
		} else {
			// Clearing the listener alone leaves the view clickable, since setting a listener
			// turns clickability on, so it is also switched off to stop the cell reacting to taps.
			holder.root_view.setOnClickListener(null);
			holder.root_view.setClickable(false);
		}

		return convertView;
	}
	
	/**
	 * Copies each field of the radio category into a new CategoryItem. The boolean enabled becomes
	 * the int 1 or 0, so an enabled item gets ci.enabled = 1.
	 */
	private CategoryItem convert2CI(RadioCategoryItem rci)
	{		
		CategoryItem ci = new CategoryItem();
		ci.id = rci.id;
		ci.name = rci.name;
		ci.code = rci.code;
		if (rci.enabled)
		{
			ci.enabled = 1;
		} else
		{
			ci.enabled = 0;
		}
		ci.sort = rci.sort;
		ci.created_at = rci.created_at;
		ci.updated_at = rci.updated_at;
		ci.deleted_at = rci.deleted_at;
		ci.icon = rci.icon;
		ci.catalog = rci.catalog;
		ci.home_page = rci.home_page;
		
		return ci;
	}

	private class ViewHolder {
		private View root_view;
		private ImageView imgCover;
		private ImageView circleImg;
		private TextView title;

	}
}
