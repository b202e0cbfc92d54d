/*
 * Static date and time helpers built on SimpleDateFormat: they format the current or a given
 * instant in fixed or caller-chosen patterns, parse date strings, shift them by seconds, hours or
 * days, and compare them. Every method makes its own formatter on each call, so nothing is shared
 * between calls. Bad input is handled differently by each method: some return "", daysBetween
 * returns -1, and the Compare family and getLongTime pass the ParseException to the caller.
 */
package com.zalvebex.util;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zalvebex.utils.I18NUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

//取当前时间
public class ADCDateTimeUtil 
{
 
	/**
	 * Uses the same pattern as getToday, but with the CHINA locale instead of the default one.
	 */
	public static String getTodayDate() { 
		SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA); 
		String date = dFormat.format(new java.util.Date()); 
		return date; 
	} 
	
	public static String getToday() { 
		SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd"); 
		String date = dFormat.format(new java.util.Date()); 
		return date; 
	}
	
/**
* 按样式返回当前时间,timezone为空时使用本地时区,样式13返回农历
* @return String
*/
 public static String getTodayDateTimeByStyle(int index,String timezone)
 {
		// index selects the pattern. Only the default branch, for numbers outside 1 to 23, also
		// fills Week, so every other style returns its text followed by two spaces.
		SimpleDateFormat dFormat; 
		String Week="";
		switch(index)
		{
			case 1:
				dFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分",Locale.CHINA);
			break;
			case 2:
				dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.CHINA);
			break;
			case 3:
				dFormat = new SimpleDateFormat("yyyy年MM月dd日",Locale.CHINA);	
			break;
			case 4:
				dFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);					 	    	 
			break;
			case 5:
				dFormat = new SimpleDateFormat("HH时mm分",Locale.CHINA);					 	    	 
			break;
			case 6:
				dFormat = new SimpleDateFormat("HH:mm",Locale.CHINA);					 	    	 
				break;
			case 7:
				dFormat = new SimpleDateFormat("HH:mm:ss",Locale.CHINA);					 	    	 
			break;
			case 8:
				dFormat = new SimpleDateFormat("HH时mm分ss秒",Locale.CHINA);					 	    	 
			break;
			case 9:
				dFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒",Locale.CHINA);					 	    	 
			break;
			case 10:
				dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);	
				break;
			case 11:
				dFormat = new SimpleDateFormat("EEEE",Locale.CHINA);	
				break;
			case 12:
				dFormat = new SimpleDateFormat("EEEE",Locale.ENGLISH);	
				break;
			case 13:
				dFormat = new SimpleDateFormat("yyyy年MM月dd日",Locale.CHINA);	
				break;
			case 14:
				dFormat = new SimpleDateFormat("dd/MM/yyyy");
			break;
			case 15:
				dFormat = new SimpleDateFormat("dd.MM.yyyy");
	    	break;
			case 16:
				dFormat = new SimpleDateFormat("dd-MM-yyyy");
	    	break;
			case 17:
				dFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			break;
			case 18:
				dFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
			 break;
			case 19:
				dFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			break;
			case 20:
				dFormat = new SimpleDateFormat("hh:mm a dd,MM,yyyy");
			break;
			case 21:
				dFormat = new SimpleDateFormat("HH:mm  dd,MM,yyyy");
			break;
			case 22:
				dFormat = new SimpleDateFormat("hh:mm a");				 	    	 
				break;
			case 23:
				dFormat = new SimpleDateFormat("MM月dd号",Locale.CHINA);
				break;
			default:
				dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);	
				Week = getWeek(0);
			break;
				
		}	
		
		// timezone is a whole-hour offset: "8" becomes "GMT+8:00" and "-5" becomes "GMT-5:00". A
		// value that is not an integer, or null, makes parseInt throw NumberFormatException out of
		// this method.
		if(!"".equals(timezone))
		{
			String tstr = timezone; 
			if(Integer.parseInt(timezone)>=0)
			{
				tstr = "+"+tstr;
			}
			dFormat.setTimeZone(TimeZone.getTimeZone("GMT"+tstr+":00"));
		}
    	String date = dFormat.format(new java.util.Date());
    	// Style 13 parses its own output back through LunarUtil.chineseDateFormat and returns the
    	// LunarUtil text. On failure it logs and falls through to the plain date.
    	if(index ==13 )
    	{
    		try
    		{
    			Calendar today = Calendar.getInstance();
    			today.setTime(LunarUtil.chineseDateFormat.parse(date));
    			LunarUtil lunarUtil = new LunarUtil(today);
    			return lunarUtil + "";  
    		}
    		catch(Exception e)
    		{
    			VSLog.writeLog("农历转换失败:"+e.toString());
    		} 	
    	}
    	return date+"  "+Week;
 }
 /**
  * Returns the zone's raw offset in whole hours. Subtracting and then adding ZONE_OFFSET leaves
  * exactly that offset, without daylight saving, and the long division truncates, so +5:30
  * (19800000 ms) gives "5". Positive results carry no sign.
  */
 public static String getTimeZone()
 {
	 Calendar cal = Calendar.getInstance();
	 cal.add(Calendar.MILLISECOND, - cal.get(Calendar.ZONE_OFFSET));
	 Long timeStampUTC=cal.getTimeInMillis(); 
	 Long timeStamp= timeStampUTC + cal.get(Calendar.ZONE_OFFSET);
	 Long timeZone = (timeStamp -timeStampUTC)/(1000 * 3600);
	 System.out.println(timeZone.intValue());
	 return String.valueOf(timeZone);
 }
 private static String getWeekStr(int language,int week)
 {
	 String ret ="";
	 return ret;
 }
 /**
  * language 0 picks code 0 when I18NUtils reports a CN locale and 1 otherwise, languages 1 and 2
  * force codes 0 and 1, and any other value returns "". week is Calendar's DAY_OF_WEEK, 1 for
  * Sunday through 7 for Saturday.
  */
 public static String getWeek(int language)
 {
	 String ret = "";
	 boolean isCN = I18NUtils.is_locale_CN();
	 int week = 0;
	 week = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	 switch(language)
	 {
	 case 0:
	 {
		 if(isCN)
		 {
			 ret = getWeekStr(0,week);
			 
		 }
		 else
		 {
			 ret = getWeekStr(1,week);
		 }
	 }
	 break;
	 case 1:
	{
		 ret = getWeekStr(0,week);
	 }
	 break;
	 case 2:
		{
			 ret = getWeekStr(1,week);

		 }
	 break;
	 }
	 return ret;
 }
 public static String getTodayDateTimeByTimezone(String timezone)
 {
		SimpleDateFormat dFormat; 
		// Unlike getTodayDateTimeByStyle, timezone must carry its own sign, as in "+8". The hh
		// pattern is 12-hour with no AM/PM marker, so 14:05:00 prints "02:05:00".
		dFormat = new SimpleDateFormat("hh:mm:ss",Locale.CHINA);		
		dFormat.setTimeZone(TimeZone.getTimeZone("GMT"+timezone+":00"));
    	String date = dFormat.format(new java.util.Date());    	
    	return date; 
 }
 
 
 /**
 * 返回格式:yyyy-MM-dd HH-mm-ss
 * @return String
 */
  public static String getTodayDateTime()
  {
 		SimpleDateFormat dFormat; 
 		// Hyphens in the time part give the form that getTimebyday and Compare2 parse.
 		dFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss",Locale.CHINA);		
     	String date = dFormat.format(new java.util.Date()); 
     	return date; 
  }
  
