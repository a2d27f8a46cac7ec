/*
 * Fills a story list from CarlaClassicVo entries: a cover image, a corner tag icon chosen by
 * corner_icon, the name, the follower count and a length formatted by Tools.secToTime. The
 * constructor prepares display options and initializes the shared ImageLoader before getView uses
 * it. Row views are recycled through a ViewHolder stored in each view's tag, so the bind step must
 * set every field again for the new item.
 */
package com.dalvira.zhdd.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.activity.BaseActivity;
import com.dalvira.zhdd.model.CarlaClassicVo;
import com.dalvira.zhdd.util.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class PrivateStoryAdapter extends BaseAdapter{
	private BaseActivity mContext;
	private ArrayList<CarlaClassicVo> mList;
	private LayoutInflater mlInflater;
	private DisplayImageOptions options;

	public PrivateStoryAdapter(BaseActivity context,ArrayList<CarlaClassicVo> mList) {
		this.mContext = context;
		this.mList = mList;
		mlInflater = LayoutInflater.from(mContext);
		// Same options as the other list adapters: default_cover on failure, memory caching, and
		// RGB_565 bitmaps at half the memory of ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.default_cover)
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(mContext)
		.writeDebugLogs() // Remove for release app
		.build();

		// The process-wide ImageLoader has to be configured before displayImage runs in getView.
		ImageLoader.getInstance().init(configuration);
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


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		CarlaClassicVo listVO = mList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// privatestaory_item is inflated with no parent, so its root layout params are not
			// applied; hence the InflateParams suppression.
			convertView = mlInflater.inflate(R.layout.privatestaory_item, null);
			holder.itemImg = (ImageView) convertView.findViewById(R.id.screenshot);
			holder.tagicon = (ImageView) convertView.findViewById(R.id.tagicon);	
			holder.itemName = (TextView) convertView.findViewById(R.id.title);
			holder.playtimes = (TextView) convertView.findViewById(R.id.playtimes);
			holder.length = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}	
		// FIT_XY stretches the cover to fill the view without keeping its aspect ratio.
		holder.itemImg.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageLoader.getInstance().displayImage(listVO.cover, holder.itemImg , options);
		// equals is called on corner_icon, so it must be non-null. Only "NEW" sets a background;
		// "hot" shows the icon with whatever background it already has. Any other value leaves the
		// visibility a recycled row had before.
		if (listVO.corner_icon.equals("normal")) {
			holder.tagicon.setVisibility(View.GONE);
			
		}else if (listVO.corner_icon.equals("NEW")) {
			holder.tagicon.setVisibility(View.VISIBLE);
			holder.tagicon.setBackgroundResource(R.drawable.new_corner);
			
		}else if (listVO.corner_icon.equals("hot")) {
			holder.tagicon.setVisibility(View.VISIBLE);
			
		}
		holder.itemName.setText(listVO.name);
		// Appending "" turns the count into a String, so the CharSequence overload of setText is
		// used rather than the int one that looks up a string resource.
		holder.playtimes.setText(listVO.followers+"");
		holder.length.setText(Tools.secToTime(listVO.length));
		return convertView;
	}

	private static class ViewHolder {
		private ImageView itemImg;
		private ImageView tagicon;
		private TextView itemName;
		private TextView length;
		private TextView playtimes;
	}
}
