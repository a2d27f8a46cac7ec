/*
 * Renders each lyric sentence as a centered text view, with the current one larger and colored.
 * While countdown mode is on, the current line also gets a "● " prefix. The countdown start,
 * resume and abort methods redraw the list themselves. setLyric and setCurrentSentenceIndex do
 * not, so callers refresh after them.
 */
package com.dalvira.zhdd.lyric;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动的歌词：当前一句高亮；录音时当前一句前面显示倒计时的提示
 */
public class LyricAdapter extends BaseAdapter {
	private final Context mContext;
	private List<LyricSentence> mLyric = new ArrayList<LyricSentence>();
	/**
	 * -1 matches no row, so nothing is highlighted until an index is set.
	 */
	private int mCurrent = -1;
	private boolean mCountingDown;

	public LyricAdapter(Context context) {
		mContext = context;
	}

	public void setLyric(List<LyricSentence> lyric) {
		// Null becomes an empty list, so getCount returns 0 instead of failing.
		mLyric = lyric == null ? new ArrayList<LyricSentence>() : lyric;
	}

	public void setCurrentSentenceIndex(int index) {
		mCurrent = index;
	}

	public int getCurrentSentenceIndex() {
		return mCurrent;
	}

	/** 开始录音：当前一句带上提示 */
	public void startCountDown() {
		mCountingDown = true;
		notifyDataSetChanged();
	}

	/**
	 * Does the same as startCountDown; no paused state is kept.
	 */
	public void resumeCountDown() {
		startCountDown();
	}

	public void abortCountDown() {
		mCountingDown = false;
		notifyDataSetChanged();
	}

	public boolean isCountingDown() {
		return mCountingDown;
	}

	@Override
	public int getCount() {
		return mLyric.size();
	}

	@Override
	public Object getItem(int position) {
		return mLyric.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView can be cast safely because this adapter only ever creates TextViews.
		TextView text = convertView == null ? new TextView(mContext) : (TextView) convertView;
		// Gravity, padding, color and size are set on every call, because a recycled view still
		// carries the previous row's style.
		text.setGravity(Gravity.CENTER);
		text.setPadding(0, 12, 0, 12);
		boolean current = position == mCurrent;
		// The marker appears only on the current row, and only in countdown mode.
		text.setText((current && mCountingDown ? "● " : "") + mLyric.get(position).getContentText());
		text.setTextColor(current ? Color.rgb(0x1e, 0x88, 0xe5) : Color.DKGRAY);
		text.setTextSize(current ? 18 : 15);
		return text;
	}
}
