/*
 * Shows one row per CartoonVo in a list: the cover is loaded asynchronously through the
 * ImageLoader singleton, then the name, episode count and follower count are set as text. The
 * constructor builds the display options and initializes the singleton, which must happen before
 * getView calls displayImage. Rows are recycled through convertView, with a ViewHolder kept in
 * each view's tag.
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
import com.dalvira.zhdd.model.CartoonVo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class SelectionAdapter extends BaseAdapter {

	private final DisplayImageOptions options;
	private final ArrayList<CartoonVo> mList;
	private final BaseActivity mContext;
	private final LayoutInflater mlInflater;
	@SuppressWarnings("deprecation")
	public SelectionAdapter(BaseActivity context, ArrayList<CartoonVo> mList) {
		mContext = context;
		this.mList = mList;
		mlInflater = LayoutInflater.from(mContext);
		// A failed load shows default_cover. RGB_565 decodes without alpha at two bytes per pixel
		// instead of four, and in-memory caching avoids decoding a cover again when a row scrolls
		// back.
		options = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.default_cover).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(mContext).writeDebugLogs().build();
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
		CartoonVo listVO = mList.get(position);
		ViewHolder holder = null;
		// Only a freshly inflated row does its findViewById lookups; a recycled convertView
		// already carries its ViewHolder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mlInflater.inflate(R.layout.choice_item, null);
			holder.itemImg = (ImageView)convertView.findViewById(R.id.screenshot);
			holder.tagicon = (ImageView) convertView.findViewById(R.id.tagicon);
			holder.itemName = (TextView)convertView.findViewById(R.id.title);
			holder. Views= (TextView)convertView.findViewById(R.id.views);
			holder. updatestates = (TextView)convertView.findViewById(R.id.episode);
		    convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		holder.itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(listVO.cover, holder.itemImg,options);
		listVO.corner_icon.equals("hot");
		
		holder.itemName.setText(listVO.name);
		// With total 12 the label reads 共12集.
		holder.updatestates.setText("共"+listVO.total+"集");
		// Appending an empty string turns followers into text, so 340 is shown as "340".
		holder.Views.setText(listVO.followers+"");
		return convertView;
	}
	private static class ViewHolder{
		private ImageView itemImg;
		private ImageView  tagicon;
		private TextView itemName;
		private TextView  Views;
	    private TextView  updatestates;
	}
}
