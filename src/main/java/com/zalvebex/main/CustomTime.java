/*
 * Represents weekly schedule entries as strings of the form "weekmask_flag_H:M", where the week
 * mask holds one hex digit per weekday and the flag marks open ("1"), close ("0") or, in volume
 * lists, a volume value. Static helpers turn "^"-separated schedules into entry lists, find the
 * next matching entry up to seven days ahead, and build epoch milliseconds from day offsets and
 * clock times. getNearTime reports extra results through the shared static fields apartDay and
 * currentTime, so callers read them right after each call. The nested TimeTool combines these to
 * find next shutdown, startup, reboot and volume times and to sum the seconds falling inside
 * open-to-close intervals.
 */
package com.zalvebex.main;

import android.util.Log;

import com.zalvebex.util.ADCDateTimeUtil;
import com.zalvebex.util.VSLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Doubles as a Comparator so sorting calls can pass a fresh instance; constructing one also builds
 * a time string for now.
 */
public class CustomTime implements Comparator<CustomTime> {
	/**
	 * Each weekday owns one hex digit, Monday in the lowest, so masks combine with | and test with
	 * &; WEEK_ALL sets all seven digits.
	 */
	public final static int WEEK1 = 0x00000001;
	public final static int WEEK2 = 0x00000010;
	public final static int WEEK3 = 0x00000100;
	public final static int WEEK4 = 0x00001000;
	public final static int WEEK5 = 0x00010000;
	public final static int WEEK6 = 0x00100000;
	public final static int WEEK7 = 0x01000000;
	public final static int WEEK_ALL = 0x01111111;
	// 星期一到星期日，最后一项为全部
	public static final int[] WEEKS = new int[] { WEEK1, WEEK2, WEEK3, WEEK4,
			WEEK5, WEEK6, WEEK7, WEEK_ALL };
	// 星期天到星期六
	public static final int[] WEEKS2 = new int[] { WEEK7,WEEK1, WEEK2, WEEK3, WEEK4,
		WEEK5, WEEK6 };
	/**
	 * The week mask is written as a decimal integer and hours and minutes are not zero-padded, so
	 * Wednesday 9:05 open is "256_1_9:5".
	 */
	private String time;
	/**
	 * Day offset (0 for the same day) of the entry found by the latest successful getNearTime; a
	 * search that finds nothing leaves it unchanged.
	 */
	public static int apartDay = 0;

