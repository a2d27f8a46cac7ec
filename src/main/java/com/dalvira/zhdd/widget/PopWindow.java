/*
 * Popup of three menu actions from the pop_menu layout. Any click first closes the popup, then
 * sends share, delete or cancel to the listener.
 */
package com.dalvira.zhdd.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.dalvira.zhdd.R;

/**
 * 右上角的菜单：分享、删除、取消
 */
public class PopWindow extends PopupWindow implements View.OnClickListener {

	public interface OnMenuClickListener {
		void onClickShare();

		void onClickDelete();

		void onClickCancel();
	}

	private OnMenuClickListener mListener;

	public PopWindow(Activity context) {
		super(context.getLayoutInflater().inflate(R.layout.pop_menu, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		getContentView().findViewById(R.id.pop_share).setOnClickListener(this);
		getContentView().findViewById(R.id.pop_delete).setOnClickListener(this);
		getContentView().findViewById(R.id.pop_cancel).setOnClickListener(this);
	}

	public void setOnMenuClickListener(OnMenuClickListener listener) {
		mListener = listener;
	}

	public void showPopupWindow(View anchor) {
		// Shows the popup below the anchor view.
		showAsDropDown(anchor);
	}

	@Override
	public void onClick(View v) {
		// The popup closes on every click, even with no listener set.
		dismiss();
		if (mListener == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.pop_share:
			mListener.onClickShare();
			break;
		case R.id.pop_delete:
			mListener.onClickDelete();
			break;
		// Every other id, which here means pop_cancel, counts as cancel.
		default:
			mListener.onClickCancel();
			break;
		}
	}
}
