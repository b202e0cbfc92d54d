/*
 * Day cells are built once in initViews and then reused. Each cell holds its grid index as its
 * tag, and setTheDay refills the cells' text and the parallel dayDates array, which the shared
 * click listener reads through that tag. select keeps at most one cell marked and puts the
 * previous one back to plain colours, so setTheDay and taps share that one marked cell.
 */
package com.vs.components;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Month calendar built in code: a header with previous/next arrows and the month, a row of
 * weekday names (Sunday first) and six weeks of day cells. setTheDay shows the month of the given
 * date with that day marked. Tapping a day marks it and reports it as "yyyy-MM-dd"; the arrows
 * only report the tap, and the listener decides which date to show next through setTheDay.
 */
public class MyCalendar extends LinearLayout
{
	/**
	 * Single-character weekday names, Sunday first, matching the DAY_OF_WEEK - 1 column used in
	 * setTheDay.
	 */
	private static final String[] WEEK_NAMES = {"日", "一", "二", "三", "四", "五", "六"};
	/**
	 * Six rows of seven fit any month: at most 6 leading blanks plus 31 days fill 37 of the 42
	 * cells.
	 */
	private static final int WEEKS = 6;
	private static final int SELECTED_BG = 0xff3399ff;

	private TextView tvMonth;
	/**
	 * Indexed as week * 7 + weekday, the same index stored as each cell's tag.
	 */
	private TextView[] dayViews = new TextView[WEEKS * 7];
	/** Date of each cell as "yyyy-MM-dd", or null for cells outside the month. */
	private String[] dayDates = new String[WEEKS * 7];
	private TextView selectedView;
	/**
	 * A fixed locale keeps the reported strings the same whatever the device locale.
	 */
	private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
	private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.CHINA);

	private OnDaySelectListener onDaySelectListener;
	private OnPreMonthListener onPreMonthListener;
	private OnNextMonthListener onNextMonthListener;

	public MyCalendar(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
		// setTheDay relies on tvMonth and dayViews, so they are built here. Until setTheDay runs,
		// every day cell is blank and its date null, so taps do nothing.
		initViews(context);
	}

	private void initViews(Context context)
	{
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(HORIZONTAL);
		TextView tvPre = makeCell(context, "<");
		tvPre.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (onPreMonthListener != null)
					onPreMonthListener.OnPreMonthListener();
			}
		});
		tvMonth = makeCell(context, "");
		TextView tvNext = makeCell(context, ">");
		tvNext.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (onNextMonthListener != null)
					onNextMonthListener.OnNextMonthListener();
			}
		});
		header.addView(tvPre, cellParams(1));
		header.addView(tvMonth, cellParams(5));
		header.addView(tvNext, cellParams(1));
		addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout weekRow = new LinearLayout(context);
		weekRow.setOrientation(HORIZONTAL);
		for (String name : WEEK_NAMES)
		{
			weekRow.addView(makeCell(context, name), cellParams(1));
		}
		addView(weekRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		OnClickListener dayClick = new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The tag is the grid index set when the cell was made. A cell outside the shown
				// month has a null date and is ignored.
				int index = (Integer) v.getTag();
				if (dayDates[index] == null)
					return;
				select((TextView) v);
				if (onDaySelectListener != null)
					onDaySelectListener.onDaySelectListener(v, dayDates[index]);
			}
		};
		for (int w = 0; w < WEEKS; w++)
		{
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(HORIZONTAL);
			for (int d = 0; d < 7; d++)
			{
				int index = w * 7 + d;
				TextView cell = makeCell(context, "");
				cell.setTag(index);
				cell.setOnClickListener(dayClick);
				dayViews[index] = cell;
				row.addView(cell, cellParams(1));
			}
			addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private static TextView makeCell(Context context, String text)
	{
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 10, 0, 10);
		return tv;
	}

	private static LayoutParams cellParams(float weight)
	{
		// Zero width with a weight lets the row split its width by weight: 1:5:1 in the header and
		// sevenths in the day rows.
		return new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
	}

	private void select(TextView view)
	{
		if (selectedView != null)
		{
			selectedView.setBackgroundColor(Color.TRANSPARENT);
			// The month label's colour stands for the normal text colour, since every cell comes
			// from makeCell with no colour of its own.
			selectedView.setTextColor(tvMonth.getCurrentTextColor());
		}
		selectedView = view;
		if (view != null)
		{
			view.setBackgroundColor(SELECTED_BG);
			view.setTextColor(Color.WHITE);
		}
	}

	/**
	 * Shows the month holding day and marks day in it.
	 */
	public void setTheDay(Date day)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(day);
		int selectedDay = cal.get(Calendar.DAY_OF_MONTH);
		tvMonth.setText(monthFormat.format(day));

		cal.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK is 1 for Sunday, the first column.
		int first = cal.get(Calendar.DAY_OF_WEEK) - 1;
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Clears the marked cell before the repaint; the loop below marks the given day again.
		select(null);
		for (int i = 0; i < dayViews.length; i++)
		{
			// Example: for a month whose 1st is a Wednesday, first is 3, so cells 0 to 2 are blank
			// and cell 3 is day 1. With 30 days, day 30 lands in cell 32 and cells 33 to 41 are
			// blank.
			int dayOfMonth = i - first + 1;
			TextView cell = dayViews[i];
			cell.setBackgroundColor(Color.TRANSPARENT);
			cell.setTextColor(tvMonth.getCurrentTextColor());
			if (dayOfMonth >= 1 && dayOfMonth <= days)
			{
				// cal still holds this month, set to the 1st above, so changing only the day gives
				// each cell's full date.
				cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				cell.setText(String.valueOf(dayOfMonth));
				dayDates[i] = dayFormat.format(cal.getTime());
				if (dayOfMonth == selectedDay)
					select(cell);
			}
			else
			{
				cell.setText("");
				dayDates[i] = null;
			}
		}
	}

	public void setOnDaySelectListener(OnDaySelectListener listener)
	{
		onDaySelectListener = listener;
	}

	public void setOnPreMonthListener(OnPreMonthListener listener)
	{
		onPreMonthListener = listener;
	}

	public void setOnNextMonthListener(OnNextMonthListener listener)
	{
		onNextMonthListener = listener;
	}

	public interface OnDaySelectListener
	{
		void onDaySelectListener(View view, String day);
	}

	public interface OnPreMonthListener
	{
		void OnPreMonthListener();
	}

	public interface OnNextMonthListener
	{
		void OnNextMonthListener();
	}
}
