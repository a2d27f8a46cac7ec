/*
 * Lists NormalStoryitemVo stories as rows with a number, title, description and a diamond icon for
 * items needing VIP. A more button shows or hides a panel of five action views. Each action view
 * carries its item in a tag and sends taps to this adapter's onClick, which picks the action by
 * view id and toasts its label with the story number.
 */
package com.dalvira.zhdd.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.activity.BaseActivity;
import com.dalvira.zhdd.model.NormalStoryitemVo;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class NormalStoryItemAdapter extends BaseAdapter implements View.OnClickListener
{
	private ArrayList<NormalStoryitemVo> mList;
	private BaseActivity mContext;
	private LayoutInflater mInflater;

	public NormalStoryItemAdapter(BaseActivity context, ArrayList<NormalStoryitemVo> list)
	{
		super();
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
	}

	@Override
	public int getCount()
	{
		return this.mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final NormalStoryitemVo storyitemVo = this.mList.get(position);
		final ViewHolder holder;
		// Recycled rows reuse the holder stored in their tag.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = this.mInflater.inflate(R.layout.item_normalstory, null);

			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.diamondicon = (ImageView) convertView.findViewById(R.id.diamondimg);
			holder.playtag = (ImageView) convertView.findViewById(R.id.playtag);
			holder.storyname = (TextView) convertView.findViewById(R.id.storyname);
			holder.descrtion = (TextView) convertView.findViewById(R.id.description);
			holder.morebtn = (ImageButton) convertView.findViewById(R.id.more);
			holder.layout_other = (LinearLayout) convertView.findViewById(R.id.layout_other);
			holder.add_to = (LinearLayout) convertView.findViewById(R.id.item_add);
			holder.story_list = (LinearLayout) convertView.findViewById(R.id.item_list);
			holder.download_to = (LinearLayout) convertView.findViewById(R.id.item_download);
			holder.love_to = (LinearLayout) convertView.findViewById(R.id.item_love);
			holder.talk_to = (LinearLayout) convertView.findViewById(R.id.item_talk);

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Concatenating with an empty string avoids setText(int), which would treat the number as
		// a resource id.
		holder.number.setText("" + storyitemVo.no);
		if (storyitemVo.isNeedVip)
		{
			holder.diamondicon.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.diamondicon.setVisibility(View.GONE);
		}
		holder.storyname.setText(storyitemVo.title);
		holder.descrtion.setText(storyitemVo.descrtion);

		holder.morebtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// isShown is true only when the panel and all its ancestors are visible; each tap
				// flips the panel's visibility.
				if (holder.layout_other.isShown())
				{
					holder.layout_other.setVisibility(View.GONE);
				}
				else
				{
					holder.layout_other.setVisibility(View.VISIBLE);
				}
			}
		});
		setListener(holder, storyitemVo);
		return convertView;
	}

	/**
	 * Runs on every bind so a recycled row's action views point at the current item, not the one
	 * the row was built for.
	 */
	private void setListener(ViewHolder holder, NormalStoryitemVo to)
	{
		holder.add_to.setTag(to);
		holder.add_to.setOnClickListener(this);
		holder.story_list.setTag(to);
		holder.story_list.setOnClickListener(this);
		holder.download_to.setTag(to);
		holder.download_to.setOnClickListener(this);
		holder.love_to.setTag(to);
		holder.love_to.setOnClickListener(this);
		holder.talk_to.setTag(to);
		holder.talk_to.setOnClickListener(this);
	}

	private static class ViewHolder
	{
		private TextView number;
		private ImageView diamondicon;
		private ImageView playtag;
		private TextView storyname;
		private TextView descrtion;
		private ImageButton morebtn;
		private LinearLayout layout_other;
		private LinearLayout add_to;
		private LinearLayout story_list;
		private LinearLayout download_to;
		private LinearLayout love_to;
		private LinearLayout talk_to;
	}

	@Override
	public void onClick(View v)
	{

		// The tag from setListener gives the tapped row's item; the view id picks the action.
		NormalStoryitemVo item = (NormalStoryitemVo) v.getTag();
		switch (v.getId())
		{
		case R.id.item_add:
			 Toast.makeText(mContext, "添加到故事单"+item.no, Toast.LENGTH_SHORT).show();
			break;
		case R.id.item_list:
			 Toast.makeText(mContext, "故事单"+item.no, Toast.LENGTH_SHORT).show();
			break;
		case R.id.item_download:
			 Toast.makeText(mContext, "下载"+item.no, Toast.LENGTH_SHORT).show();
			break;
		case R.id.item_love:
			 Toast.makeText(mContext, "喜欢"+item.no, Toast.LENGTH_SHORT).show();
			break;
		case R.id.item_talk:
			 Toast.makeText(mContext, "对话"+item.no, Toast.LENGTH_SHORT).show();
			break;
		}

	}

}
