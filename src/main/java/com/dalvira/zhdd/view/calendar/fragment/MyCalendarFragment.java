/*
 * Fragment that draws a week or month of days in a GridView and keeps the chosen day in mSelected.
 * The page on show is held separately in mShown. show rebuilds mDays from mShown and sets a new
 * adapter on the grid. Day clicks change only mSelected, and paging changes only mShown. Both then
 * call show and notify the listener: a click sends the selected day, and paging sends the shown
 * day with "week" or "month".
 */
package com.dalvira.zhdd.view.calendar.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dalvira.zhdd.R;
import com.dalvira.zhdd.view.calendar.adpter.WeekCalendarAdpter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 日历：周视图（所选日期所在的一周）或月视图（所选月份的每一天），点一天即选中它，可前后翻页
 */
@SuppressLint({ "SimpleDateFormat", "ValidFragment" })
public class MyCalendarFragment extends Fragment {
	// One formatter shared by every instance; dates are compared as formatted day strings, so the
	// time of day is ignored.
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

	private final Handler mHandler;
	private boolean mWeekView;
	// Blocks only backward paging, and only in month view.
	private boolean mMonthViewScrollable = true;
	/** 所选的一天 */
	private final Calendar mSelected = Calendar.getInstance();
	/** 所显示的周或月中的一天 */
	private final Calendar mShown = Calendar.getInstance();
	// In month view the list starts with null entries that stand for the blank cells before the
	// 1st.
	private final List<Calendar> mDays = new ArrayList<Calendar>();
	private WeekCalendarAdpter.OnDateSelectListener mListener;
	private GridView mGrid;

	public MyCalendarFragment(Handler handler, boolean weekView) {
		mHandler = handler;
		mWeekView = weekView;
	}

	public void setOnDateSelectListener(WeekCalendarAdpter.OnDateSelectListener listener) {
		mListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.calendar_fragment, container, false);
		mGrid = (GridView) view.findViewById(R.id.calendar_grid);
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Null means a blank cell at the start of a month, so clicking it does nothing.
				Calendar day = mDays.get(position);
				if (day == null) {
					return;
				}
				// Copies the time, so mSelected never shares an object with the entries in mDays.
				mSelected.setTime(day.getTime());
				// Redraws to move the highlight; mShown is unchanged, so the same week or month
				// stays on screen.
				show();
				if (mListener != null) {
					mListener.onDateSelected(getSelectTime());
				}
			}
		});
		show();
		return view;
	}

	public void switch2MonthView() {
		mWeekView = false;
		show();
	}

	/** 所显示月份中的一天，yyyy-MM-dd */
	public String getMonthViewDateStr() {
		return DAY.format(mShown.getTime());
	}

	public String getSelectTime() {
		return DAY.format(mSelected.getTime());
	}

	/** false 时月视图不能往前翻（如出生月份） */
	public void setMonthViewScrollble(boolean scrollable) {
		mMonthViewScrollable = scrollable;
	}

	public void pagerLast() {
		// Week view can always go back; month view goes back only while mMonthViewScrollable is
		// true.
		if (!mWeekView && !mMonthViewScrollable) {
			return;
		}
		turn(-1);
	}

	public void pagerNext() {
		turn(1);
	}

	private void turn(int by) {
		if (mWeekView) {
			mShown.add(Calendar.WEEK_OF_YEAR, by);
		} else {
			// Moving to the 1st first stops Calendar.add from clamping the day, so a shown 31st
			// plus one month becomes the 1st of the next month, never its last day. It also means
			// getMonthViewDateStr gives the 1st after a month page turn.
			mShown.set(Calendar.DAY_OF_MONTH, 1);
			mShown.add(Calendar.MONTH, by);
		}
		show();
		if (mListener != null) {
			// Reports the shown date, not the selected one.
			mListener.changeDate(getMonthViewDateStr(), mWeekView ? "week" : "month");
		}
	}

	private void show() {
		mDays.clear();
		// Works on a clone so that mShown is not moved while the days are listed.
		Calendar day = (Calendar) mShown.clone();
		if (mWeekView) {
			// Calendar.SUNDAY is 1 and DAY_OF_WEEK runs from 1 to 7, so this moves back to the
			// Sunday that starts the week. For a Wednesday (4) it moves back 3 days, and the seven
			// days run from Sunday to Saturday.
			day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
			for (int i = 0; i < 7; i++) {
				mDays.add((Calendar) day.clone());
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		} else {
			day.set(Calendar.DAY_OF_MONTH, 1);
			// Adds one blank for each weekday before the 1st; if the 1st is a Tuesday (3), i takes
			// the values 1 and 2, giving two nulls.
			for (int i = Calendar.SUNDAY; i < day.get(Calendar.DAY_OF_WEEK); i++) {
				mDays.add(null);
			}
			int month = day.get(Calendar.MONTH);
			// Steps day by day until the month rolls over, giving 28 to 31 entries.
			while (day.get(Calendar.MONTH) == month) {
				mDays.add((Calendar) day.clone());
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		// Before onCreateView the grid does not exist yet, so only mDays is rebuilt.
		if (mGrid == null) {
			return;
		}
		// The selected day is read once per show, so every cell is compared against the same
		// string.
		final String selected = getSelectTime();
		// A new adapter is made on each show, and resource id 0 is never used because getView
		// builds its own TextView.
		mGrid.setAdapter(new ArrayAdapter<Calendar>(getActivity(), 0, mDays) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled cell when one is given, so every property is set again below.
				TextView cell = convertView == null ? new TextView(getContext()) : (TextView) convertView;
				Calendar c = getItem(position);
				cell.setGravity(Gravity.CENTER);
				cell.setPadding(0, 16, 0, 16);
				cell.setText(c == null ? "" : String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
				boolean isSelected = c != null && DAY.format(c.getTime()).equals(selected);
				cell.setBackgroundColor(isSelected ? Color.parseColor("#4FBAFC") : Color.TRANSPARENT);
				cell.setTextColor(isSelected ? Color.WHITE : Color.parseColor("#212121"));
				return cell;
			}
		});
	}
}
