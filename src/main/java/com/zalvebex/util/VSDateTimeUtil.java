package com.zalvebex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/*
 * @brief: 时间处理显示工具
 */
public class VSDateTimeUtil {
	/**
	 * 获取今天日期的字符串
	 * 
	 * @return 返回格式:YYYY-MM-DD
	 */
	public static String getTodayDate() {
		SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String date = dFormat.format(new java.util.Date());
		return date;
	}
	
	/**
	 * 获取指定日期之前nDays天的日期
	 * @param specifiedDay 日期字符串
	 * @param nDays 天数
	 * @return 返回格式:YYYY-MM-DD
	 */
	public static String getSpecifiedDayBefore(String specifiedDay, int nDays) {
		// "yy" still reads a four-digit year literally, so "2024-03-01" parses as 2024. If parsing
		// fails, the error is printed and "" is returned.
		Calendar c = Calendar.getInstance();
		Date date = null;
		try {
			date = new SimpleDateFormat("yy-MM-dd", Locale.CHINA).parse(specifiedDay);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		c.setTime(date);
		int Day = c.get(Calendar.DATE);
		// The calendar is lenient, so the date rolls across months: "2024-03-01" minus 1 gives
		// "2024-02-29".
		c.set(Calendar.DATE, Day - nDays);

		String dayBefore = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
		return dayBefore;
	}

	/**
	 * Mirrors getSpecifiedDayBefore but moves nDays forward.
	 */
	public static String getSpecifiedDayAfter(String specifiedDay, int nDays) {
		Calendar c = Calendar.getInstance();
		Date date = null;
		try {
			date = new SimpleDateFormat("yy-MM-dd", Locale.CHINA).parse(specifiedDay);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		c.setTime(date);
		int Day = c.get(Calendar.DATE);
		c.set(Calendar.DATE, Day + nDays);

		String dayAfter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
		return dayAfter;
	}
}