/**
 * 返回格式:yyyy-MM-dd HH:mm:ss
 * @return String
 */
  public static String getTodayDateTime2()
  {
 		SimpleDateFormat dFormat; 
 		dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
     	String date = dFormat.format(new java.util.Date()); 
     	return date; 
  }  
    
  //生成的格式:yyyy-MM-dd HH:mm:ss
  public static String getTodayDateTime2(long datetime)
  {
 		SimpleDateFormat dFormat; 
 		dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");		
     	// datetime is epoch milliseconds, shown in the default time zone.
     	String date = dFormat.format(new java.util.Date(datetime)); 
     	return date; 
  }   
    
    //生成的格式:yyyy-MM-dd
  public static String getTodayDateTime4()
  {
 		SimpleDateFormat dFormat; 
 		dFormat = new SimpleDateFormat("yyyy-MM-dd");		
     	String date = dFormat.format(new java.util.Date()); 
     	return date; 
  }

  public static String getTodayDateTime3()
  {
 		SimpleDateFormat dFormat; 
 		// Digits are not pattern letters, so "00:00:00" is copied literally and the result names
 		// midnight of today.
 		dFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00");		
     	String date = dFormat.format(new java.util.Date()); 
     	return date; 
  }
  
/**
* 输入格式:yyyy-MM-dd hh-mm-ss,返回格式:hh:mm:ss
* @return String
*/
 public static String getTimebyday(String datestr)
 {
	 // An input that does not parse prints the trace and gives "".
	 Date newdate = null;
		SimpleDateFormat dFormat; 
		// The output uses 12-hour hh with no AM/PM marker, so an afternoon input such as 14-05-00
		// comes out as "02:05:00".
		dFormat = new SimpleDateFormat("hh:mm:ss");	
		try {
			SimpleDateFormat	format  =new SimpleDateFormat("yyyy-MM-dd hh-mm-ss");
			newdate=format.parse(datestr);
		} catch (ParseException e) {
			ThrowableExtension.printStackTrace(e);
			return "";
		}
    	String date = dFormat.format(newdate);    	
    	return date; 
 }
