package com.zalvebex.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Chinese lunar date of a Gregorian day, for 1900-01-31 (lunar 1900, first month, day 1) to
 * 2101-01-28. toString() gives the text shown on screen, such as "甲辰年正月初一" or
 * "癸卯年闰二月十五".
 */
public class LunarUtil
{
	/**
	 * Pattern of the date text handed in (ADCDateTimeUtil style 13 uses the same one).
	 */
	public static final SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);

	/*
	 * One entry per lunar year from 1900 to 2100 (public calendar data):
	 * bits 0-3   leap month number, 0 when the year has none;
	 * bits 4-15  months 12..1, a set bit is a 30-day month (bit 15 = first month);
	 * bit 16     the leap month has 30 days.
	 */
	private static final int[] lunarInfo = new int[]
	{
		0x04bd8, 0x04ae0, 0x0a570, 0x054d5, 0x0d260, 0x0d950, 0x16554, 0x056a0, 0x09ad0, 0x055d2, // 1900
		0x04ae0, 0x0a5b6, 0x0a4d0, 0x0d250, 0x1d255, 0x0b540, 0x0d6a0, 0x0ada2, 0x095b0, 0x14977, // 1910
		0x04970, 0x0a4b0, 0x0b4b5, 0x06a50, 0x06d40, 0x1ab54, 0x02b60, 0x09570, 0x052f2, 0x04970, // 1920
		0x06566, 0x0d4a0, 0x0ea50, 0x16a95, 0x05ad0, 0x02b60, 0x186e3, 0x092e0, 0x1c8d7, 0x0c950, // 1930
		0x0d4a0, 0x1d8a6, 0x0b550, 0x056a0, 0x1a5b4, 0x025d0, 0x092d0, 0x0d2b2, 0x0a950, 0x0b557, // 1940
		0x06ca0, 0x0b550, 0x15355, 0x04da0, 0x0a5b0, 0x14573, 0x052b0, 0x0a9a8, 0x0e950, 0x06aa0, // 1950
		0x0aea6, 0x0ab50, 0x04b60, 0x0aae4, 0x0a570, 0x05260, 0x0f263, 0x0d950, 0x05b57, 0x056a0, // 1960
		0x096d0, 0x04dd5, 0x04ad0, 0x0a4d0, 0x0d4d4, 0x0d250, 0x0d558, 0x0b540, 0x0b6a0, 0x195a6, // 1970
		0x095b0, 0x049b0, 0x0a974, 0x0a4b0, 0x0b27a, 0x06a50, 0x06d40, 0x0af46, 0x0ab60, 0x09570, // 1980
		0x04af5, 0x04970, 0x064b0, 0x074a3, 0x0ea50, 0x06b58, 0x05ac0, 0x0ab60, 0x096d5, 0x092e0, // 1990
		0x0c960, 0x0d954, 0x0d4a0, 0x0da50, 0x07552, 0x056a0, 0x0abb7, 0x025d0, 0x092d0, 0x0cab5, // 2000
		0x0a950, 0x0b4a0, 0x0baa4, 0x0ad50, 0x055d9, 0x04ba0, 0x0a5b0, 0x15176, 0x052b0, 0x0a930, // 2010
		0x07954, 0x06aa0, 0x0ad50, 0x05b52, 0x04b60, 0x0a6e6, 0x0a4e0, 0x0d260, 0x0ea65, 0x0d530, // 2020
		0x05aa0, 0x076a3, 0x096d0, 0x04afb, 0x04ad0, 0x0a4d0, 0x1d0b6, 0x0d250, 0x0d520, 0x0dd45, // 2030
		0x0b5a0, 0x056d0, 0x055b2, 0x049b0, 0x0a577, 0x0a4b0, 0x0aa50, 0x1b255, 0x06d20, 0x0ada0, // 2040
		0x14b63, 0x09370, 0x049f8, 0x04970, 0x064b0, 0x168a6, 0x0ea50, 0x06b20, 0x1a6c4, 0x0aae0, // 2050
		0x092e0, 0x0d2e3, 0x0c960, 0x0d557, 0x0d4a0, 0x0da50, 0x05d55, 0x056a0, 0x0a6d0, 0x055d4, // 2060
		0x052d0, 0x0a9b8, 0x0a950, 0x0b4a0, 0x0b6a6, 0x0ad50, 0x055a0, 0x0aba4, 0x0a5b0, 0x052b0, // 2070
		0x0b273, 0x06930, 0x07337, 0x06aa0, 0x0ad50, 0x14b55, 0x04b60, 0x0a570, 0x054e4, 0x0d160, // 2080
		0x0e968, 0x0d520, 0x0daa0, 0x16aa6, 0x056d0, 0x04ae0, 0x0a9d4, 0x0a2d0, 0x0d150, 0x0f252, // 2090
		0x0d520 // 2100
	};

	private static final String[] GAN = { "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸" };
	private static final String[] ZHI = { "子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥" };
	private static final String[] MONTH_NAME = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] DAY_DIGIT = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };
	private static final String[] DAY_TENS = { "初", "十", "廿", "三" };

	private int year;
	private int month;
	private int day;
	private boolean leap;

	/**
	 * Converts the calendar's own year, month and day.
	 */
	public LunarUtil(Calendar cal)
	{
		int offset = daysSinceBase(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		if (offset < 0)
			throw new IllegalArgumentException("date before 1900-01-31");

		int iYear = 1900;
		int daysOfYear = 0;
		for (; iYear <= 2100; iYear++)
		{
			daysOfYear = yearDays(iYear);
			if (offset < daysOfYear)
				break;
			offset -= daysOfYear;
		}
		if (iYear > 2100)
			throw new IllegalArgumentException("date after 2101-01-28");
		year = iYear;

		int leapMonth = leapMonth(iYear);
		leap = false;
		int iMonth = 1;
		while (true)
		{
			int daysOfMonth = monthDays(iYear, iMonth);
			if (offset < daysOfMonth)
				break;
			offset -= daysOfMonth;
			if (iMonth == leapMonth)
			{
				int leapDays = leapDays(iYear);
				if (offset < leapDays)
				{
					leap = true;
					break;
				}
				offset -= leapDays;
			}
			iMonth++;
		}
		month = iMonth;
		day = offset + 1;
	}

	// Days from 1900-01-31 to the given day, counted on the proleptic calendar in UTC so no
	// daylight-saving hour shifts the count.
	private static int daysSinceBase(int y, int m, int d)
	{
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(1900, 0, 31);
		long base = c.getTimeInMillis();
		c.clear();
		c.set(y, m, d);
		return (int) ((c.getTimeInMillis() - base) / 86400000L);
	}

	private static int yearDays(int y)
	{
		int sum = 348;
		for (int i = 0x8000; i > 0x8; i >>= 1)
		{
			if ((lunarInfo[y - 1900] & i) != 0)
				sum += 1;
		}
		return sum + leapDays(y);
	}

	private static int leapMonth(int y)
	{
		return lunarInfo[y - 1900] & 0xf;
	}

	private static int leapDays(int y)
	{
		if (leapMonth(y) == 0)
			return 0;
		return (lunarInfo[y - 1900] & 0x10000) != 0 ? 30 : 29;
	}

	private static int monthDays(int y, int m)
	{
		return (lunarInfo[y - 1900] & (0x10000 >> m)) != 0 ? 30 : 29;
	}

	/**
	 * Sexagenary name of the lunar year, e.g. "甲辰" for 2024.
	 */
	private String cyclical()
	{
		int n = year - 1864;
		return GAN[n % 10] + ZHI[n % 12];
	}

	/**
	 * Day names: 初一..初十, 十一..十九, 二十, 廿一..廿九, 三十.
	 */
	private static String getChinaDayString(int d)
	{
		if (d == 10)
			return "初十";
		if (d == 20)
			return "二十";
		if (d == 30)
			return "三十";
		return DAY_TENS[d / 10] + DAY_DIGIT[(d - 1) % 10];
	}

	@Override
	public String toString()
	{
		return cyclical() + "年" + (leap ? "闰" : "") + MONTH_NAME[month - 1] + "月" + getChinaDayString(day);
	}
}
