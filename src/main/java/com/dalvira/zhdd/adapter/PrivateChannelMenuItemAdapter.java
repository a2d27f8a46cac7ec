/*
 * Binds a list of LePrivateChannelItem entries into grid cells, each showing the item's
 * album_name, its tags and its album_cover image. The constructor builds the display options and
 * initializes the shared Universal Image Loader singleton, which getView needs before it calls
 * displayImage. getView reuses cell views through a ViewHolder kept in each view's tag, so the
 * child lookups run only when a cell is first inflated. Positions double as item ids.
 */
package com.dalvira.zhdd.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.activity.BaseActivity;
import com.dalvira.zhdd.model.LePrivateChannelItem;
import com.dalvira.zhdd.view.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class PrivateChannelMenuItemAdapter extends BaseAdapter {
	private BaseActivity mContext;
	private LayoutInflater mInflter;
	private ArrayList<LePrivateChannelItem> mList;
	DisplayImageOptions options;
	
	private static class ViewHolder {		
		private RoundImageView itemImg;
		private TextView itemName;
		private TextView tagtext;
	}
	
	public PrivateChannelMenuItemAdapter(BaseActivity context,ArrayList<LePrivateChannelItem> list) {
		this.mContext = context;
		this.mList = list;
		mInflter = LayoutInflater.from(mContext);
		// Failed loads show default_cover, and RGB_565 stores two bytes per pixel instead of four,
		// which halves the memory of covers kept in the memory cache.
		options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.default_cover)
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(mContext)
		.writeDebugLogs() // Remove for release app
		.build();

		// ImageLoader is a process-wide singleton, so this configuration is shared with every
		// other caller of ImageLoader.getInstance().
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
		// The id is just the position, so ids do not stay with an item if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		LePrivateChannelItem itemVo = mList.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// With a null parent the XML root's layout params are dropped; the InflateParams lint
			// warning is suppressed on the class for this reason.
			convertView = mInflter.inflate(R.layout.girdviewitem, null);
			holder.itemImg = (RoundImageView) convertView.findViewById(R.id.imageView);		
			holder.itemName = (TextView) convertView.findViewById(R.id.textView);
			holder.tagtext = (TextView) convertView.findViewById(R.id.tag);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.itemName.setText(itemVo.album_name);
		holder.tagtext.setText(itemVo.tags);
		// Each bind requests the cover again; with cacheInMemory set, a cover already loaded is
		// served from memory instead of the network.
		ImageLoader.getInstance().displayImage(itemVo.album_cover, holder.itemImg , options);
		return convertView;
	}
}