	public CustomTime() {
		Calendar cal = Calendar.getInstance();
		// getWeekOfDate returns 1..7 from Monday, hence the -1 index into WEEKS; the flag is
		// always "1" here.
		time = WEEKS[getWeekOfDate() - 1] + "_1" + "_" + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);
	}

	public CustomTime(boolean b) {
		if(b) {
			// 00:00 of today, used as a day-start search point.
			time = WEEKS[getWeekOfDate() - 1] + "_1" + "_" + 0 + ":" + 0;
		} else {
			Calendar cal = Calendar.getInstance();
			time = WEEKS[getWeekOfDate() - 1] + "_1" + "_" + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);
		}
	}
	public CustomTime(Date index) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(index);
		time = WEEKS[getWeekOfDate(index) - 1] + "_1" + "_" + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);
	}
	public CustomTime(int week) {
		// The mask is taken as given at 00:00, so getNearTime's step to the next day accepts any
		// entry on that day.
		time = week + "_1" + "_" + 0  + ":" + 0;
	}
	public CustomTime(String time) {
		// Only the shape is checked: three "_" parts and a third part with one ":"; non-numeric
		// parts pass here and fail later in the getters with NumberFormatException.
		if (time == null || time.equalsIgnoreCase("")
				|| time.split("\\_").length != 3
				|| time.split("\\_")[2].split("\\:").length != 2) {
			throw new IllegalArgumentException("时间格式不正确");
		}
		this.time = time;
	}

	public static int getWeekOfDate() {
		Calendar cal = Calendar.getInstance();
		// Calendar counts Sunday as 1, so subtracting one gives Sunday 0, which becomes 7, making
		// Monday 1 through Sunday 7.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w <= 0)
			w = 7;
		return w;
	}
	public static int getWeekOfDate(Date index) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(index);
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w <= 0)
			w = 7;
		return w;
	}
	public static CustomTime getNearTime(CustomTime currentTime,
			List<CustomTime> oList) {
		return getNearTime(currentTime, oList, 0);
	}

	/**
	 * The date shifts by day days from today (Calendar rolls months over); seconds become 0 but
	 * milliseconds keep the current value, unlike getTime2 below.
	 */
	public static long getTime(int day, int hh, int mm) {
		Calendar closeTime = Calendar.getInstance();
		closeTime.set(Calendar.DATE, closeTime.get(Calendar.DATE) + day);
		closeTime.set(Calendar.HOUR_OF_DAY, hh);
		closeTime.set(Calendar.MINUTE, mm);
		closeTime.set(Calendar.SECOND, 0);
		long time = closeTime.getTimeInMillis();
		return time;
	}
	public static long getTime(Date index) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(index);
		return cal.getTime().getTime();
	}

	public static long getTime2(int day, int hh, int mm,int ss) {
		Calendar closeTime = Calendar.getInstance();
		closeTime.set(Calendar.DATE, closeTime.get(Calendar.DATE) + day);
		closeTime.set(Calendar.HOUR_OF_DAY, hh);
		closeTime.set(Calendar.MINUTE, mm);
		closeTime.set(Calendar.SECOND, ss);
		closeTime.set(Calendar.MILLISECOND, 0);
		 long time = closeTime.getTimeInMillis();
		return time;
	}

	public static long getTime2(Date index1, int hh, int mm,int ss) {
		Calendar closeTime = Calendar.getInstance();
		closeTime.setTime(index1);
		closeTime.set(Calendar.HOUR_OF_DAY, hh);
		closeTime.set(Calendar.MINUTE, mm);
		closeTime.set(Calendar.SECOND, ss);
		closeTime.set(Calendar.MILLISECOND, 0);
		long time = closeTime.getTimeInMillis();
		return time;
	}

	public static long getTime(int day, int hh, int mm, int ss) {
		Calendar closeTime = Calendar.getInstance();
		closeTime.set(Calendar.DATE, closeTime.get(Calendar.DATE) + day);
		closeTime.set(Calendar.HOUR_OF_DAY, hh);
		closeTime.set(Calendar.MINUTE, mm);
		closeTime.set(Calendar.SECOND, ss);
		 long time = closeTime.getTimeInMillis();
		return time;
	}

	/**
	 * Same as getTime but counted from the given epoch time instead of now.
	 */
	public static long getTime3(long index, int day, int hh, int mm) {
		Calendar closeTime = Calendar.getInstance();
		closeTime.setTimeInMillis(index);
		closeTime.set(Calendar.DATE, closeTime.get(Calendar.DATE) + day);
		closeTime.set(Calendar.HOUR_OF_DAY, hh);
		closeTime.set(Calendar.MINUTE, mm);
		closeTime.set(Calendar.SECOND, 0);
		long time = closeTime.getTimeInMillis();
		return time;
	}

	/**
	 * The raw list entry matched by the latest successful getNearTime; TimeTool copies it into its
	 * closeTime and openTime fields.
	 */
	private static CustomTime currentTime = null;

	/**
	 * Finds the entry first at or after currentTime on currentTime's weekday; if none, retries
	 * from 00:00 of the next weekday with day+1, up to day 7, so the same weekday one week later
	 * is the last try. Example: from Wednesday 22:30 with only a Thursday 8:00 entry, the
	 * Wednesday pass fails, the Thursday pass matches and apartDay becomes 1.
	 */
	private static CustomTime getNearTime(CustomTime currentTime,
			List<CustomTime> oList, int day) {
		CustomTime reTime = null;
		long minTime = Long.MAX_VALUE;
		for (CustomTime customTime : oList) {
			// Every bit of currentTime's mask must be in the entry's mask, so an entry for Monday
			// and Wednesday matches a Wednesday search.
			if (currentTime.getWeek() == (currentTime.getWeek() & customTime
					.getWeek())) {
				long currentMS = currentTime.getTime();
				long customMS = customTime.getTime();
				// Both times are placed on today's date, so only the clock time matters; earlier
				// entries are skipped and an equal one is taken.
				if ((customMS - currentMS) >= 0) {
					if (((customMS - currentMS) < minTime)) {
						minTime = customMS - currentMS;
						// The returned copy carries the weekday being searched rather than the
						// entry's full mask, so feeding it back into getNearTime searches that
						// day.
						reTime = new CustomTime(currentTime.getWeek() + "_"
								+ customTime.toString().split("\\_")[1] + "_"
								+ customTime.toString().split("\\_")[2]);
						CustomTime.currentTime = customTime;
						apartDay = day;
					}
				}
			}
		}
		if (reTime == null && day <= 6) {
			// Shifting by four moves to the next weekday's digit, e.g. WEEK3 to WEEK4; past WEEK7
			// it wraps to WEEK1.
			reTime = getNearTime(new CustomTime(currentTime.getWeek() << 4 > WEEK7 ? WEEK1 : currentTime.getWeek() << 4) ,oList,day + 1);
		}
		return reTime;
	}

	/**
	 * Splits on "^" and sorts entries by flag: "1" goes to openTime, every other flag to
	 * closeTime. Entries that fail the constructor or lack a flag are dropped silently, so an
	 * empty string yields two empty lists.
	 */
	public static void formatTime(String time, List<CustomTime> openTime,
			List<CustomTime> closeTime) {
		String[] times = time.split("\\^");
		for (int i = 0; i < times.length; i++) {
			try {
				String t = times[i];
				if (t.split("\\_")[1].equalsIgnoreCase("1")) {
					openTime.add(new CustomTime(t));
				} else {
					closeTime.add(new CustomTime(t));
				}
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Keeps every well-formed entry whatever its flag, so the middle field can carry a value such
	 * as a volume.
	 */
	public static void formatVomumeTime(String time, List<CustomTime> VolumeTime) {
		String[] times = time.split("\\^");
		for (int i = 0; i < times.length; i++) {
			try {
				String t = times[i];
				VolumeTime.add(new CustomTime(t));
			} catch (Exception e) {
			}
		}
	}

	public int getWeek() {
		int len = Integer.parseInt(time.split("\\_")[0]);
		return len;
	}

	public int getHours() {
		int len = Integer.parseInt(time.split("\\_")[2].split("\\:")[0]);
		return len;
	}

	public int getMinute() {
		int len = Integer.parseInt(time.split("\\_")[2].split("\\:")[1]);
		return len;
	}

	public boolean isOpenTime() {
		return time.split("\\_")[1].equalsIgnoreCase("1");
	}

	public boolean isCloseTime() {
		return time.split("\\_")[1].equalsIgnoreCase("0");
	}
	public String getOpenCloseString() {
		return time.split("\\_")[1];
	}
	public String getHMString() {
		return time.split("\\_")[2];
	}

	/**
	 * Today's date at the entry's hour and minute, with seconds and milliseconds taken from now;
	 * used for ordering and differences within one day.
	 */
	public long getTime() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, getHours());
		cal.set(Calendar.MINUTE, getMinute());
		return cal.getTimeInMillis();
	}

	/**
	 * True when the two masks share at least one weekday and both flag and "H:M" text are equal;
	 * being a text comparison, "9:5" and "09:05" differ.
	 */
	public boolean include(CustomTime target) {
		if (target == null
				|| (this.getWeek() & target.getWeek()) == 0
				|| !this.getOpenCloseString().equalsIgnoreCase(target.getOpenCloseString())
				|| !this.getHMString().equalsIgnoreCase(target.getHMString())
				)
			return false;
		else
			return true;
	}

	public String toString() {
		return time;
	}

	@Override
	public int compare(CustomTime lhs, CustomTime rhs) {
		long flag = lhs.getTime() - rhs.getTime();
		// Orders by clock time, then by week mask; it never returns 0, and equal masks put lhs
		// after rhs.
		return flag == 0 ? (lhs.getWeek() < rhs.getWeek() ? -1 : 1) : (int)flag;
	}
	/**
	 * Holds the results of the last initTime, initAutoRebootTime or initVolumeTime call in public
	 * fields; each init method catches its own exceptions, so a failure leaves fields partly
	 * updated instead of throwing.
	 */
	public static class TimeTool {

		public List<CustomTime> oList;
		public List<CustomTime> cList;
		public String[] times;
		/**
		 * closeTime and openTime hold the raw matched entries, nearCloseTime and nearOpenTime the
		 * day-specific copies returned by getNearTime.
		 */
		public CustomTime openTime, closeTime, nearOpenTime, nearCloseTime, volumeTime, IndexTime;
		// 下次关机、开机的时间
		public long nextCloseTime = -1;
		public long nextOpenTime = -1;
		// 距离关机、开机的天数
		public int closeDay = 0;
		public int openDay = 0;
		// 最近一次关机的时间点
		public long lastNearCloseTime;
		// 最近一次关机之后的开机时间点
		public long lastCloseNearOpenTime;
		public boolean isWork;
		public String currentVolume;
		public long nextVolumeString;
		public String time = " ";
		public List<CustomTime> vList;
		public List<CustomTime> rList;
		public long nextrebootTime = -1;
		public TimeTool() {
			// An empty schedule gives empty lists, so nextCloseTime and nextOpenTime stay -1 until
			// initTime gets real data.
			this.initTime();
		}
		/**
		 * Logs ms as "yyyy-MM-dd HH:mm" at error level with oder as the tag.
		 */
		public static void formatTime(String oder, long ms) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			String sDate = sdf.format(new Date(ms));
			Log.e(oder, sDate);
		}
		public void initTime() {
			initTime("");
		}

		/**
		 * Fills oList and cList, finds the next close from now and the open after it, and stores
		 * both as epoch times; -1 in nextCloseTime or nextOpenTime means none was found.
		 */
		public void initTime(String time) {
			try {
				times = time.split("\\^");
				nearOpenTime = null;
				nearCloseTime = null;
				openTime = null;
				closeTime = null;
				nextCloseTime = -1;
				nextOpenTime = -1;
				oList = new ArrayList<CustomTime>();
				cList = new ArrayList<CustomTime>();
				CustomTime.formatTime(time, oList, cList);
			
				Collections.sort(cList, new CustomTime());
				CustomTime[] t1 = cList.toArray(new CustomTime[0]);
				
				StringBuilder target = new StringBuilder();
				for (CustomTime time1 : t1) {
					target.append(time1.toString());
					target.append("^");
				}
				times = target.toString().split("\\^");
				Collections.sort(oList, new CustomTime());
				CustomTime[] t2 = oList.toArray(new CustomTime[oList.size()]);
				for (CustomTime time2 : t2) {
					target.append(time2.toString());
					target.append("^");
				}
				// times ends as the sorted close entries followed by the sorted open entries.
				times = target.toString().split("\\^");

				nearCloseTime = getNearTime(new CustomTime(), cList);
				closeTime = currentTime;
				//最近的关机时间
				lastNearCloseTime = getLastCloseTime(cList);
				//最近的开机时间
				lastCloseNearOpenTime = getLastCloseNearOpenTime(lastNearCloseTime,oList);
				// The two getLast calls above do not touch apartDay, so it still holds the close
				// search's day offset.
				closeDay = apartDay;

				if (nearCloseTime != null) {
					nextCloseTime = getTime(apartDay, nearCloseTime.getHours(),
							nearCloseTime.getMinute());
					formatTime("关机时间:", nextCloseTime);
					// Searches from the close's own weekday and time. Example: close today
					// Wednesday 22:30, open only Thursday 8:00; apartDay is 1, so nextOpenTime is
					// getTime(0 + 1, 8, 0), Thursday 08:00. With no open entry, nearOpenTime is
					// null, the getHours call throws and nextOpenTime stays -1.
					nearOpenTime = getNearTime(nearCloseTime, oList);
					openTime = currentTime;
					openDay = apartDay;
					// The offsets add because apartDay here counts days from the close's day, not
					// from today.
					nextOpenTime = getTime(closeDay + apartDay,
							nearOpenTime.getHours(), nearOpenTime.getMinute());
					formatTime("开机时间", nextOpenTime);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Reboot entries reuse the volume parser and the forward search; nextrebootTime stays -1
		 * for an empty or unmatched list.
		 */
		public void initAutoRebootTime(String Rbttime) {
			try {
				times = Rbttime.split("\\^");
				nextrebootTime = -1;
				rList = new ArrayList<CustomTime>();
				formatVomumeTime(Rbttime, rList);
				Collections.sort(rList, new CustomTime());
				nextrebootTime = getNextVolumeTime(rList);	
				VSLog.Tracelog("i", "AutoRebootTime", "下次重启时间：" + nextrebootTime);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * currentVolume is reset to "0" first; when no entry matches in the backward search,
		 * volumeTime is null, the getOpenCloseString call throws, and currentVolume stays "0"
		 * while nextVolumeString keeps its earlier value.
		 */
		public void initVolumeTime(String vlm) {
			try {
				currentVolume = "0";
				times = vlm.split("\\^");
				vList = new ArrayList<CustomTime>();
				formatVomumeTime(vlm, vList);
				Collections.sort(vList, new CustomTime());
				volumeTime = getLastVolumeTime(vList);
				currentVolume = volumeTime.getOpenCloseString();
				VSLog.Tracelog("i", "Customtime", "本次音量：" + volumeTime.getOpenCloseString());
				nextVolumeString = getNextVolumeTime(vList);
				VSLog.Tracelog("i", "Customtime", "下次音量：" + nextVolumeString);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}


		//获取最近的关机时间
		private long getLastCloseTime(List<CustomTime> vList) {
			// Walks back from today to six days earlier; today the cutoff is the current time from
			// ADCDateTimeUtil, earlier days use the fixed 23:59:59, and each candidate must
			// include that day's weekday bit. Returns -1 for an empty list or no hit.
			long t=-1;
		    try{
				if(vList.size()!=0)
				{
					// After the -1, Sunday is 0 through Saturday 6, matching WEEKS2, which starts
					// at Sunday.
					int w = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) -1;//获得当前星期几（0-6）
					String NowTime = ADCDateTimeUtil.getTodayDateTimebypattern("HH:mm:ss");//获得当前时间
					for(int j=0;j<7;j++)
					{
						// Adding 7 before the modulo keeps the index non-negative, e.g. Monday (1)
						// with j=3 gives 5, Friday.
						int q=(w+7-j)%7;
						if(j!=0)
							NowTime="23:59:59";
						// Sorted lists are ascending, so scanning from the end takes the latest
						// clock time that CompareTime accepts.
						for(int i=vList.size()-1;i>=0;i--)
						{
							CustomTime citem=vList.get(i);
							String StrHMString =citem.getHMString()+":00";
							if(ADCDateTimeUtil.CompareTime(NowTime,StrHMString)&&((citem.getWeek() & (WEEKS2[q])) == (WEEKS2[q])))
							{
								// A negative offset places the result j days before today.
								t= getTime(-j, citem.getHours(),citem.getMinute());  	  	
								return t;
							}
						}
					}
				}
			}
		   catch(Exception e)
		   {
		   }
			return t;
		}
		
		/**
		 * Same backward walk as getLastCloseTime but returns the entry itself, so its middle field
		 * can serve as the current volume; null when nothing matches.
		 */
		private CustomTime getLastVolumeTime(List<CustomTime> vList) {
			CustomTime t=null;
		    try{
				if(vList.size()!=0)
				{
					int w = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) -1;//获得当前星期几（0-6）
					String NowTime = ADCDateTimeUtil.getTodayDateTimebypattern("HH:mm:ss");//获得当前时间
					for(int j=0;j<7;j++)
					{
						int q=(w+7-j)%7;
						if(j!=0)
							NowTime="23:59:59";
						for(int i=vList.size()-1;i>=0;i--)
						{
							CustomTime citem=vList.get(i);
							String StrHMString =citem.getHMString()+":00";
							if(ADCDateTimeUtil.CompareTime(NowTime,StrHMString)&&((citem.getWeek() & (WEEKS2[q])) == (WEEKS2[q])))
							{  	
								t=citem;
								return t;
							}
						}
					}
				}
			}
		   catch(Exception e)
		   {
		   }
			return t;
		}
		
		/**
		 * Walks forward from the close's weekday; on that day an entry must pass CompareTime
		 * against the close's time of day from gettime3, on later days any entry with that weekday
		 * bit qualifies, and ascending order takes the earliest. The result lies j days after the
		 * close's date; -1 when closetm is -1 or oList is empty.
		 */
		private long getLastCloseNearOpenTime(long closetm, List<CustomTime> oList) {
			long t=-1;
			 try{
				 if(oList.size()!=0 && closetm!=-1)
					{
						Calendar c = Calendar.getInstance();
						c.setTimeInMillis(closetm);
						int w = c.get(Calendar.DAY_OF_WEEK) -1;						
						String NowTime = ADCDateTimeUtil.gettime3(closetm);						
						for(int j=0;j<7;j++)
						{
							int q=(w+j)%7;
							if(j!=0)
								NowTime="00:00:01";
							for(int i=0;i<oList.size();i++)
							{
								CustomTime citem=oList.get(i);
								String StrHMString =citem.getHMString()+":00";
								if((j!=0||ADCDateTimeUtil.CompareTime(StrHMString,NowTime))&&((citem.getWeek() & (WEEKS2[q])) == (WEEKS2[q])))
								{ 
									t=getTime3(closetm,j, citem.getHours(),citem.getMinute());  	  	
									return t;
								}
							}
						}
					}	
			 }catch(Exception e)
		    	{
			 
		    	}
			return t;
		}

		
		/**
		 * Days forward from week1 to week2, 7 for the same day, e.g. from 5 to 2 gives 2 + 7 - 5 =
		 * 4.
		 */
		private int differWeek(int week1, int week2) {
			if (week1 == week2)
				return 7;
			else
				return week1 < week2 ? week2 - week1 : week2 + 7 - week1;
		}
		//获取下次音量调节的时间
		private long getNextVolumeTime(List<CustomTime> vList) {
			// Forward counterpart of getLastCloseTime from now: today an entry must pass
			// CompareTime against the current time, later days take the earliest entry with that
			// weekday bit, up to six days ahead; -1 when nothing matches.
			long t=-1;
			try{
				if(vList.size()!=0)
				{
					int w = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) -1;//获得当前星期几（0-6）
					String NowTime = ADCDateTimeUtil.getTodayDateTimebypattern("HH:mm:ss");//获得当前时间
					for(int j=0;j<7;j++)
					{
						int q=(w+j)%7;
						if(j!=0)
							NowTime="00:00:01";
						for(int i=0;i<vList.size();i++)
						{
							CustomTime citem=vList.get(i);
							String StrHMString =citem.getHMString()+":00";
							if((j!=0||ADCDateTimeUtil.CompareTime(StrHMString,NowTime))&&((citem.getWeek() & (WEEKS2[q])) == (WEEKS2[q])))
							{ 
								t=getTime(j, citem.getHours(),citem.getMinute());  	  	
								return t;
							}
						}
					}
				}	
			}catch(Exception e)
			{
			} 
			
			return t;
		}
		
		  //计算距离次日00:00:01的秒数
	    public Long GetNextDayTime()
	    {
	      Long count =Long.valueOf(0);
	      Long ctime =System.currentTimeMillis();
	      // The target keeps the current milliseconds, so at 23:00:00 this gives 3601.
	      count=(CustomTime.getTime(1, 0, 0, 1)-ctime)/ 1000;
	      
	      
	      return count;
	    }
	    
		  //在给定时间的当天设置时分，得到开机时间
	    private long getNextOpenTime(long closeTime, int hh, int mm)
	    {
	    	// Seconds and milliseconds stay as in closeTime.
	    	Calendar c = Calendar.getInstance();
	    	c.setTimeInMillis(closeTime);
	    	c.set(Calendar.HOUR_OF_DAY,hh);
	    	c.set(Calendar.MINUTE,mm);
	    	return c.getTimeInMillis();
	    }
	    
	    /**
	     * Sums, in seconds, the time today between 00:00 and now inside open-to-close intervals;
	     * each pass pairs the next open after IndeTime with the close after it, then moves
	     * IndeTime to that close. Example with WEEK_ALL entries open 8:00 and close 12:00 at
	     * 15:00: the first pass adds four hours, the second finds tomorrow's open and stops,
	     * giving 14400.
	     */
	    public Long GetTodayPlanWorkTime(String times1)
	    {
	    	Long CountHaveCloseTime=Long.valueOf(0);
	    	try
	    	{
	    		
				List<CustomTime> oList;
				List<CustomTime> cList;
				CustomTime nearOpenTime, nearCloseTime;
				oList = new ArrayList<CustomTime>();
				cList = new ArrayList<CustomTime>();
				CustomTime.formatTime(times1, oList, cList);
				Collections.sort(cList, new CustomTime());
				CustomTime[] t1 = cList.toArray(new CustomTime[0]);				
				StringBuilder target = new StringBuilder();
				for (CustomTime time10 : t1) {
					target.append(time10.toString());
					target.append("^");
				}
				Collections.sort(oList, new CustomTime());
				CustomTime[] t2 = oList.toArray(new CustomTime[oList.size()]);
				for (CustomTime time11 : t2) {
					target.append(time11.toString());
					target.append("^");
				}
				int myopen=0;
				int myclose=0;
				// Starting at 00:00 finds the first open of the day.
				CustomTime IndeTime =new CustomTime(true);
				Long Nowtime =System.currentTimeMillis();
				while(myopen<=0)
				{
					nearOpenTime =getNearTime(IndeTime, oList);
					myopen=apartDay;
					if(nearOpenTime!=null)
					{
						// A non-zero offset means no further open today, so nothing is added and
						// the loop ends.
						if(myopen!=0)//开机时间在设定的时间内，没有在时间内的开机
						{				
							myopen=1;
							CountHaveCloseTime+=0;
						}
						else
						{
							Long myoalrmtime=CustomTime.getTime2(apartDay, nearOpenTime.getHours(),nearOpenTime.getMinute(),0);
							if((myoalrmtime-Nowtime)>=0)//打开时间在当时时间后，不可能进入正常工作状态
							{				
								myopen=1;
								CountHaveCloseTime+=0;
							}
							else
							{
								//开机时间正常，继续找第一个开机时间的结束时间
								 myclose=0;
								 nearCloseTime =getNearTime(nearOpenTime, cList);
								 myclose=apartDay;
								 // No close today after this open means the interval is still
								 // running, so it counts up to now.
								 if(myclose!=0 || nearCloseTime==null)
									 {
									 	//在2个时间正常的情况下，已经结束,现在的时间在最后一天
									 	myopen=1;
									 	CountHaveCloseTime+=Nowtime-myoalrmtime;
									 } 
								 else
								 {
									Long myclosealrmtime=CustomTime.getTime2(apartDay+myclose, nearCloseTime.getHours(),nearCloseTime.getMinute(),0);
									IndeTime =nearCloseTime;
									if((myclosealrmtime-Nowtime)>=0)//本次关机还没有关，后面也不需要了
									{
										 myopen=1;
										 CountHaveCloseTime+=Nowtime-myoalrmtime;									 
									}
									else//已经打开，已经关闭，继续寻找下一次打开
									{
										// Both ends have passed; myopen is still 0, so the loop
										// searches again after this close.
										CountHaveCloseTime+=myclosealrmtime-myoalrmtime;
									}
								 }
							}
						}	
					}
					else
					{
						// With no open entry at all, the rest of today is added: 23:59 plus 59
						// seconds, minus now.
						myopen=1;
						CountHaveCloseTime+=CustomTime.getTime(0,23,59)-Nowtime+59000;
					}
					
				}
				CountHaveCloseTime=CountHaveCloseTime/1000;//毫秒转换秒			
	    	}
	    	catch(Exception e)
	    	{
	    		
	    	}
			return CountHaveCloseTime;
	    	
	    }
	    
	    /**
	     * Sums, in seconds, the time between begindate and enddate ("yyyy-MM-dd HH:mm:ss") inside
	     * open-to-close intervals of timming, with clock times placed on enddate's calendar day
	     * and clamped to the range; an empty timming counts the whole range, and a parse failure
	     * returns 0.
	     */
	    public Long GetDateWorkTime(String begindate,String enddate,String timming)
	    {
	    	SimpleDateFormat sdf;
			Date now ;
			Long Count=Long.valueOf(0);
	    	try
	    	{
	    		
	    		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
	    			now = sdf.parse(begindate);
	    			CustomTime IndeTime =new CustomTime(now);
	    			Date eearlyenddate=sdf.parse(enddate);
	    			Long earlystartdate=CustomTime.getTime(sdf.parse(begindate));
	    			Long earlyecloudate=CustomTime.getTime(eearlyenddate);
	    			if(!timming.equals(""))
	    			{
	  	    			List<CustomTime> oList;
	  	    			List<CustomTime> cList;
	  	    			CustomTime nearOpenTime, nearCloseTime;
	  	    			oList = new ArrayList<CustomTime>();
	  	    			cList = new ArrayList<CustomTime>();
	  	    			CustomTime.formatTime(timming, oList, cList);
	  	    				Collections.sort(cList, new CustomTime());
	  	    				CustomTime[] t1 = cList.toArray(new CustomTime[0]);	
	  	    				StringBuilder target = new StringBuilder();
	    				for (CustomTime time10 : t1) {
	    					target.append(time10.toString());
	    					target.append("^");
	    				}
	    				Collections.sort(oList, new CustomTime());
	    				CustomTime[] t2 = oList.toArray(new CustomTime[oList.size()]);
	    				for (CustomTime time11 : t2) {
	    					target.append(time11.toString());
	    					target.append("^");
	    				}	    		
	    				int myopen=0;
	    				int Myclose=0;
	    				boolean openfist=false;
	    				boolean closefist=false;
	    				while(myopen<=0)
	    				{
	    					// After the first close has been used, the close search starts one
	    					// minute past IndeTime so the same close is not found again.
	    					nearCloseTime =getNearTime(closefist?new CustomTime(IndeTime.getWeek()+"_0_"+IndeTime.getHours()+":"+(IndeTime.getMinute()+1)):IndeTime, cList);
	    					Myclose=apartDay;
	    					
	    					nearOpenTime =getNearTime(IndeTime, oList);
	    					myopen=apartDay;
	    					long myopenlaramtime=-1;
	    					long myclosealrmtime =-1;
	    					if(nearOpenTime!=null)
	    					{
	    						if(myopen!=0)//开机时间在设定的时间内，没有在时间内的开机
	    						{				
	    							myopen=1;
	    							if(openfist)
	    							{
	    								// Once an open was used the interval starts at the range
	    								// end and adds nothing; before that it starts at
	    								// begindate.
	    								myopenlaramtime=earlyecloudate;
	    							}
	    							else
	    							{
	    								myopenlaramtime=earlystartdate;
	    							}
	    						}
	    						else
	    						{
	    							//开机时间正常，
	    							openfist=true;//记录已经找到过当天的开机时间
	    							// Clock times are placed on enddate's day, then clamped into
	    							// the range; clamping also ends the loop.
	    							myopenlaramtime=CustomTime.getTime2( eearlyenddate, nearOpenTime.getHours(),nearOpenTime.getMinute(),0);
	    							if(myopenlaramtime<earlystartdate)//开机时间小于查询的开始时间，就开始时间开始
	    							{
	    								myopen=1;
	    								myopenlaramtime=earlystartdate;
	    							}
	    							if(myopenlaramtime>earlyecloudate)//开始时间大于需要查询的结束时间就直接跳出
    								{		    							
    									myopen=1;
    									myopenlaramtime=earlyecloudate;
    								}
	    						}	
	    					}
	    					else
	    					{
	    						myopen=1;
	    						myopenlaramtime=earlystartdate;
	    					}
	    					//查找关闭逻辑
	    					if(nearCloseTime!=null)
							 {
								 	// Only a close on the same day counts; otherwise the interval
								 	// ends at enddate and the loop stops.
								 	if(Myclose==0)
								 	{
								 		closefist=true;
								 		// 关闭时间在当前天的设定时间段内
									 	myclosealrmtime=CustomTime.getTime2( eearlyenddate, nearCloseTime.getHours(),nearCloseTime.getMinute(),0);
									 	if(myclosealrmtime>earlyecloudate)//已经大于了结束时间了，就以结束时间为准
									 	{
									 		myopen=1;
									 		myclosealrmtime=earlyecloudate;
	    								}
	    							}
									 else//不是当前时间
									 {
										 myopen=1;
										 myclosealrmtime=earlyecloudate;
									 }
								 
							 }
							 else
							 {
								 myopen=1;
								 if(closefist)
								 {
									 myclosealrmtime=earlyecloudate;
								 }
								 else
								 {
	    								myclosealrmtime=earlystartdate;
								 }
							 }
							 // A close earlier than the open resets the open to begindate, so the
							 // span from begindate to that close is counted.
							 if(myclosealrmtime<myopenlaramtime)//关闭时间小于开机时间，说明关也关了没开也没开，就用最小的开始时间
	    							myopenlaramtime=earlystartdate;
								 
							 Count+=myclosealrmtime-myopenlaramtime;
						 	 // The next pass searches from this close; it is null only when the
						 	 // loop has already ended.
						 	 IndeTime=nearCloseTime;
									
	    					}
	      			}
		    		else
		    		{
		    			// Without a schedule the whole range counts.
		    			Count=earlyecloudate-earlystartdate;
		    		}
				Count=Count/1000;//毫秒转换秒			
	    	}
	    	catch(Exception e)
	    	{
	    		
	    	}
			return Count;
	    	
	    }

		/**
		 * Sums, in seconds, the time from now to the end of today outside close-to-open gaps: each
		 * pass adds time up to the next close today, then jumps to the open after it. Example with
		 * daily entries open 8:00 and 13:00, close 12:00 and 18:00, now 10:00: two hours plus five
		 * hours gives 25200.
		 */
		public Long getTodayCountTime(String times1)
		{
	    	Long  CountOpenTime =Long.valueOf(0);
	    	try
	    	{
    			String[] times = times1.split("\\^");
				CustomTime openTime=null, nearOpenTime=null, nearCloseTime=null; 
				//下次关机、开机的时间
				long nextCloseTime = -1;
				long nextOpenTime = -1;
				//距离关机的天数
				int closeDay = 0;
				List<CustomTime> oList;
				List<CustomTime> cList;
				oList = new ArrayList<CustomTime>();
				cList = new ArrayList<CustomTime>();
				CustomTime.formatTime(times1, oList, cList);
					Collections.sort(cList, new CustomTime());
					CustomTime[] t1 = cList.toArray(new CustomTime[0]);	
					StringBuilder target = new StringBuilder();
					for (CustomTime time1 : t1) {
						target.append(time1.toString());
						target.append("^");
					}
					times = target.toString().split("\\^");
					Collections.sort(oList, new CustomTime());
					CustomTime[] t2 = oList.toArray(new CustomTime[oList.size()]);
					for (CustomTime time1 : t2) {
						target.append(time1.toString());
						target.append("^");
					}
					times = target.toString().split("\\^");
					int myopen=0;
					int Myclose=0;
					CustomTime IndeTime =new CustomTime();
					Long Nowtime =System.currentTimeMillis();
					while(myopen<=0)
					{
						nearCloseTime =getNearTime(IndeTime, cList);
						openTime = currentTime;
						Myclose=apartDay;
						if(nearCloseTime!=null)
						{
							// No close left today, so the rest of the day up to 23:59:59 counts.
							if(Myclose!=0)//时段没有出现关机的时间点
							 {
								myopen=1;
								CountOpenTime+=CustomTime.getTime(0, 23,59)-Nowtime+(59000);//时分没有关机，统计时间到当前天结束
							 }
							else
							 {
								 //有可能关
								nextCloseTime = CustomTime.getTime(apartDay, nearCloseTime.getHours(),nearCloseTime.getMinute());
								CountOpenTime+=(nextCloseTime-Nowtime);
			    				formatTime("关机时间:", nextCloseTime);
								nearOpenTime = getNearTime(nearCloseTime, oList);
								//下次打开
								openTime = currentTime;
								if(apartDay!=0 || nearOpenTime==null)//时段没有关机以后的开机
								 {
								 	myopen=1;
								 } 
								 else
								 {
									closeDay = closeDay+apartDay;
									nextOpenTime = CustomTime.getTime(closeDay,nearOpenTime.getHours(), nearOpenTime.getMinute());
									IndeTime =nearOpenTime;
									// Counting resumes at this open, so the gap between close and
									// open is left out.
									Nowtime=nextOpenTime;
								 }
								// 打印开机时间
			    				formatTime("开机时间", nextOpenTime);
							
							 }
									
						}
						else
						 {
							myopen=1;
							CountOpenTime+=CustomTime.getTime(0, 23,59)-Nowtime+(59000);
						 }
						
					}
					// Milliseconds to seconds.
					CountOpenTime=CountOpenTime/1000;//毫秒转换秒		

				}
				catch(Exception e)
				{
				}
	    	
			return CountOpenTime;
		}
	}
	
}
