package com.dalvira.zhdd.view.calendar.adpter;

/**
 * 日历的回调
 */
public class WeekCalendarAdpter {

	public interface OnDateSelectListener {
		/** 选中了某天（yyyy-MM-dd） */
		void onDateSelected(String dateStr);

		/** 翻到了另一周或另一月；date 为翻到后的日期，viewType 为 "week" 或 "month" */
		void changeDate(String date, String viewType);
	}
}
