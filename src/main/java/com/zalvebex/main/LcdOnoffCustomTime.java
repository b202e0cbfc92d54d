/*
 * Parses and compares a weekly on/off schedule whose entries are strings of the form week mask,
 * type flag and hour:minute, joined by '^' into whole schedules. The static getNearTime searches
 * scan a parsed list for the nearest later entry on the current weekday. They record the matched
 * entry and its day offset in static fields, so each result must be read before the next search
 * call overwrites it. LCDTimeTool drives this: it splits a schedule into open and close lists,
 * sorts them with compare, then walks opens and closes to derive next wake and sleep instants and
 * counts of working seconds.
 */
package com.zalvebex.main;

import android.util.Log;

import com.zalvebex.util.VSLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LcdOnoffCustomTime implements Comparator<LcdOnoffCustomTime>{
	/**
	 * Every getter re-splits this string, so a value with a non-numeric field passes construction
	 * and only throws when a getter parses it.
	 */
	private String time;//星期_时间类型_小时:分钟
	/**
	 * Each weekday constant sets one bit at its own hex digit (WEEK1 = 1, WEEK2 = 16, WEEK3 = 256,
	 * up to WEEK7 = 0x1000000), so OR-ing them keeps days distinct and a mask can be tested with
	 * &.
	 */
	public static final int WEEK1=0x0000001;
	public static final int WEEK2=0x0000010;
	public static final int WEEK3=0x0000100;
	public static final int WEEK4=0x0001000;
	public static final int WEEK5=0x0010000;
	public static final int WEEK6=0x0100000;
	public static final int WEEK7=0x1000000;
	public static final int WEEK_ALL=WEEK1|WEEK2|WEEK3|WEEK4|WEEK5|WEEK6|WEEK7;
	/**
	 * Indexed by getWeekOfDate() - 1, so positions 0 to 6 run Monday through Sunday and position 7
	 * holds the all-days mask.
	 */
	public static final int WEEKS[]={WEEK1,WEEK2,WEEK3,WEEK4,WEEK5,WEEK6,WEEK7,WEEK_ALL};
	/**
	 * Set by getNearTime to the day offset it was given, which is 0 on every public path; a search
	 * that finds nothing leaves the previous value in place.
	 */
	public static int apartDay = 0;
	public static int On_apartDay = 0;
	/**
	 * The list entry that won the last successful search, not a copy; it is not cleared on a miss,
	 * so callers must check the returned value before reading it.
	 */
	private static LcdOnoffCustomTime currentTime=null;
	private static LcdOnoffCustomTime On_currentTime=null;

	/**
	 * Builds an open-type entry for this moment, e.g. Wednesday 14:05 gives "256_1_14:5"; hours
	 * and minutes are not zero-padded.
	 */
	public LcdOnoffCustomTime()
	{
		Calendar cal=Calendar.getInstance();
		time=WEEKS[getWeekOfDate()-1]+"_"+1+"_"+cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE);
	}

	/**
	 * true gives today's midnight "mask_1_0:0", which makes getNearTime also accept entries at
	 * exactly 0:0; false matches the no-argument constructor.
	 */
	public LcdOnoffCustomTime(boolean Bfromstarttime)
	{
		if (Bfromstarttime)
		{
			time=WEEKS[getWeekOfDate()-1]+"_"+1+"_0:0";
		}
		else
		{
			Calendar cal=Calendar.getInstance();
			time=WEEKS[getWeekOfDate()-1]+"_"+1+"_"+cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE);
		}
	}

	/**
	 * Same layout as the no-argument constructor, but weekday and time come from the given date in
	 * the default time zone.
	 */
	public LcdOnoffCustomTime(Date date)
	{
		Calendar cal=Calendar.getInstance();
		cal.setTime(date);
		time=WEEKS[getWeekOfDate(date)-1]+"_"+1+"_"+cal.get(Calendar.HOUR_OF_DAY)+":"+cal.get(Calendar.MINUTE);
	}
	/**
	 * The argument is stored unchanged as the week field, so it must be a WEEKS mask value, not a
	 * day number from 1 to 7.
	 */
	public LcdOnoffCustomTime(int weekday)
	{
		time=weekday+"_"+1+"_0:0";
	}

	/**
	 * Only the shape is checked: three '_' fields and a last field with one ':'. The numbers are
	 * not checked, so "a_b_x:y" is accepted and fails later in getWeek or getHours.
	 */
	public LcdOnoffCustomTime(String time2) {
		// 星期_时间类型_小时:分钟
		if (time2==null || time2.equalsIgnoreCase("") || time2.split("\\_").length!=3 ||time2.split("\\_")[2].split("\\:").length!=2)
			throw new IllegalArgumentException("时间格式不正确");
		time=time2;
	}
	/**
	 * Converts Calendar.DAY_OF_WEEK (Sunday = 1 to Saturday = 7) to Monday = 1 to Sunday = 7:
	 * Sunday becomes 0 after the subtraction and is moved to 7.
	 */
	public static int getWeekOfDate(){
		Calendar calendar = Calendar.getInstance();
		int w = calendar.get(Calendar.DAY_OF_WEEK) -1;
		if (w <= 0) {
			w = 7;
		}
		return w;
	}
	/**
	 * Same mapping as the no-argument version, applied to the given date.
	 */
	public static int getWeekOfDate(Date date){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int w = calendar.get(Calendar.DAY_OF_WEEK) -1;
		if (w <= 0) {
			w = 7;
		}
		return w;
	}


	//开机时间进入工作/关机时间进入休眠状态
	private static LcdOnoffCustomTime getPrevActionTime(LcdOnoffCustomTime currentTime,List<LcdOnoffCustomTime> actionList)
	{
		//上一个动作就是在当前时间之前、离现在最近的动作时间，
		//如果当前时间之前没有动作时间，则取当前时间之后最晚的那个动作时间
		LcdOnoffCustomTime reTime = null;
		// The first pass keeps entries at or before now in the week*10000+H*100+M order and takes
		// the largest. Example: now Tuesday 10:00 (161000), with entries Monday 08:00 (10800) and
		// Tuesday 09:00 (160900), it picks Tuesday 09:00.
		for (LcdOnoffCustomTime customTime : actionList) {
			//只比较当前时间在后的时间
			if ( (currentTime.getWeek() >= customTime.getWeek()) &&
					(customTime.get_Week_Hour_Min_Time() <= currentTime.get_Week_Hour_Min_Time())) {
				if (reTime == null)
				{
					 // Rebuilt from the entry's fields, so the returned object is separate from
					 // the list element.
					 reTime = new LcdOnoffCustomTime(customTime.getWeek()+"_"+customTime.toString().split("\\_")[1]+"_"+customTime.toString().split("\\_")[2]);
				}
				else
				{
					//进行最大值的替换，只保存找到最大那个值
					if (reTime.get_Week_Hour_Min_Time() < customTime.get_Week_Hour_Min_Time())
					{
						 reTime = new LcdOnoffCustomTime(customTime.getWeek()+"_"+customTime.toString().split("\\_")[1]+"_"+customTime.toString().split("\\_")[2]);
					}

				}
			}
		}
		// With nothing earlier this week, the second pass takes the largest entry after now, i.e.
		// the week's last action, as though the schedule wrapped from the end of the previous
		// week.
		if(null == reTime){
			for (LcdOnoffCustomTime customTime : actionList) {
				//只比较当前时间在前的时间
				if ( (currentTime.getWeek() <= customTime.getWeek()) &&
						(customTime.get_Week_Hour_Min_Time() > currentTime.get_Week_Hour_Min_Time())) {
					if (reTime == null)
					{
						 reTime = new LcdOnoffCustomTime(customTime.getWeek()+"_"+customTime.toString().split("\\_")[1]+"_"+customTime.toString().split("\\_")[2]);
					}
					else
					{
						//进行最大值的替换，只保存找到最大那个值
						if (reTime.get_Week_Hour_Min_Time() < customTime.get_Week_Hour_Min_Time())
						{
							 reTime = new LcdOnoffCustomTime(customTime.getWeek()+"_"+customTime.toString().split("\\_")[1]+"_"+customTime.toString().split("\\_")[2]);
						}

					}
				}
			}
		}
		if (null != reTime){
			System.out.println(reTime.time);
		}
		return reTime;
	}

	/**
	 * 根据当前天的时间和列表对比，获取列表时间的下一次时间。
	 * @param currentTime 当前时间
	 * @param oList 列表时间数据
	 * @return 近期时间
	 */
	public static LcdOnoffCustomTime getNearTime(LcdOnoffCustomTime currentTime,List<LcdOnoffCustomTime> oList)
	{
		// The public searches always pass day 0, so a successful search leaves apartDay at 0.
		return getNearTime(currentTime,oList,0);
	}
	public static LcdOnoffCustomTime getNearTime_ON(LcdOnoffCustomTime currentTime,List<LcdOnoffCustomTime> oList)
	{
		// Passes day 0 as well, so a hit leaves On_apartDay at 0.
		return getNearTime_ON(currentTime,oList,0);
	}
	/**
	 * Returns epoch millis for today plus day days at h:m:00.000. Calendar is lenient by default,
	 * so an overflowing day of month rolls into the next month; e.g. day 1 on the 31st gives the
	 * 1st. It also logs how far that instant is from now.
	 */
	public static long getTime(int day,int h,int m)
	{
		Calendar closeTime=Calendar.getInstance();
		closeTime.set(Calendar.DAY_OF_MONTH, closeTime.get(Calendar.DAY_OF_MONTH)+day);
		closeTime.set(Calendar.HOUR_OF_DAY,h);
		closeTime.set(Calendar.MINUTE, m);
		closeTime.set(Calendar.SECOND, 0);
		closeTime.set(Calendar.MILLISECOND, 0);
		long tick = closeTime.getTimeInMillis();
		long diff = tick - System.currentTimeMillis();
		VSLog.Tracelog("diff:"+diff+" day:"+day+" h:"+h+" m:"+m);
		return tick;
	}

	/**
	 * The Calendar round trip returns the date's own epoch millis unchanged.
	 */
	public static long getTime(Date date)
	{
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.getTime().getTime();
	}
	/**
	 * Same as getTime(day, h, m), but takes seconds and does not log.
	 */
	public static long getTime2(int day,int h,int m,int s)
	{
		Calendar closeTime=Calendar.getInstance();
		closeTime.set(Calendar.DAY_OF_MONTH, closeTime.get(Calendar.DAY_OF_MONTH)+day);
		closeTime.set(Calendar.HOUR_OF_DAY,h);
		closeTime.set(Calendar.MINUTE, m);
		closeTime.set(Calendar.SECOND, s);
		closeTime.set(Calendar.MILLISECOND, 0);
		return closeTime.getTimeInMillis();
	}
	/**
	 * Keeps the date's calendar day and replaces its time of day. Example: any instant on a date
	 * with (9, 0, 0) gives 09:00:00 of that date.
	 */
	public static long getTime2(Date date,int h,int m,int s)
	{
		Calendar closeTime=Calendar.getInstance();
		closeTime.setTime(date);
		closeTime.set(Calendar.HOUR_OF_DAY,h);
		closeTime.set(Calendar.MINUTE, m);
		closeTime.set(Calendar.SECOND, s);
		closeTime.set(Calendar.MILLISECOND, 0);
		return closeTime.getTimeInMillis();
	}
	/**
	 * Same computation as getTime2(int, int, int, int); GetNextDayTime relies on it.
	 */
	public static long getTime(int day,int h,int m,int s)
	{
		Calendar closeTime=Calendar.getInstance();
		closeTime.set(Calendar.DAY_OF_MONTH, closeTime.get(Calendar.DAY_OF_MONTH)+day);
		closeTime.set(Calendar.HOUR_OF_DAY,h);
		closeTime.set(Calendar.MINUTE, m);
		closeTime.set(Calendar.SECOND, s);
		closeTime.set(Calendar.MILLISECOND, 0);
		return closeTime.getTimeInMillis();
	}

	/**
	 * An entry counts only if its week mask holds every bit of currentTime's week. Both sides are
	 * compared through getTime(), i.e. as hour and minute on today's date. Real dates are ignored,
	 * and an entry earlier in the day never wraps to tomorrow.
	 */
	private static LcdOnoffCustomTime getNearTime(LcdOnoffCustomTime currentTime,List<LcdOnoffCustomTime> oList,int day)
	{
		long minTime=Long.MAX_VALUE;
		LcdOnoffCustomTime reTime=null;
		long tick=0;
		// At 0:0 the test is tick >= 0, so an entry at midnight itself counts. Otherwise tick > 0
		// skips an entry at the current minute; e.g. from 12:00 with entries 12:00 and 13:00 the
		// result is 13:00.
		if (currentTime.getHours()==0 && currentTime.getMinute()==0)//从零点开始，则要遍历0点时间
		{
			for (LcdOnoffCustomTime customTime : oList) {
				//只比较包含当前星期的时间
				if ((currentTime.getWeek()!=(currentTime.getWeek()&customTime.getWeek())))
				{
					continue;
				}
				tick = customTime.getTime()-currentTime.getTime();
				if (tick<=0)
				{
					String asdf=" customTime.time:"+customTime.time+"currentTime.time:"+currentTime.time+" tick:"+tick;
					System.out.println(asdf);
				}
				if (tick>=0 && (customTime.getTime()-currentTime.getTime())<minTime)//找到最近的，稍微比当前时间多一点
				{
					minTime=customTime.getTime()-currentTime.getTime();
					// The returned copy carries currentTime's week with the entry's type and H:M,
					// so callers can pass it back in as the next starting point.
					reTime = new LcdOnoffCustomTime(currentTime.getWeek()+"_"+customTime.toString().split("\\_")[1]+"_"+customTime.toString().split("\\_")[2]);
					LcdOnoffCustomTime.currentTime = customTime;
					apartDay = day;
				}
			}
		}
		else
		{
			for (LcdOnoffCustomTime customTime : oList) {
				//只比较包含当前星期的时间
				if ((currentTime.getWeek()!=(currentTime.getWeek()&customTime.getWeek())))
				{
					continue;
				}
				tick = customTime.getTime()-currentTime.getTime();
				if (tick<=0)
				{
					String asdf = " customTime.time:"+customTime.time+"currentTime.time:"+currentTime.time+" tick:"+tick;
					System.out.println(asdf);
				}
				if ( (tick>0)
						&& (customTime.getTime()-currentTime.getTime()<minTime))//找到最近的，稍微比当前时间多一点
				{
					minTime=customTime.getTime()-currentTime.getTime();
					reTime = new LcdOnoffCustomTime(currentTime.getWeek()+"_"+customTime.toString().split("\\_")[1]+"_"+customTime.toString().split("\\_")[2]);
					LcdOnoffCustomTime.currentTime = customTime;
					apartDay = day;
				}
			}
		}
		if (null != reTime){
			System.out.println(reTime.time);
		}
		return reTime;
	}

	/**
	 * Same search as getNearTime but writes On_currentTime and On_apartDay, and accepts tick >= 0
	 * in both branches, so an entry at the current minute is returned.
	 */
	private static LcdOnoffCustomTime getNearTime_ON(LcdOnoffCustomTime currentTime,List<LcdOnoffCustomTime> oList,int day)
	{
		long minTime=Long.MAX_VALUE;
		LcdOnoffCustomTime reTime=null;
		long tick=0;
		if (currentTime.getHours()==0 && currentTime.getMinute()==0)//从零点开始，则要遍历0点时间
		{
			for (LcdOnoffCustomTime customTime : oList) {
				//只比较包含当前星期的时间
				if ((currentTime.getWeek()!=(currentTime.getWeek()&customTime.getWeek())))
				{
					continue;
				}
				tick = customTime.getTime()-currentTime.getTime();
				if (tick<=0)
				{
					String asdf=" customTime.time:"+customTime.time+"currentTime.time:"+currentTime.time+" tick:"+tick;
					System.out.println(asdf);
				}
				if (tick>=0 && (customTime.getTime()-currentTime.getTime())<minTime) {
					minTime = customTime.getTime() - currentTime.getTime();
					reTime = new LcdOnoffCustomTime(currentTime.getWeek() + "_" + customTime.toString().split("\\_")[1] + "_" + customTime.toString().split("\\_")[2]);
					On_currentTime = customTime;
					On_apartDay = day;
				}
			}
		}
		else
		{
			for (LcdOnoffCustomTime customTime : oList) {
				//只比较包含当前星期的时间
				if ((currentTime.getWeek()!=(currentTime.getWeek()&customTime.getWeek())))
				{
					continue;
				}
				tick = customTime.getTime()-currentTime.getTime();
				if (tick<=0)
				{
					String asdf=" customTime.time:"+customTime.time+"currentTime.time:"+currentTime.time+" tick:"+tick;
					System.out.println(asdf);
				}
				if ( (tick>=0)&& (customTime.getTime()-currentTime.getTime())<minTime)//找到最近的，稍微比当前时间多一点
				{
					minTime=customTime.getTime()-currentTime.getTime();
					reTime=new LcdOnoffCustomTime(currentTime.getWeek()+"_"+customTime.toString().split("\\_")[1]+"_"+customTime.toString().split("\\_")[2]);
					On_currentTime = customTime;
					On_apartDay = day;
				}
			}
		}
		if (null != reTime){
			System.out.println(reTime.time);
		}
		return reTime;
	}

	/**
	 * Type "1" goes to openTime and any other type to closeTime. An entry with fewer than two '_'
	 * fields, or one the constructor rejects, throws inside the try and is skipped. Example:
	 * "16_1_8:0^16_0_18:0" adds one open entry and one close entry.
	 */
	public static void formatTime(String time,List<LcdOnoffCustomTime> openTime,List<LcdOnoffCustomTime> closeTime)
	{
		String[] times=time.split("\\^");
		for (int i = 0; i < times.length; i++) {
			try {
				String t=times[i];
				if (t.split("\\_")[1].equalsIgnoreCase("1")) {
					openTime.add(new LcdOnoffCustomTime(t));
				}else {
					closeTime.add(new LcdOnoffCustomTime(t));
				}
			} catch (Exception e) {
				continue;
			}
		}
	}
	/**
	 * Expands each entry's week mask into one entry per day bit, from Monday to Sunday. Example:
	 * "257_0_22:30" adds "1_0_22:30" and "256_0_22:30". A non-numeric mask or a missing field
	 * throws before that entry is added, so it is skipped.
	 */
	public static void formatActionTime(String time,List<LcdOnoffCustomTime> actionList)
	{
		String[] times=time.split("\\^");
		for (int i = 0; i < times.length; i++) {
			try {
				String onetime =  times[i];
				String[] ts=onetime.split("\\_");
				int weekperiod = Integer.parseInt(ts[0]);

				//按星期位拆分成每天单独的动作时间
				for(int j = 1;j<=7;j++)
				{
					// Comparing with > 0 is enough because every WEEKS value is a positive int.
					if ((LcdOnoffCustomTime.WEEKS[j-1] & weekperiod) > 0)
					{
						String action_t = LcdOnoffCustomTime.WEEKS[j-1] + "_" + ts[1]+ "_" + ts[2];
						actionList.add(new LcdOnoffCustomTime(action_t));
					}
				}
			} catch (Exception e) {
				continue;
			}
		}
	}

	/**
	 * Parses the mask on every call; a non-numeric field throws NumberFormatException.
	 */
	public int getWeek()
	{
		int ret=Integer.parseInt(this.time.split("\\_")[0]);
		return ret;
	}

	public int getHours()
	{
		return Integer.parseInt(this.time.split("\\_")[2].split("\\:")[0]);
	}
	public int getMinute()
	{
		return Integer.parseInt(this.time.split("\\_")[2].split("\\:")[1]);
	}

	/**
	 * Maps a single-day mask to 1 to 7 and prefixes it, e.g. "256_1_8:0" gives "week_3,256_1_8:0".
	 * A multi-day mask matches no case and gives "week_0,".
	 */
	public String formatWeekDayAction()
	{
		String s = "";
		if (time != null && !"".equals(time)) {


			int w = 0;
			switch (getWeek()) {
				case WEEK1:
					w = 1;
					break;
				case WEEK2:
					w = 2;
					break;
				case WEEK3:
					w = 3;
					break;
				case WEEK4:
					w = 4;
					break;
				case WEEK5:
					w = 5;
					break;
				case WEEK6:
					w = 6;
					break;
				case WEEK7:
					w = 7;
					break;
			}
			s = "week_" + w + "," + time;
		}
		return s;
	}

	/**
	 * Day bits grow by 16 per day, while H*100+M stays at or below 2359, so the product orders by
	 * day first and then by time. Example: Tuesday 08:30 = 16*10000 + 830 = 160830. The 10000L
	 * keeps large masks in long arithmetic.
	 */
	public long get_Week_Hour_Min_Time()
	{
		//星期位值*10000 + 小时*100 + 分钟，用于比较先后
		long ret=getWeek() * 10000L + getHours()*100+ getMinute();
		return ret;
	}

	/**
	 * A type other than "1" or "0" answers false here and in isCloseTime, even though formatTime
	 * files it as a close.
	 */
	public boolean isOpenTime()
	{
		return time.split("\\_")[1].equalsIgnoreCase("1");
	}

	public boolean isCloseTime()
	{
		return time.split("\\_")[1].equalsIgnoreCase("0");
	}

	public String getOpenCloseString()
	{
		return time.split("\\_")[1];
	}

	public String getHMString()
	{
		return time.split("\\_")[2];
	}

	/**
	 * Today's date at the entry's hour and minute with seconds and millis zeroed; the weekday is
	 * ignored, which makes every search a same-day, time-of-day comparison.
	 */
	public long getTime()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY,getHours());
		calendar.set(Calendar.MINUTE,getMinute());
		calendar.set(Calendar.SECOND,0);
		calendar.set(Calendar.MILLISECOND,0);
		return calendar.getTimeInMillis();
	}

	/**
	 * True only when the masks share at least one day, the types match ignoring case, and the H:M
	 * text is equal as written, so "8:0" does not match "08:00".
	 */
	public boolean include(LcdOnoffCustomTime target)
	{
		boolean ret=false;
		if (target==null)
			return ret;

		if ((getWeek()&target.getWeek())==0)
		{
			return ret;
		}
		else if (getOpenCloseString().equalsIgnoreCase(target.getOpenCloseString()))
		{
			if (getHMString().equalsIgnoreCase(target.getHMString()))
				ret=true;
		}
		return ret;
	}

	@Override
	public String toString()
	{
		return time;
	}
	/**
	 * Orders by week mask, then by time of day. Collections.sort uses a throwaway instance because
	 * compare never reads this. For masks built from WEEKS, the int subtraction stays within
	 * range.
	 */
	@Override
	public int compare(LcdOnoffCustomTime lhs, LcdOnoffCustomTime rhs) {
		int flag =  ((lhs.getWeek()-rhs.getWeek()));
		if (flag == 0 ) {
				if(lhs.getTime()<rhs.getTime())
				{
					flag=-1;
				}else if(lhs.getTime()>rhs.getTime())
				{
					flag=1;
				}
			}
		return flag;
	}

	/**
	 * Holds the results of one schedule evaluation in public fields. Each init method resets and
	 * recomputes its own fields, and all of them go through the outer class's static search state.
	 */
	public static class LCDTimeTool
	{
		public String time=" ";
		public String[] times;
		public LcdOnoffCustomTime IndexTime;
		public List<LcdOnoffCustomTime> oList;
		public List<LcdOnoffCustomTime> cList;
		public List<LcdOnoffCustomTime> actionList;
		public LcdOnoffCustomTime nearOpenTime;
		public LcdOnoffCustomTime nearCloseTime;
		public LcdOnoffCustomTime openTime;
		public LcdOnoffCustomTime closeTime;
		public LcdOnoffCustomTime prevActionTime;
		public int closeDay=0;
		public int openDay=0;
		/**
		 * -1 means not computed, which is also what is left if an init method throws before
		 * assigning; initTime stores 0 when no entry is found.
		 */
		public long nextCloseTime=-1;
		public long nextOpenTime=-1;

		/**
		 * Formats epoch millis as local "yyyy-MM-dd HH:mm" and logs it at error level under the
		 * given tag.
		 */
		public static void formatTime(String log,long time){
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			String t = format.format(new Date(time));
			Log.e(log,t);
		}

		/**
		 * initTime("") gives empty lists and both next times 0, because the empty string splits
		 * into one field that formatTime skips.
		 */
		public LCDTimeTool(){
			initTime();
		}
		public void initTime()
		{
			initTime("");
		}
		/**
		 * Finds the next close today from now, then the first open after that close's time; the
		 * open day is closeDay + apartDay, which is 0 + 0 after hits. If no open follows,
		 * nearOpenTime is null, getHours throws, and the catch leaves nextOpenTime at -1.
		 */
		public void initTime_error(String time){
			try {
				times=time.split("\\^");
				nearOpenTime=null;
				nearCloseTime=null;
				openTime = null;
				closeTime = null;
				nextCloseTime=-1;
				nextOpenTime=-1;
				oList = new ArrayList<LcdOnoffCustomTime>();
				cList = new ArrayList<LcdOnoffCustomTime>();
				LcdOnoffCustomTime.formatTime(time, oList, cList);
				Collections.sort(cList,new LcdOnoffCustomTime());

				LcdOnoffCustomTime[] t1=cList.toArray(new LcdOnoffCustomTime[]{});

				StringBuilder target = new StringBuilder();
				for (LcdOnoffCustomTime v:t1)
				{
					target.append(v.toString());
					target.append("^");
				}
				// times is rebuilt here and again once the opens are appended, ending as sorted
				// closes followed by sorted opens.
				times=target.toString().split("\\^");

				Collections.sort(oList,new LcdOnoffCustomTime());

				LcdOnoffCustomTime[] t2=oList.toArray(new LcdOnoffCustomTime[oList.size()]);

				for (LcdOnoffCustomTime v:t2)
				{
					target.append(v.toString());
					target.append("^");
				}
				times=target.toString().split("\\^");

				nearCloseTime  = LcdOnoffCustomTime.getNearTime(new LcdOnoffCustomTime(), cList);//从现在天时间开始,在列表中找近期关机时间
				closeTime = LcdOnoffCustomTime.currentTime;//关机时间从0点开始第n天的时间
				closeDay = LcdOnoffCustomTime.apartDay;//关机时间

				if (null != nearCloseTime)//列表中有关机的时间
				{
					//get closeTime
					nextCloseTime  = LcdOnoffCustomTime.getTime(apartDay, nearCloseTime.getHours(), nearCloseTime.getMinute());
					formatTime("休眠时间:", nextCloseTime);
					//get openTime
					nearOpenTime = LcdOnoffCustomTime.getNearTime(nearCloseTime, oList);
					openTime = LcdOnoffCustomTime.currentTime;
					openDay = LcdOnoffCustomTime.apartDay;//开机时间
					nextOpenTime = LcdOnoffCustomTime.getTime(closeDay + apartDay, nearOpenTime.getHours(), nearOpenTime.getMinute());
					formatTime("唤醒时间",nextOpenTime);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Unlike initTime_error, the next close and the next open are each searched from now, and
		 * a miss stores 0. Example: at 10:00 with close 12:00 and open 08:00, nextCloseTime is
		 * today 12:00 and nextOpenTime is 0, since 08:00 has passed.
		 */
		public void initTime(String time) {
			try {


				nearOpenTime = null;
				nearCloseTime = null;
				openTime = null;
				closeTime = null;
				nextCloseTime = -1;
				nextOpenTime = -1;
				oList = new ArrayList<LcdOnoffCustomTime>();
				cList = new ArrayList<LcdOnoffCustomTime>();

				LcdOnoffCustomTime.formatTime(time, oList, cList);

				Collections.sort(cList, new LcdOnoffCustomTime());
				Collections.sort(oList, new LcdOnoffCustomTime());
				// closeTime and closeDay must be read right after this call, before the open
				// search overwrites the static fields.
				nearCloseTime = LcdOnoffCustomTime.getNearTime(new LcdOnoffCustomTime(), cList);//从现在天时间开始,在列表中找近期关机时间
				closeTime = LcdOnoffCustomTime.currentTime;//关机时间从0点开始第n天的时间
				closeDay = LcdOnoffCustomTime.apartDay;//关机时间
				if (null != nearCloseTime)//列表中有关机的时间
				{
					//get closeTime
					nextCloseTime = LcdOnoffCustomTime.getTime(apartDay, nearCloseTime.getHours(), nearCloseTime.getMinute());
					formatTime("休眠时间:", nextCloseTime);
				}
				else
				{
					nextCloseTime = 0;//未取到休眠时间
				}

				nearOpenTime = LcdOnoffCustomTime.getNearTime_ON(new LcdOnoffCustomTime(), oList);//从现在天时间开始,在列表中找近期开机时间
				openTime = LcdOnoffCustomTime.On_currentTime;
				openDay = LcdOnoffCustomTime.On_apartDay;//开机时间
				if (null != nearOpenTime)//列表中有开机的时间
				{
					//get openTime
					nextOpenTime = LcdOnoffCustomTime.getTime(On_apartDay, nearOpenTime.getHours(), nearOpenTime.getMinute());
					formatTime("唤醒时间:",nextOpenTime);
				}
				else {
					nextOpenTime = 0;//未取到唤醒时间
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Expands the weekly schedule into per-day action entries and finds the latest action at
		 * or before now. When nothing is found, the print throws and the catch leaves
		 * prevActionTime null.
		 */
		public void initWorkTime(String time)
		{
			try {
				actionList = new ArrayList<LcdOnoffCustomTime>();
				formatActionTime(time, actionList);
				Collections.sort(actionList, new LcdOnoffCustomTime());
				prevActionTime  = LcdOnoffCustomTime.getPrevActionTime(new LcdOnoffCustomTime(), actionList);//从现在时间开始,在列表中找上一个动作时间
				String t="time:" + prevActionTime.get_Week_Hour_Min_Time();
				System.out.println(t);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Seconds from now to 00:00:01 tomorrow, e.g. 3601 at 23:00:00.
		 */
		public Long GetNextDayTime()
		{
			long nextDayTime = 0;
			int nextDay = 1;
			Long ctime=System.currentTimeMillis();
			nextDayTime = LcdOnoffCustomTime.getTime(nextDay,0,0,1);
			Long count = (nextDayTime - ctime)/1000;

			return count;
		}

		/**
		 * Walks today from midnight. Each open already passed is paired with the next close after
		 * it, adding close minus open, or now minus open when that close is still ahead or
		 * missing; an open not yet reached ends the walk. The result is in seconds.
		 */
		public Long GetTodayPlanWorkTime(String time)
		{
			Long Count = 0L;
			try {
				List<LcdOnoffCustomTime> oList = new ArrayList<LcdOnoffCustomTime>();
				List<LcdOnoffCustomTime> cList = new ArrayList<LcdOnoffCustomTime>();

				LcdOnoffCustomTime.formatTime(time, oList, cList);
				Collections.sort(cList, new LcdOnoffCustomTime());
				LcdOnoffCustomTime[] t1 = cList.toArray(new LcdOnoffCustomTime[]{});

				StringBuilder target = new StringBuilder();
				for (LcdOnoffCustomTime v : t1) {
					target.append(v.toString());
					target.append("^");
				}

				Collections.sort(oList, new LcdOnoffCustomTime());
				LcdOnoffCustomTime[] t2 = oList.toArray(new LcdOnoffCustomTime[oList.size()]);

				for (LcdOnoffCustomTime v : t2) {
					target.append(v.toString());
					target.append("^");
				}

				int finishday = 0;

				LcdOnoffCustomTime IndexTime = new LcdOnoffCustomTime(true);
				LcdOnoffCustomTime nearOpenTime = null, nearCloseTime = null;
				int openDay = 0,closeDay = 0;

				Long ctime = System.currentTimeMillis();
				// Example: opens at 08:00 and 13:00, close at 12:00, now 14:00. The walk adds
				// 12:00 - 08:00, moves to 12:00, finds 13:00 with no later close, and adds 14:00 -
				// 13:00, giving 18000.
				while (finishday <= 0)
				{
					nearOpenTime = LcdOnoffCustomTime.getNearTime(IndexTime, oList);
					openDay = LcdOnoffCustomTime.apartDay;
					if (nearOpenTime != null)
					{
						if (openDay == 0)
						{
							long opentime = LcdOnoffCustomTime.getTime2(openDay, nearOpenTime.getHours(),nearOpenTime.getMinute(),0);

							//下一次开机还没到，今天的计划工作时间统计结束
							if (opentime - ctime >= 0 )
							{
								finishday = 1;
								continue;
							}

							nearCloseTime = LcdOnoffCustomTime.getNearTime(nearOpenTime, cList);

							closeDay = LcdOnoffCustomTime.apartDay;
							if (nearCloseTime != null && closeDay == 0) {
								// Moving the index to this close makes the next open search start
								// strictly after it.
								IndexTime = nearCloseTime;
								long closetime = LcdOnoffCustomTime.getTime2(closeDay, nearCloseTime.getHours(), nearCloseTime.getMinute(), 0);
								if (closetime - ctime >= 0) {
									finishday = 1;
									Count += ctime - opentime;
									continue;
								}

								Count += closetime - opentime;
								continue;
							}
							else {
								finishday = 1;
								Count += ctime - opentime;
								continue;
							}
						}
						else {
							finishday = 1;
							break;
						}
					}
					else {
						finishday = 1;
						break;
					}
				}
				Count=Count / 1000;
			}
			catch (Exception e)
			{
			}
			return Count;
		}

		/**
		 * Counts scheduled on-time in seconds between two "yyyy-MM-dd HH:mm:ss" instants, and
		 * counts the whole span when timming is empty. The search starts at the start instant's
		 * weekday and time. Each open or close found is placed on the end date's day and clamped
		 * into the start-to-end range.
		 */
		public Long GetDateWorkTime(String stime,String etime,String timming)
		{
			Long Count = 0L;
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
				Date sdate = sdf.parse(stime);
				LcdOnoffCustomTime IndexTime = new LcdOnoffCustomTime(sdate);




				Date edate = sdf.parse(etime);

				Long starttime = LcdOnoffCustomTime.getTime(sdf.parse(stime));
				Long ctime = LcdOnoffCustomTime.getTime(edate);

				if (!timming.equals("")) {
					List<LcdOnoffCustomTime> oList = new ArrayList<LcdOnoffCustomTime>();
					List<LcdOnoffCustomTime> cList = new ArrayList<LcdOnoffCustomTime>();

					LcdOnoffCustomTime.formatTime(timming, oList, cList);
					Collections.sort(cList, new LcdOnoffCustomTime());
					LcdOnoffCustomTime[] t1 = cList.toArray(new LcdOnoffCustomTime[]{});

					StringBuilder target = new StringBuilder();
					for (LcdOnoffCustomTime v : t1) {
						target.append(v.toString());
						target.append("^");
					}

					Collections.sort(oList, new LcdOnoffCustomTime());
					LcdOnoffCustomTime[] t2 = oList.toArray(new LcdOnoffCustomTime[oList.size()]);

					for (LcdOnoffCustomTime v : t2) {
						target.append(v.toString());
						target.append("^");
					}

					int finishday = 0;


					LcdOnoffCustomTime nearOpenTime = null, nearCloseTime = null;
					int openDay = 0, closeDay = 0;
					boolean findopentime = false, findclosetime = false;
					// Example: start 08:30, end 18:00 on the same day, open 9:00 and close 12:00
					// on that weekday. The first pass adds 09:00 to 12:00; the second finds
					// nothing later and adds end minus end, giving 10800.
					while (finishday <= 0) {
						nearCloseTime = LcdOnoffCustomTime.getNearTime(IndexTime, cList);
						closeDay = LcdOnoffCustomTime.apartDay;

						nearOpenTime = LcdOnoffCustomTime.getNearTime(IndexTime, oList);
						openDay = LcdOnoffCustomTime.apartDay;
						long opentime = starttime,closetime = ctime;

						if (nearOpenTime != null) {
							if (openDay == 0) {
								findopentime = true;
								opentime = LcdOnoffCustomTime.getTime2(edate, nearOpenTime.getHours(),nearOpenTime.getMinute(),0);//lcd开机状态进入，也会要统计计时的
								// An open earlier than the start is raised to the start, and the
								// walk ends after this pass.
								if (opentime < starttime)
								{
									opentime = starttime;
									finishday = 1;
								}
								if (opentime > ctime)
								{
									finishday = 1;
									opentime = ctime;
								}
							}
							else
							{
								finishday = 1;

								if (findopentime)
								{
									opentime = ctime;
								}
								else
								{
									opentime = starttime;
								}
							}
						}
						else
						{
							finishday = 1;
							opentime = findopentime ? ctime : starttime;
						}

						if (nearCloseTime != null)
						{
							if (closeDay == 0)
							{
								findclosetime = true;
								closetime = LcdOnoffCustomTime.getTime2(edate, nearCloseTime.getHours(), nearCloseTime.getMinute(), 0);
								if (closetime > ctime) {
									finishday = 1;
									closetime = ctime;
								}
							}
							else
							{
								finishday = 1;
								closetime = ctime;
							}
						}
						else
						{
							finishday = 1;
							if (findclosetime)
							{
								closetime = ctime;
							}
							else
							{
								closetime = starttime;
							}
						}
						if (closetime >= opentime) {
							Count += closetime - opentime;
						}
						else//错开
						{
							// When the close falls before the open, the span is counted from the
							// start instead.
							opentime = starttime;
							Count += closetime - opentime;
						}
						// The next pass searches after this close; when it is null, finishday is
						// already 1, so the loop ends.
						IndexTime = nearCloseTime;
					}
				}
				else
					Count = ctime - starttime;
				Count=Count / 1000;
			}
			catch (Exception e)
			{
			}
			return Count;
		}

		/**
		 * From now, adds the time up to each coming close, then restarts at the next open after
		 * that close. With no close left, it counts up to getTime(0,23,59) plus 59 s.
		 */
		public Long getTodayCountTime(String time)
		{
			Long Count = 0L;
			try {
				String[] times = time.split("\\^");
				long nextOpenTime = -1;
				List<LcdOnoffCustomTime> oList = new ArrayList<LcdOnoffCustomTime>();
				List<LcdOnoffCustomTime> cList = new ArrayList<LcdOnoffCustomTime>();

				LcdOnoffCustomTime.formatTime(time, oList, cList);
				Collections.sort(cList, new LcdOnoffCustomTime());
				LcdOnoffCustomTime[] t1 = cList.toArray(new LcdOnoffCustomTime[]{});

				StringBuilder target = new StringBuilder();
				for (LcdOnoffCustomTime v : t1) {
					target.append(v.toString());
					target.append("^");
				}
				times = target.toString().split("\\^");

				Collections.sort(oList, new LcdOnoffCustomTime());

				LcdOnoffCustomTime[] t2 = oList.toArray(new LcdOnoffCustomTime[oList.size()]);

				for (LcdOnoffCustomTime v : t2) {
					target.append(v.toString());
					target.append("^");
				}
				times = target.toString().split("\\^");




				int finishday = 0;

				LcdOnoffCustomTime IndexTime = new LcdOnoffCustomTime();
				LcdOnoffCustomTime nearOpenTime = null, nearCloseTime = null, openTime = null, closeTime = null;
				int openDay = 0, closeDay = 0;

				// ctime starts at now and jumps to the following open after each close. Example:
				// at 10:00 with close 12:00, open 13:00 and close 17:00, it adds 2 h, restarts at
				// 13:00, adds 4 h, finds no open after 17:00 and returns 21600.
				Long ctime = System.currentTimeMillis();
				while (finishday <= 0) {
					nearCloseTime = LcdOnoffCustomTime.getNearTime(IndexTime, cList);
					closeTime = LcdOnoffCustomTime.currentTime;
					closeDay = LcdOnoffCustomTime.apartDay;
					if (nearCloseTime != null) {
						if (closeDay != 0) {
							finishday = 1;
							// This sum is today's 23:59:59.
							Count = Count + (LcdOnoffCustomTime.getTime(0, 23, 59) - ctime + 59000L);
						}
						else {
							long nextCloseTime = LcdOnoffCustomTime.getTime(closeDay, nearCloseTime.getHours(), nearCloseTime.getMinute());//加上工作的时间
							Count = Count + (nextCloseTime - ctime);
							formatTime("关机时间:", nextCloseTime);


							nearOpenTime = LcdOnoffCustomTime.getNearTime(nearCloseTime, oList);
							openTime = LcdOnoffCustomTime.currentTime;
							openDay = LcdOnoffCustomTime.apartDay; //开机时间
							if (nearOpenTime == null || openDay != 0) {
								finishday = 1;

							}
							else {

								nextOpenTime = LcdOnoffCustomTime.getTime(closeDay + openDay, nearOpenTime.getHours(), nearOpenTime.getMinute());
								IndexTime = nearOpenTime;
								ctime = nextOpenTime;
							}


							// When no later open was found, this logs -1 or the previous open.
							formatTime("开机时间", nextOpenTime);
							continue;
						}
					} else {
						finishday = 1;
						Count = Count + (LcdOnoffCustomTime.getTime(0, 23, 59) - ctime + 59000L);
						continue;
					}
				}

				Count=Count / 1000;
			}
			catch (Exception e)
			{
			}
			return Count;
		}

	}

}
