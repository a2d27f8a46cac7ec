/*
 * Lists system messages with a title, a time and an unread marker, plus checkboxes while in edit
 * mode. The checkbox mirrors each message's selected flag. This adapter sets no listener on it, so
 * the flag changes only through setSelectAll or code outside the adapter.
 */
package com.dalvira.zhdd.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.model.LeSysMessage;

import java.util.ArrayList;

/**
 * 我的消息列表：标题、时间，未读的有标记；编辑时每行可选，可全选
 */
public class MyMessageAdapter extends ItemListAdapter<LeSysMessage> {
	private boolean mEditor;

	public MyMessageAdapter(Context context, ArrayList<LeSysMessage> list) {
		super(context, list, R.layout.mymessage_item);
	}

	public void setEditor(boolean editor) {
		mEditor = editor;
		notifyDataSetChanged();
	}

	public boolean isEditor() {
		return mEditor;
	}

	public void setSelectAll(boolean selectAll) {
		for (LeSysMessage message : mList) {
			message.selected = selectAll;
		}
		notifyDataSetChanged();
	}

	@Override
	protected void bind(View view, LeSysMessage item) {
		((TextView) view.findViewById(R.id.msg_title)).setText(item.title);
		((TextView) view.findViewById(R.id.msg_time)).setText(item.created_at);
		// INVISIBLE keeps the marker's space, so read and unread rows line up.
		view.findViewById(R.id.msg_unread).setVisibility(item.read ? View.INVISIBLE : View.VISIBLE);
		CheckBox check = (CheckBox) view.findViewById(R.id.radiobtn);
		check.setVisibility(mEditor ? View.VISIBLE : View.GONE);
		check.setChecked(item.selected);
	}
}
