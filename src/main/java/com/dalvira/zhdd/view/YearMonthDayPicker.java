/*
 * Shows a date-picking dialog and reads the picked day back as a zero-padded year-month-day
 * string. Call build first: it creates the picker and the dialog that show, getDialog,
 * getDatePicker and getSelectedDate all rely on.
 */
package com.dalvira.zhdd.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Locale;

/**
 * 选择年月日的对话框，选中的日期为 yyyy-MM-dd
 */
public class YearMonthDayPicker {
	private final Context mContext;
	private DatePicker mDatePicker;
	private AlertDialog mDialog;

	public YearMonthDayPicker(Context context) {
		mContext = context;
	}

	public void build(DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		mDatePicker = new DatePicker(mContext);
		// Days after the moment build runs cannot be picked.
		mDatePicker.setMaxDate(System.currentTimeMillis());
		mDialog = new AlertDialog.Builder(mContext).setTitle("选择日期").setView(mDatePicker)
				.setPositiveButton("确定", okListener).setNegativeButton("取消", cancelListener).create();
	}

	public void show() {
		// Throws a NullPointerException if build has not run yet, because mDialog is still null.
		mDialog.show();
	}

	public Dialog getDialog() {
		return mDialog;
	}

	public DatePicker getDatePicker() {
		return mDatePicker;
	}

	public String getSelectedDate() {
		// DatePicker months are zero-based, so 1 is added; a month index of 0 is written as "01".
		return String.format(Locale.CHINA, "%04d-%02d-%02d", mDatePicker.getYear(),
				mDatePicker.getMonth() + 1, mDatePicker.getDayOfMonth());
	}
}
