/*
 * Shows how long ago a configured moment was, in one text view that is reformatted about once a
 * second. The constructor and setdata inflate the view through init and then post REFRESH_VIEW.
 * The Handler passes that message to refresh, and refresh calls DateItem.refreshView. refreshView
 * queues the next message before it updates the text, so the cycle keeps going until stop or
 * destory removes the queued message. firsttime is the shared tick clock, counted in whole seconds
 * from construction or from setdata.
 */
package com.vs.components;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.renlalio.adcmq.ADCMQTool;
import com.renlalio.model.item.CountUpTimeItem;
import com.zalvebex.main.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class newCountUpTimeUnit extends BaseComponent{
	private DateItem item;
	private CountUpTimeItem dtJson = null;
	private Activity mActivity;
	private String id;
	private int pos=-1;
	private static final int REFRESH_VIEW = 2;
	private  Handler mHandler;
	private long firsttime=0;
	private long stime = 0;
	long time;
	long counttime;
	private long count;
	public newCountUpTimeUnit(Activity mActvity,CountUpTimeItem dtJson){
		this.mActivity = mActvity;
		this.item = new DateItem();
		this.dtJson = dtJson;
		this.firsttime=System.currentTimeMillis();
		// Built with no Looper argument, so it delivers on the thread that constructs this unit,
		// and every view update runs there.
		this.mHandler = new Handler(){
			public void handleMessage(Message msg){
				switch (msg.what) {
				case REFRESH_VIEW:
					refresh();
					break;
				}
			};
		};
		this.init();
		this.mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 1000);
	}
	public String getSid(){
		return id;
	}
	public void setSid(String v){
		id = v;
	}
	private class DateItem {
		ZcTextView DateTime_tv;
		public void refreshView() {
			// Pushes the target tick forward in 1000 ms steps until it is in the future, so ticks
			// stay on the firsttime grid and missed seconds are not replayed; e.g. firsttime 10000
			// and now 12300 give 13000 and a 700 ms delay.
			firsttime = firsttime + 1000;
			stime = System.currentTimeMillis();
			while((firsttime - stime) <= 0) {
				firsttime = firsttime + 1000;
			}
			// Timer 必须执行
			mHandler.sendEmptyMessageDelayed(REFRESH_VIEW,firsttime - stime);
			this.DateTime_tv.setTextColor(Color.parseColor(dtJson.txtcolor));
			DateTime_tv.setTextCount(32 - dtJson.fontsize);
			time=System.currentTimeMillis()/1000;				
		    counttime=getStrTime(dtJson.countupdate).getTime()/1000;
		    // Seconds elapsed since countupdate, replacing what init stored; zero or less, as when
		    // the moment is still ahead or failed to parse, shows the fixed finished text instead.
		    count=time-counttime;
			if(count <= 0L){
				DateTime_tv.setText(""+"倒计时完毕");
			}else{
				String style=ADCMQTool.strCheck(dtJson.datestyle);
				// e.g. 90061 s gives day 1 and "01" hours, minutes and seconds; day is not
				// zero-padded.
				long day=count/(24*3600);		
				long hour=count%(24*3600)/3600;
				long min=count%(24*3600)%3600/60;	
				long sec=count%60;
				String sday=mActivity.getResources().getString(R.string.day);
				String shour=mActivity.getResources().getString(R.string.hour);
				String smin=mActivity.getResources().getString(R.string.minute);
				String ssec=mActivity.getResources().getString(R.string.second);
				String shours=String.format("%02d", hour);
				String smins=String.format("%02d", min);
				String ssecs=String.format("%02d", sec);				
				if("".equals(style)||"0".equals(style)){
					//00天00时00分00秒
					DateTime_tv.setText(day+sday+shours+shour+smins+smin+ssecs+ssec);
				}else if("1".equals(style)){
					//00天
					DateTime_tv.setText(day+sday);
				}else if("2".equals(style)){
					//00时
					DateTime_tv.setText(shours+shour);
				}else if("3".equals(style)){
					//00分
					DateTime_tv.setText(smins+smin);							
				}else if("4".equals(style)){
					//00天00时
					DateTime_tv.setText(day+sday+shours+shour);
				}else if("5".equals(style)){
					//00天00时00分
					DateTime_tv.setText(day+sday+shours+shour+smins+smin);
				}else if("6".equals(style)){
					//00时00分
					DateTime_tv.setText(shours+shour+smins+smin);
				}else if("7".equals(style)){
					// Styles 7 to 9 give the whole span in one unit, so 90061 s shows 25 hours,
					// 1501 minutes or 90061 seconds; an unmatched style leaves the previous text.
					hour=count/3600;
					//00时
					DateTime_tv.setText(hour+shour);
				}else if("8".equals(style)){
					min=count/60;
					//00分
					DateTime_tv.setText(min+smin);	
				}else if("9".equals(style)){
					sec=count;
					//00秒
					DateTime_tv.setText(sec+ssec);	
				}else if("10".equals(style)){
					//00时00分00秒
					DateTime_tv.setText(shours+shour+smins+smin+ssecs+ssec);
				}
				count--;
			}
			if(dtJson.transparent.equals("1")){
				DateTime_tv.setBackgroundColor(Color.TRANSPARENT);
			}else{
				
			    // Any transparent value other than "1" needs a bgcolor that Color.parseColor
			    // accepts, such as "#RRGGBB".
			    DateTime_tv.setBackgroundColor(Color.parseColor(dtJson.bgcolor));
			}	
		}
	}
	private void refresh() {
		item.refreshView();
	}
	
	private void init(){
		
		mRootView = View.inflate(mActivity, R.layout.txt_layout3, null);
		item.DateTime_tv = (ZcTextView)mRootView.findViewById(R.id.txt_wv);
	    long time=System.currentTimeMillis()/1000;						
	    long counttime=getStrTime(dtJson.countupdate).getTime()/1000;
	    count=counttime-time;
	}
    //按 yyyy-MM-dd HH:mm 解析时间字符串
	public  Date getStrTime(String timeStr) {     

	    Calendar c = Calendar.getInstance();
	    // The trailing 00 is literal text, so the input must end with ":00" after the minutes; on
	    // a parse failure date stays null and the current time is returned, which makes the
	    // elapsed count about zero.
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00",Locale.CHINA);

		Date date = null;
		try {
			date = sdf.parse(timeStr);
		} catch (Exception e) {
		}
		if (date != null) {
			c.setTime(date);
		}
	    return c.getTime(); 

	} 
	/**
	 * Only queued ticks are removed, and only setdata starts them again.
	 */
	public void stop(){
		if(mHandler != null){
			mHandler.removeMessages(REFRESH_VIEW);
		}
	}
	/**
	 * Re-inflates mRootView with a fresh text view, restarts the tick clock and redraws after 200
	 * ms.
	 */
	public void setdata(CountUpTimeItem dtJson){
		this.dtJson = dtJson;
		this.firsttime=System.currentTimeMillis();
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
		}
		this.init();
		this.mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 200);
	}
	public void destory(){
		// Messages are cleared before item is dropped, so no queued refresh reaches the null item.
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
		}
		pos = -1;
		item = null;
	}

	public int getPos() {
		return pos;
	}

}
