/*
 * Renders the speak-for-you history as chat rows, one per SpeakForYouItem. getView first builds or
 * fetches the cached row for the position, picking a layout by SFYType and, for text, by
 * posterType. It then fills avatar, cover, caption, voice length, unread marker, send-state
 * indicators and timestamp. Parent and baby avatar URIs are read once from shared preferences in
 * the constructor. A tap on the error icon posts an OnMediaResendEvent on the default EventBus,
 * and a long press on a caption copies it to the clipboard. Voice covers get a
 * VoicePlayClickListener that is handed this adapter and the row's views.
 */
package com.dalvira.zhdd.adapter;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.enums.PosterType;
import com.dalvira.zhdd.event.OnMediaResendEvent;
import com.dalvira.zhdd.util.CircleTransform;
import com.dalvira.zhdd.util.CommonUtil;
import com.dalvira.zhdd.util.DateUtils;
import com.dalvira.zhdd.util.Tools;
import com.dalvira.zhdd.view.SquareLayout;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SpeakWordHistoryAdapter extends BaseAdapter {

	private final List<SpeakForYouItem> wordList;
	private final LayoutInflater mInflater;
	private final SparseArray<View> mSArray;
	private final Activity mContext;
	/**
	 * Both URIs are read once in the constructor; ParentUri feeds text and video avatars, BabyUri
	 * the voice avatars of non-Turing posters.
	 */
	private final Uri BabyUri;
	private final Uri ParentUri;

	public SpeakWordHistoryAdapter(Activity context, List<SpeakForYouItem> wordList) {
		this.mContext = context;
		this.wordList = wordList;
		mInflater = LayoutInflater.from(mContext);
		mSArray = new SparseArray<View>();
		SharedPreferences sp = mContext.getSharedPreferences("com.dalvira.zhdd.user", Context.MODE_PRIVATE);
		BabyUri = Uri.parse(sp.getString("baby_image", ""));
		ParentUri = Uri.parse(sp.getString("parent_image", ""));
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
		// The row for a position is inflated once and reused from mSArray until the list changes.
		// convertView is ignored, so every row stays in memory while the adapter lives.
		View v = mSArray.get(position);
		final SpeakForYouItem sfyi = wordList.get(position);
		ViewHolder holder = new ViewHolder();
		if (v == null) {
			// The layout decides which holder fields exist. Turing text rows lack speak_slayout,
			// voice rows lack record_tv and speak_slayout, and only voice rows have tv_length and
			// iv_unread_voice; fields not found stay null.
			switch (sfyi.SFYType) {
			case TEXT:
				if (sfyi.posterType.equals(PosterType.Turing)) {
					v = mInflater.inflate(R.layout.turing_speak_history_list_item, null);
				} else {
					v = mInflater.inflate(R.layout.speak_history_list_item, null);
					holder.speakLayout = (SquareLayout) v.findViewById(R.id.speak_slayout);
				}
				holder.timestampTv = (TextView) v.findViewById(R.id.timestamp);
				holder.avatarImg = (ImageView) v.findViewById(R.id.avatar_img);
				holder.contentTV = (TextView) v.findViewById(R.id.record_tv);
				holder.coverImg = (ImageView) v.findViewById(R.id.story_img);
				holder.errorIconImg = (ImageView) v.findViewById(R.id.send_error_img);
				holder.pBar = (ProgressBar) v.findViewById(R.id.sending_progressbar);
				break;
			case VIDEO:
				// Video shares the non-Turing text layout, and the two are told apart later by
				// showing or hiding speakLayout.
				v = mInflater.inflate(R.layout.speak_history_list_item, null);
				holder.timestampTv = (TextView) v.findViewById(R.id.timestamp);
				holder.speakLayout = (SquareLayout) v.findViewById(R.id.speak_slayout);
				holder.avatarImg = (ImageView) v.findViewById(R.id.avatar_img);
				holder.contentTV = (TextView) v.findViewById(R.id.record_tv);
				holder.coverImg = (ImageView) v.findViewById(R.id.story_img);
				holder.errorIconImg = (ImageView) v.findViewById(R.id.send_error_img);
				holder.pBar = (ProgressBar) v.findViewById(R.id.sending_progressbar);
				break;
			case VOICE:
				v = mInflater.inflate(R.layout.row_received_voice, null);
				holder.timestampTv = (TextView) v.findViewById(R.id.timestamp);
				holder.avatarImg = (ImageView) v.findViewById(R.id.iv_userhead);
				holder.coverImg = (ImageView) v.findViewById(R.id.iv_voice);
				holder.pBar = (ProgressBar) v.findViewById(R.id.pb_receiving);
				holder.errorIconImg = (ImageView) v.findViewById(R.id.imageview_rereceiving);
				holder.timeLengthTv = (TextView) v.findViewById(R.id.tv_length);
				holder.unreadImg = (ImageView) v.findViewById(R.id.iv_unread_voice);
				break;
			default:
				break;
			}
			v.setTag(holder);
			mSArray.put(position, v);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		switch (sfyi.SFYType) {
		case TEXT:
			// speakLayout is null only for Turing text rows, and both branches act alike.
			// Non-Turing text hides the square area that video rows show and loads the parent
			// avatar, while Turing text shows ico2.
			if (holder.speakLayout != null) {

				if (!sfyi.posterType.equals(PosterType.Turing)) {
					holder.speakLayout.setVisibility(View.GONE);
					if (Tools.isNotEmpty(ParentUri)) {
						Picasso.with(mContext).load(ParentUri).placeholder(mContext.getResources().getDrawable(R.drawable.default_discussion_avatar))
								.error(mContext.getResources().getDrawable(R.drawable.default_discussion_avatar)).transform(new CircleTransform())
								.into(holder.avatarImg);
					}
				} else {
					holder.avatarImg.setImageResource(R.drawable.ico2);
				}
			} else {
				if (!sfyi.posterType.equals(PosterType.Turing)) {
					if (holder.speakLayout != null) {
						holder.speakLayout.setVisibility(View.GONE);
					}
					if (Tools.isNotEmpty(ParentUri)) {
						Picasso.with(mContext).load(ParentUri).placeholder(mContext.getResources().getDrawable(R.drawable.default_discussion_avatar))
								.error(mContext.getResources().getDrawable(R.drawable.default_discussion_avatar)).transform(new CircleTransform())
								.into(holder.avatarImg);
					}
				} else {
					holder.avatarImg.setImageResource(R.drawable.ico2);
				}
			}
			break;
		case VIDEO:
			if (holder.speakLayout != null) {
				holder.speakLayout.setVisibility(View.VISIBLE);
			}
			// For video, Src is the cover URL; fit and centerCrop scale it to the ImageView's
			// size, and default_cover shows while loading or on error.
			if (Tools.isNotEmpty(sfyi.Src)) {
				Picasso.with(mContext).load(sfyi.Src).fit().centerCrop().placeholder(mContext.getResources().getDrawable(R.drawable.default_cover))
						.error(mContext.getResources().getDrawable(R.drawable.default_cover)).into(holder.coverImg);
			}

			// Only Parent and Turing posters set an avatar here; other poster types keep whatever
			// the layout holds.
			switch (sfyi.posterType) {
			case Parent:
				if (Tools.isNotEmpty(ParentUri)) {
					Picasso.with(mContext).load(ParentUri).placeholder(mContext.getResources().getDrawable(R.drawable.default_discussion_avatar))
							.error(mContext.getResources().getDrawable(R.drawable.default_discussion_avatar)).transform(new CircleTransform())
							.into(holder.avatarImg);
				}
				break;
			case Turing:
				if (holder.avatarImg != null) {
					holder.avatarImg.setImageResource(R.drawable.ico2);
				}
				break;
			default:
				break;
			}

			break;
		case VOICE:
			// A length of "5" shows as 5" next to the voice icon.
			if (Tools.isNotEmpty(sfyi.length) && Tools.isNotEmpty(holder.timeLengthTv)) {
				holder.timeLengthTv.setText(String.format("%s\"", sfyi.length));
			}
			// The marker shows while hasRead is false. A new VoicePlayClickListener is attached on
			// each getView call, receiving the item, this adapter and the row's error icon, cover,
			// progress bar and unread marker.
			if (holder.unreadImg != null) {

				if (sfyi.hasRead) {
					holder.unreadImg.setVisibility(View.GONE);
				} else {
					holder.unreadImg.setVisibility(View.VISIBLE);
				}

				holder.coverImg.setOnClickListener(
						new VoicePlayClickListener(sfyi, SpeakWordHistoryAdapter.this, holder.errorIconImg, holder.coverImg, mContext, holder.pBar,
								holder.unreadImg));
			}
			// Voice rows not from Turing show the baby avatar, whereas text and video rows show
			// the parent's.
			if (sfyi.posterType.equals(PosterType.Turing)) {
				if (holder.avatarImg != null) {
					holder.avatarImg.setImageResource(R.drawable.ico2);
				}
			} else {
				if (Tools.isNotEmpty(BabyUri)) {
					Picasso.with(mContext).load(BabyUri).placeholder(mContext.getResources().getDrawable(R.drawable.default_discussion_avatar))
							.error(mContext.getResources().getDrawable(R.drawable.default_discussion_avatar)).transform(new CircleTransform())
							.into(holder.avatarImg);
				}
			}

			break;
		default:
			break;
		}

		// Voice rows have no caption view, so the caption and copy-on-long-press apply to text and
		// video rows only. Returning true consumes the long press.
		if (holder.contentTV != null) {
			holder.contentTV.setText(sfyi.Caption);
			holder.contentTV.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					ClipboardManager cmb = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(sfyi.Caption);
					CommonUtil.showToask(mContext, "文字已复制到剪贴板~");
					return true;
				}
			});
		}

		// Every layout has an error icon; tapping it posts an OnMediaResendEvent carrying this
		// item on the default EventBus.
		holder.errorIconImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new OnMediaResendEvent(sfyi));
			}
		});
		// FAILED shows the error icon and SENDING shows the progress bar, while SUCCESS and NONE
		// hide both.
		switch (sfyi.State) {

		case SENDING:
			holder.pBar.setVisibility(View.VISIBLE);
			break;
		case FAILED:
			holder.errorIconImg.setVisibility(View.VISIBLE);
			holder.pBar.setVisibility(View.GONE);
			break;
		case SUCCESS:
			holder.errorIconImg.setVisibility(View.GONE);
			holder.pBar.setVisibility(View.GONE);
			break;
		case NONE:
		default:
			holder.errorIconImg.setVisibility(View.GONE);
			holder.pBar.setVisibility(View.GONE);
			break;
		}

		// The first row has no predecessor to compare with, so it always shows its timestamp in
		// DateUtils' short format.
		if (position == 0) {
			holder.timestampTv.setText(DateUtils.convert2ShortFormat(sfyi.createAt));
			holder.timestampTv.setVisibility(View.VISIBLE);
		} else {
			// show time stamp unless this item is close enough in time to the previous one
			SpeakForYouItem previous = wordList.get(position - 1);

			// Only adjacent positions are compared, so a run of close messages shows a timestamp
			// on its first row only.
			if (DateUtils.isCloseEnough(sfyi.createAt, previous.createAt)) {
				holder.timestampTv.setVisibility(View.GONE);
			} else {
				holder.timestampTv.setText(DateUtils.convert2ShortFormat(sfyi.createAt));
				holder.timestampTv.setVisibility(View.VISIBLE);
			}

		}
		return v;
	}

	/**
	 * One holder per cached row. Which fields are set depends on the layout chosen at build time,
	 * hence the null checks in getView.
	 */
	private class ViewHolder {
		SquareLayout speakLayout;
		TextView timestampTv;
		ImageView avatarImg;
		TextView contentTV;
		ImageView coverImg;
		ImageView unreadImg;
		ImageView errorIconImg;
		ProgressBar pBar;
		TextView timeLengthTv;
	}
}
