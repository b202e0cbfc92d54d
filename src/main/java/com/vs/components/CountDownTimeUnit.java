/*
 * Shows the time left until a configured target moment in a text view and redraws it about once a
 * second. The constructor builds a Handler, inflates the view through init and queues the first
 * tick. Each tick queues the next one before drawing, so the loop runs until stop, setdata or
 * destory removes the queued message. Every setting is read again from dtJson on each tick, so a
 * new item passed to setdata shows on the next redraw.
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
import com.renlalio.model.item.CountDownTimeItem;
import com.zalvebex.main.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CountDownTimeUnit extends BaseComponent{

	/** 刷新页面消息 */
	private static final int REFRESH_VIEW = 2; 
	/**
	 * Settings read on every tick: target date string, text and background colours, font size
	 * code, display style and transparency flag.
	 */
	private CountDownTimeItem dtJson;
	private Activity mActivity;
	private Handler mHandler;
	private DateItem item;
	
	/**
	 * Seconds remaining; each refresh recomputes it from the wall clock rather than carrying it
	 * over from the last tick.
	 */
	private long count;  
    long counttime;  
    long time;
	private String id;
	
	private int pos = -1;
	public CountDownTimeUnit(Activity activity, CountDownTimeItem json)
	{
		mActivity = activity;
		item = new DateItem();
		dtJson = json;
		// Created with no Looper argument, so it binds to the thread running the constructor;
		// refreshView changes views from it, so construction belongs on the UI thread.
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
		// Each call inflates a fresh root view and rebinds the text view, so after setdata a root
		// view obtained earlier is no longer updated.
		mRootView = View.inflate(mActivity, R.layout.countdowntime_layout, null);	
		item.DateTime_tv = (TextView) mRootView.findViewById(R.id.TvDateTime);
				
		long time = System.currentTimeMillis()/ 1000;
		long counttime= getStrTime(dtJson.countdowndate).getTime()/1000;
		// The target is read after time is taken, so an unparseable target, which reads as the
		// current time, gives 0 or 1 here.
		count = counttime-time;
	}
	/**
	 * The pattern's ":00" is literal text, so the input must end in ":00" seconds. Parsing uses
	 * the device's default time zone. On a mismatch the exception is swallowed and the current time
	 * is returned.
	 */
	public Date getStrTime(String dateStr) {
		Calendar c=Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00",
				Locale.CHINA);
		Date date = null;
		try {
			date = sdf.parse(dateStr);
		} catch (Exception e) {
		}
		if (date == null) {
			return c.getTime();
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
	 * Clears every queued message, runs init again and redraws after 200 ms, which restarts the
	 * one-second loop even after stop.
	 */
	public void setdata(CountDownTimeItem json)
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
	 * Queued messages are removed before item is nulled, so handleMessage cannot reach refresh
	 * with a null item.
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
			// Codes 1 to 5 pick fixed pixel sizes; any other value is used as the pixel size
			// itself, so 20 gives 20 px.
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
			counttime= getStrTime(dtJson.countdowndate).getTime()/1000;
			count = counttime-time;
			long day,lhour,lmin,lsec;// 天，小时，分，秒
            // Once the target is reached or passed, a fixed finished message replaces the
            // countdown.
            if (count <= 0) {         	
            	DateTime_tv.setText("倒计时完毕");
            } else { 
            	String style=ADCMQTool.strCheck(dtJson.datestyle);
            	
            	// Worked split of 93784 seconds: 1 day, the remainder 7384 gives 2 hours, then 184
            	// gives 3 minutes, and 93784 % 60 gives 4 seconds.
            	day=count/(24*3600);
            	lhour=(count%(24*3600))/3600;
            	lmin=((count%(24*3600))%3600)/60;
            	lsec=count%60;
        		String sday=mActivity.getResources().getString(R.string.day);
        		String shour=mActivity.getResources().getString(R.string.hour);
        		String smin=mActivity.getResources().getString(R.string.minute);
        		String ssec=mActivity.getResources().getString(R.string.second);
        		
            	String hour=String.format("%02d", lhour);
            	String min=String.format("%02d", lmin);
            	String sec=String.format("%02d", lsec);
            // An empty or "0" style shows days, hours, minutes and seconds; values 1 to 10 pick a
            // partial format, and any other value leaves the previous text in place.
            if(!"".equals(style)&&!"0".equals(style))	{	
            if("1".equals(style)){
            	DateTime_tv.setText(day  +sday);      		
            }else if("2".equals(style)){      	
            	DateTime_tv.setText(hour  +shour);
            }else if("3".equals(style)){
            	DateTime_tv.setText(min  + smin);
            }else if("4".equals(style)){
         	DateTime_tv.setText( day  +sday + hour + shour );
            }else if("5".equals(style)){
            	DateTime_tv.setText( day  +sday + hour +  shour+ min + smin);        
            }else if("6".equals(style)){
                	DateTime_tv.setText( hour + shour  +  min  + smin);
            }else if("7".equals(style)){
            	// Styles 7 to 9 show the whole remaining time in one unit, so 93784 seconds reads
            	// as 26 hours, 1563 minutes or 93784 seconds.
            	lhour=count/(3600);
            	DateTime_tv.setText( lhour  +shour );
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
            	DateTime_tv.setText( day  +sday + hour + shour + min + smin + sec + ssec);
            }
            	count--;           	
            }
            
			// transparent must be non-null; "1" sets colour 0, which is fully transparent, and any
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
