/*
 * Adds two more ways to read the picked day: with the current clock time added, or as an unpadded
 * Chinese-style date.
 */
package com.dalvira.zhdd.view;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;

/**
 * 选择年月日的对话框：选中的日期带上当前时刻（yyyy-MM-dd HH:mm:ss），另可显示为 yyyy年M月d日
 */
public class YearMonthDayPicker2 extends YearMonthDayPicker {

	public YearMonthDayPicker2(Context context) {
		super(context);
	}

	public String getSelectDateString() {
		// The time part is the clock time when this is called, not a value from the picker.
		Calendar now = Calendar.getInstance();
		return getSelectedDate() + String.format(Locale.CHINA, " %02d:%02d:%02d", now.get(Calendar.HOUR_OF_DAY),
				now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
	}

	public String getSelectedDate2() {
		// Numbers are not zero-padded, so a month index of 2 gives "3月".
		return getDatePicker().getYear() + "年" + (getDatePicker().getMonth() + 1) + "月"
				+ getDatePicker().getDayOfMonth() + "日";
	}
}
