/*
 * Displays the current date and/or time and the device name, driven by global settings in
 * CommonData, and refreshes once a second. init decides once which of the two text views are
 * visible. Each tick then re-reads colour, alignment, size, the 12/24-hour choice and the device
 * name. Those settings therefore take effect within a second, while a change to the show flags
 * does not. The tick loop queues its own next message and ends with stop or destory.
 */
package com.vs.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zalvebex.main.R;
import com.zalvebex.util.CommonData;

import java.text.SimpleDateFormat;

public class DateTimeAndDeviceUnit extends BaseComponent{

	/** 刷新页面消息 */
	private static final int REFRESH_VIEW = 2; 
	private Context ctx;
	private Handler mHandler;
	private DateItem item;
	private String id;
	public View mRootView;
	private boolean disp;
	private int pos = -1;

	public DateTimeAndDeviceUnit(Context context)
	{
		ctx = context;
		item = new DateItem();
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
		mRootView = View.inflate(ctx, R.layout.datetime_device_layout, null);	
		item.DateTime_tv = (TextView) mRootView.findViewById(R.id.TvDateTime);
		// Both views start hidden; the date-time view shows if either the date or the time flag is
		// "1", and the device view only for its own flag.
		item.DateTime_tv.setVisibility(View.GONE);
		item.DeviceName_tv = (TextView) mRootView.findViewById(R.id.TvDeviceName);
		item.DeviceName_tv.setVisibility(View.GONE);
		disp = false;
		if( "1".equals(CommonData.usbShowDate) || "1".equals(CommonData.usbShowTime)) {
			item.DateTime_tv.setVisibility(View.VISIBLE);
		}
		if( "1".equals(CommonData.usbShowDevice)) {
			item.DeviceName_tv.setVisibility(View.VISIBLE);
		}
	}
	
	public void stop()
	{  
		if(mHandler != null)
		{
			mHandler.removeMessages(REFRESH_VIEW);
		}
	}
	
	public void destory()
	{
		if(mHandler != null)
		{
			mHandler.removeCallbacksAndMessages(null);
		}		
		pos = -1;
		item = null;
	}
	
	/**
	 * The Boolean is unboxed, so a null flag throws NullPointerException.
	 */
	public void setVisibility(Boolean flag) {
		if (flag == true)
			mRootView.setVisibility(View.VISIBLE);
		else
			mRootView.setVisibility(View.GONE);		
	}
	
	private class DateItem{
		
		TextView DateTime_tv;
		TextView DeviceName_tv;
		String pattern="";
		/**
		 * The initial pattern is never used for output: refreshView applies a new one before every
		 * format.
		 */
		private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		public void refreshView()
		{			
			mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 1000);
									
			DateTime_tv.setTextColor(CommonData.usbDatecolor);
			DeviceName_tv.setTextColor(CommonData.usbDatecolor);			
			// Positions 0 and 1 align left, 2 and 3 align right; 4 and any other value keep the
			// current gravity.
			switch (CommonData.usbDatepos) {
			case 0:
			case 1:
				DeviceName_tv.setGravity(Gravity.LEFT);
				DateTime_tv.setGravity(Gravity.LEFT);
				break;
			case 2:
			case 3:
				DeviceName_tv.setGravity(Gravity.RIGHT);
				DateTime_tv.setGravity(Gravity.RIGHT);
				break;
			case 4:
			default:
				break;
			}
			
			// Size codes 1 to 5 give 12, 18, 24, 30 and 42 px; anything else falls back to 18 px.
			switch (CommonData.usbDatesize) {
			case 1:
				DateTime_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,12);
				DeviceName_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,12);
				break;
			case 2:
				DateTime_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,18);
				DeviceName_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,18);
				break;
			case 3:	
				DateTime_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,24);
				DeviceName_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,24);
				break;
			case 4:
				DateTime_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,30);
				DeviceName_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,30);
				break;
			case 5:
				DateTime_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,42);
				DeviceName_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,42);
				break;
			default:
				DateTime_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,18);
				DeviceName_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,18);
				break;
			}			
			
			// Rebuilt each tick: the date part, then the time part, each ending in spaces; with
			// 12-hour time, 14:05:09 shows as 02:05:09 with no AM/PM marker.
			pattern="";
            /** 日期 **/
            if("1".equals(CommonData.usbShowDate)) 
            	pattern="yyyy-MM-dd  ";
            
            if("1".equals(CommonData.usbShowTime)) 
            	pattern=pattern + ("1".equals(CommonData.usbDatehour24)?"HH:mm:ss ":"hh:mm:ss ");
            formatter.applyPattern(pattern);
       		DateTime_tv.setText(formatter.format(System.currentTimeMillis()));  
       		
       		DeviceName_tv.setText(CommonData.dev_name + " ");   
       		
		}
	}
}
