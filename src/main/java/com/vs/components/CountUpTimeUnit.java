/*
 * Shows how long it has been since a configured start moment, rewriting a text view about once a
 * second. Construction binds a Handler to the current thread, inflates the view through init and
 * queues the first tick. Every tick queues the next before drawing, and stop, setdata or destory
 * end the loop by removing queued messages. All display settings are re-read from dtJson on each
 * tick.
 */
package com.vs.components;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.renlalio.adcmq.ADCMQTool;
import com.renlalio.model.item.CountUpTimeItem;
import com.zalvebex.main.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CountUpTimeUnit extends BaseComponent{

	/** 刷新页面消息 */
	private static final int REFRESH_VIEW = 2; 
	private CountUpTimeItem dtJson;
	private Activity mActivity;
	private Handler mHandler;
	private DateItem item;
	
	/**
	 * Elapsed seconds, current time minus start, recomputed on every tick.
	 */
	private long count;  
    long counttime;  
    long time;
	private String id;
	
	private int pos = -1;
	public CountUpTimeUnit(Activity activity, CountUpTimeItem json)
	{
		mActivity = activity;
		item = new DateItem();
		dtJson = json;
		mHandler = new Handler() 
	   	{   
	   		@Override
	   		public void handleMessage(Message msg) 
	   		{  
	   			switch (msg.what) 
	   			{
		   			case REFRESH_VIEW:  
		   				refresh();						
		   				break;					
		   			default:   
		   				break;   				
	   			}
	   		}
		};
		init();
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW , 1000);		
	}
	@Override
	public String getSid()
	{
		return id;
	}
	@Override
	public void setSid(String value)
	{
		id = value;
	}
	private void refresh()
	{
		item.refreshView();
	}
	private void init()
	{		
		// Reuses the countdown layout and its TvDateTime view; each call replaces the root view.
		mRootView = View.inflate(mActivity, R.layout.countdowntime_layout, null);	
		item.DateTime_tv = (TextView) mRootView.findViewById(R.id.TvDateTime);
				
		long time = System.currentTimeMillis()/ 1000;
		long counttime= getStrTime(dtJson.countupdate).getTime()/1000;
		count = counttime-time;
	}
	/**
	 * Input must end in ":00" seconds and is read in the default time zone. A parse failure is
	 * swallowed and leaves date at the current time.
	 */
	public Date getStrTime(String dateStr) {
		Calendar c=Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00",
				Locale.CHINA);
		Date date = new Date();
		try {
			date = sdf.parse(dateStr);
		} catch (Exception e) {
		}
		c.setTime(date);
		
		return c.getTime();
	}
	public void stop()
	{  
		if(mHandler != null)
		{
			mHandler.removeMessages(REFRESH_VIEW);
		}
	}
	/**
	 * Drops all queued messages, binds a new root view through init and redraws after 200 ms,
	 * restarting the tick loop.
	 */
	public void setdata(CountUpTimeItem json)
	{
		dtJson = json;	
		if(mHandler != null)
		{
			mHandler.removeCallbacksAndMessages(null);
		}
		init();
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW , 200);	
	}
	
	/**
	 * Queued messages are removed first, so a late tick cannot reach refresh after item is nulled.
	 */
	public void destory()
	{
		if(mHandler != null)
		{
			mHandler.removeCallbacksAndMessages(null);
		}		
		pos = -1;
		item = null;
	}
	
	public int getPos()
	{
		return pos;
	}
	private class DateItem{
		
		TextView DateTime_tv;
		
		public void refreshView()
		{			
			mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 1000);
			
			
			DateTime_tv.setTextColor(Color.parseColor(dtJson.txtcolor));
			// Size codes 1 to 5 map to 12, 18, 24, 36 and 48 px; any other code is taken as a
			// pixel size.
			switch (dtJson.fontsize) {
			case 1:
				DateTime_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,12);
				break;
			case 2:
				DateTime_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,18);
				break;
			case 3:
				DateTime_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,24);
				break;
			case 4:
				DateTime_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,36);
				break;
			case 5:
				DateTime_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,48);
				break;
			default:
				DateTime_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,dtJson.fontsize);
				break;
			}
			
			
			time = System.currentTimeMillis()/ 1000;
			counttime= getStrTime(dtJson.countupdate).getTime()/1000;
			// Reversed from the countdown: a start moment not yet reached gives zero or less.
			count = time-counttime;
			long day,lhour,lmin,lsec;// 天，小时，分，秒
            // A future start, or a start string that fails to parse (it then reads as the current
            // time, taken after time, so count is 0 or less), shows the same fixed finished text
            // as the countdown.
            if (count <= 0) {         	
            	DateTime_tv.setText("倒计时完毕");
            } else { 
            	String style=ADCMQTool.strCheck(dtJson.datestyle);
            	
            	// Example: 3665 seconds since start gives 0 days, 1 hour, 1 minute and 5 seconds;
            	// style 10 then shows 01, 01 and 05 with their unit labels.
            	day=count/(24*3600);
            	lhour=(count%(24*3600))/3600;
            	lmin=((count%(24*3600))%3600)/60;
            	lsec=count%60;
            	String hour=String.format("%02d", lhour);
            	String min=String.format("%02d", lmin);
            	String sec=String.format("%02d", lsec);
        		String sday=mActivity.getResources().getString(R.string.day);
        		String shour=mActivity.getResources().getString(R.string.hour);
        		String smin=mActivity.getResources().getString(R.string.minute);
        		String ssec=mActivity.getResources().getString(R.string.second);
        		
            // An empty or "0" style gives the full day-to-second text; 1 to 10 choose a subset,
            // and unlisted values keep the old text.
            if(!"".equals(style)&&!"0".equals(style))	{	
            
            if("1".equals(style)){
            	DateTime_tv.setText(day   +sday);
            }else if("2".equals(style)){      	
            	DateTime_tv.setText(hour + shour);
            }else if("3".equals(style)){
            	DateTime_tv.setText(min  + smin);
            }else if("4".equals(style)){
         	DateTime_tv.setText(day + sday + hour + shour );
            }else if("5".equals(style)){
            	DateTime_tv.setText(day + sday +  hour +  shour+ min + smin);        
            }else if("6".equals(style)){
                	DateTime_tv.setText( hour + shour  +  min  + smin);
            }else if("7".equals(style)){
            	// Whole elapsed time in a single unit: 3665 seconds gives 1 hour, 61 minutes or
            	// 3665 seconds.
            	lhour=count/(3600);
            	DateTime_tv.setText( lhour + shour );
            }else if("8".equals(style)){
            	lmin=count/(60);
            	DateTime_tv.setText( lmin  + smin);
            }else if("9".equals(style)){
            	lsec=count;
            	DateTime_tv.setText( lsec + ssec);
            }else if("10".equals(style)){
            	DateTime_tv.setText(  hour + shour+ min + smin  +sec + ssec);             	
            }
            }else{
            	DateTime_tv.setText(   day  + sday+ hour + shour + min + smin + sec + ssec);
            }
            	count--;           	
            }
            
			// A null transparent throws here; "1" gives background 0, fully transparent, and any
			// other value has bgcolor parsed.
			if(dtJson.transparent.equals("1"))
			{
				DateTime_tv.setBackgroundColor(0);
			}else
			{
				DateTime_tv.setBackgroundColor(Color.parseColor(dtJson.bgcolor));
			}
		}
	}
}