/**
* 返回格式:yyyy-MM-dd
* @return String
*/
public static String getNamebyday1(String datestr)
{
	 Date newdate = null;
		SimpleDateFormat dFormat; 
		// Parsing and reformatting with one pattern pads single-digit month and day fields to two
		// digits; unparseable text gives "".
		dFormat = new SimpleDateFormat("yyyy-MM-dd");	
		try {
			SimpleDateFormat	format  =new SimpleDateFormat("yyyy-MM-dd");
			newdate=format.parse(datestr);
		} catch (ParseException e) {
			ThrowableExtension.printStackTrace(e);
			return "";
		}
   	String date = dFormat.format(newdate);    	
   	return date; 
}
/**
* 输入格式:yyyy-MM-dd hh:mm:ss,返回格式:yyyy-MM-dd
* @return String
*/
public static String getNamebyday(String datestr)
{
	 Date newdate = null;
		SimpleDateFormat dFormat; 
		dFormat = new SimpleDateFormat("yyyy-MM-dd");	
		try {
			// Keeps only the date part. The input must include a time in the hh:mm:ss form, or
			// parsing fails and "" is returned.
			SimpleDateFormat	format  =new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			newdate=format.parse(datestr);
		} catch (ParseException e) {
			ThrowableExtension.printStackTrace(e);
			return "";
		}
  	String date = dFormat.format(newdate);    	
  	return date; 
}

 public static String getTodayDateTimebypattern(String index)
 {
     // index is used as the pattern itself; an invalid pattern makes the SimpleDateFormat
     // constructor throw IllegalArgumentException.
     SimpleDateFormat dFormat = new SimpleDateFormat(index);
     String date = dFormat.format(new java.util.Date()); 
     return date; 
 }

 public static String getDateTimeDelaybypattern(Date now,int delaytime,String pattern)
 {
     SimpleDateFormat dFormat = new SimpleDateFormat(pattern);
     // delaytime is in seconds and may be negative. Calendar carries into minutes and hours, so 90
     // seconds after 10:59:30 gives 11:01:00.
     Date newDate=addSeconds(now, delaytime);
     String date = dFormat.format(newDate); 
     return date; 
 }    
 private static Date addSeconds(Date date, int seconds) {

     Calendar calendar = Calendar.getInstance();
     calendar.setTime(date);
     calendar.add(Calendar.SECOND, seconds);

     return calendar.getTime();

 }      
 public static int  daysBetween(String bdate){
     int days = -1;
     try {
         SimpleDateFormat   sdf   =   new SimpleDateFormat( "yyyy-MM-dd");
         // Formatting and re-parsing today drops the time of day, so both values are local
         // midnights.
         Date smdate = sdf.parse(sdf.format(new java.util.Date()));
         Date ddate = sdf.parse(bdate);
         Calendar cal = Calendar.getInstance();
         cal.setTime(smdate);
         long time1 = cal.getTimeInMillis();
         cal.setTime(ddate);
         long time2 = cal.getTimeInMillis();
         // Rounding the day count absorbs a 23- or 25-hour day at a daylight-saving change. The
         // result is positive when bdate is later than today, and -1 is returned both for
         // yesterday and on a parse failure.
         long between_days=Math.round((time2-time1)/(1000*3600*24.0));
         days = Integer.parseInt(String.valueOf(between_days));
     } catch (ParseException e) {
     }
     return days;
 }
 

 public static String gettime(long time)  
 {      
	 Date dat = new Date(time);
	 GregorianCalendar gc=new GregorianCalendar();  
	 gc.setTime(dat);             
	 // hh is 12-hour with no AM/PM marker; gettime2 uses 24-hour HH for the same instant.
	 SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");    
	 return format.format(gc.getTime());  
 } 
 public static String gettime2(long time)  
 {      
	 Date dat = new Date(time);
	 GregorianCalendar gc=new GregorianCalendar();  
	 gc.setTime(dat);             
	 SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
	 return format.format(gc.getTime());  
 } 
 
 public static String gettime3(long time)
 {
	 Date dat = new Date(time);
	 GregorianCalendar gc=new GregorianCalendar();  
	 gc.setTime(dat);             
	 SimpleDateFormat format=new SimpleDateFormat("HH:mm:ss");    
	 return format.format(gc.getTime());  		 
 }
 
 
 
 	public static String getSpecifiedDayBefore(String specifiedDay,int nDays,String mpattern){
	    Calendar c = Calendar.getInstance();  
	    Date date=null;  
	    try {   
	    // The yy pattern reads a four-digit year as written and maps a two-digit one into the
	    // century around now, so both "yyyy-MM-dd" and "yy-MM-dd" input parse.
	    date = new SimpleDateFormat("yy-MM-dd").parse(specifiedDay);   
	    } catch(ParseException e) {
			ThrowableExtension.printStackTrace(e);
			return "";
	    } 
	    c.setTime(date);  
	    int day=c.get(Calendar.DATE);  
	    // Setting DATE out of range rolls into the previous month: day 3 minus 5 lands two days
	    // before that month's last day.
	    c.set(Calendar.DATE,day-nDays);  
	  
	    String dayBefore=new SimpleDateFormat(mpattern).format(c.getTime());  
	    return dayBefore;  
	} 	
	
 	public static String getSpecifiedDayAfter(String specifiedDay,int nDays,String mpattern){
	    Calendar c = Calendar.getInstance();  
	    Date date=null;  
	    try {   
	    date = new SimpleDateFormat("yy-MM-dd").parse(specifiedDay);   
	    } catch(ParseException e) {
			ThrowableExtension.printStackTrace(e);
			return "";
	    } 
	    c.setTime(date);  
	    int day=c.get(Calendar.DATE);  
	    c.set(Calendar.DATE,day+nDays);  
	  
	    String dayAfter=new SimpleDateFormat(mpattern).format(c.getTime());  
	    return dayAfter;  
	}
	
 	public static String getSpecifiedDateAfter(String specifiedDay,int nHour,String mpattern){
	    Calendar c = Calendar.getInstance();  
	    Date date=null;  
	    try {   
	    date = new SimpleDateFormat("yy-MM-dd HH:mm:ss").parse(specifiedDay);   
	    } catch(ParseException e) {
			ThrowableExtension.printStackTrace(e);
			return "";
	    } 
	    c.setTime(date);  
	    int hour=c.get(Calendar.HOUR_OF_DAY);  
	    // Hours past 23 roll into the next day, so 22:00:00 plus 5 gives 03:00:00 of the following
	    // date.
	    c.set(Calendar.HOUR_OF_DAY,hour+nHour);  
	  
	    String dayAfter=new SimpleDateFormat(mpattern).format(c.getTime());  
	    return dayAfter;  
	}	
	
    public static boolean Compare(String SourceDate,String targetDate) throws Exception{
        // Returns true only when SourceDate is strictly later. Compare2 uses the hyphenated time
        // form and also returns true for equal times.
        SimpleDateFormat   sdf   =   new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
        Date d1 = sdf.parse(SourceDate);
        Date d2 = sdf.parse(targetDate);
        return ((d1.getTime() > d2.getTime()));

    }       
 
    public static boolean Compare2(String SourceDate,String targetDate) throws Exception{
        SimpleDateFormat   sdf   =   new SimpleDateFormat( "yyyy-MM-dd HH-mm-ss");
       Date d1 = sdf.parse(SourceDate);
        Date d2 = sdf.parse(targetDate);
        return ((d1.getTime() >= d2.getTime()));

    }

    
    public static Long getLongTime(String SourceTime) throws Exception{
        SimpleDateFormat   sdf   =   new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
        Date d1 = sdf.parse(SourceTime);
        return d1.getTime();
    }
    
    public static Long CompareTime3(String SourceTime,String targetTime) throws Exception{
        // Both times parse onto the same epoch day, so the result is the gap in milliseconds:
        // "10:00:00" minus "09:30:00" is 1800000, and the result is negative when SourceTime is
        // earlier.
        SimpleDateFormat   sdf   =   new SimpleDateFormat( "HH:mm:ss");
        Date d1 = sdf.parse(SourceTime);
        Date d2 = sdf.parse(targetTime);
        return ((d1.getTime() - d2.getTime()));

    }    
    
    public static boolean CompareTime(String SourceTime,String targetTime) throws Exception{
        SimpleDateFormat   sdf   =   new SimpleDateFormat( "HH:mm:ss");
        Date d1 = sdf.parse(SourceTime);
        Date d2 = sdf.parse(targetTime);
        return ((d1.getTime() >= d2.getTime()));

    } 
    //=0 在时间区间内 =1 晚于区间 =2 早于区间
	public static int DateCompare(String sDate, String eDate,String sourceDate) throws Exception {
		
		 // Both bounds are inclusive and times of day are ignored. The lower bound is tested
		 // first, so a date before sDate gives 2 whatever eDate is.
		 SimpleDateFormat   sdf   =   new SimpleDateFormat( "yyyy-MM-dd");
        Date d1 = sdf.parse(sDate);
        Date d2 = sdf.parse(eDate);
        
        Date d3 = sdf.parse(sourceDate);
        
        if(d3.getTime() >= d1.getTime()){
        	if(d3.getTime() <= d2.getTime()){
        		return 0;
        	}else{
        		return 1;
        	}
        }else{
        	return 2;
        }

	}

}
