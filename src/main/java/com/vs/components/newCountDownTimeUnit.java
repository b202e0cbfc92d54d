/*
 * Shows the time left until a configured date in a ZcTextView and updates it about once a second.
 * The constructor and setdata inflate the layout, then schedule a REFRESH_VIEW message on a
 * Handler. Each refresh recomputes the remaining seconds from the clock, formats them by the
 * configured style and schedules the next message, so updates continue until stop or destory
 * removes the pending messages.
 */
package com.vs.components;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.renlalio.adcmq.ADCMQTool;
import com.renlalio.model.item.CountDownTimeItem;
import com.zalvebex.main.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class newCountDownTimeUnit extends BaseComponent {
	private Activity mActivity;
	private Handler mHandler;
	private CountDownTimeItem dtJson;
	private DateItem item;
	private int pos = -1;
	private String id;
	private static final int REFRESH_VIEW = 0x02;

	/**
	 * Seconds from now to the target date; recomputed on every refresh.
	 */
	private long count;
	/**
	 * Due time of the next tick in ms, advanced in whole-second steps from the start time so ticks
	 * stay aligned to it.
	 */
	private long firsttime = 0;
	private long stime = 0;
	long time;
	long counttime;

	public newCountDownTimeUnit(Activity activity, CountDownTimeItem json){
		mActivity = activity;
		item = new DateItem();
		dtJson = json;
		firsttime = System.currentTimeMillis();

		// Created without a Looper argument, so it runs on the thread that constructs the unit,
		// which must have a Looper.
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case REFRESH_VIEW:
						refresh();
						break;
				}
			}

		};
		init();
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 1000);
	}

	@Override
	public String getSid() {
		return id;
	}

	@Override
	public void setSid(String value) {
		id = value;
	}

	private void refresh() {
		item.refreshView();
	}

	private void init(){
		mRootView = View.inflate(mActivity, R.layout.txt_layout3, null);
		item.DateTime_tv = (ZcTextView) mRootView.findViewById(R.id.txt_wv);
		long time = System.currentTimeMillis()/1000;
		long counttime = getStrTime(dtJson.countdowndate).getTime()/1000;
		count = counttime - time;
	}

	/**
	 * The pattern requires the string to end in a literal :00 for seconds. A string that fails to
	 * parse leaves the Calendar at the current time, so the countdown reads as finished.
	 */
	public Date getStrTime(String dateStr){
		Calendar c=Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00", Locale.CHINA);
		Date date = null;
		try {
			date = sdf.parse(dateStr);
		}catch (Exception e){}
		if (date != null) {
			c.setTime(date);
		}
		return c.getTime();
	}

	@Override
	public void stop() {
		if (mHandler != null) {
			mHandler.removeMessages(REFRESH_VIEW);
		}
	}

	/**
	 * Clears every pending message, reinflates the view and restarts ticking 200 ms later, aligned
	 * to the new start time.
	 */
	public void setdata(CountDownTimeItem json){
		dtJson = json;
		firsttime = System.currentTimeMillis();
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		init();
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 200);
	}

	/**
	 * Pending messages are removed before item is cleared, since a queued refresh would call into
	 * it.
	 */
	public void destory() {
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		pos = -1;
		item = null;
	}

	public int getPos() {
		return pos;
	}

	private class DateItem {
		ZcTextView DateTime_tv;

		public void refreshView() {
			// The next due time skips missed seconds: start 10000 and now 12500 give 11000, 12000,
			// then 13000, so the next tick is 500 ms away.
			firsttime = firsttime+1000;
			stime = System.currentTimeMillis();
			while(firsttime - stime <= 0 ){
				firsttime = firsttime +1000;
			}
			mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, firsttime - stime);

			DateTime_tv.setTextColor(Color.parseColor(dtJson.txtcolor));
			// fontsize maps to characters per width; a fontsize of 32 or more gives a count of 0
			// or less, which setTextCount rejects with an exception.
			DateTime_tv.setTextCount(32 - dtJson.fontsize);

			time = System.currentTimeMillis()/1000;
			counttime = getStrTime(dtJson.countdowndate).getTime()/1000;
			count = counttime - time;

			if(count<=0){
				DateTime_tv.setText("倒计时完毕");
			}else{
				String style = ADCMQTool.strCheck(dtJson.datestyle);
				// Splits the seconds into parts: 90061 gives 1 day, 01 hour, 01 minute, 01 second.
				long day = count/(60*60*24);
				long lhour = count%(60*60*24)/(60*60);
				long lmin = count%(60*60*24)%(60*60)/60;
				long lsec = count%60;

				String sday = mActivity.getResources().getString(R.string.day);
				String shour = mActivity.getResources().getString(R.string.hour);
				String smin = mActivity.getResources().getString(R.string.minute);
				String ssec = mActivity.getResources().getString(R.string.second);

				String hour = String.format("%02d", lhour);//保证两位
				String min = String.format("%02d", lmin);
				String sec = String.format("%02d", lsec);

				// Styles 7, 8 and 9 show the total in one unit, so 90061 s reads as 25 hours in
				// style 7; a style not listed leaves the previous text in place.
				if("".equals(style)||"0".equals(style)) {
					DateTime_tv.setText(day + sday + hour + shour + min + smin + sec + ssec);
				}else if("1".equals(style)) {
					DateTime_tv.setText(day + sday);
				}else if("2".equals(style)) {
					DateTime_tv.setText(hour + shour);
				}else if("3".equals(style)) {
					DateTime_tv.setText(min + smin);
				}else if("4".equals(style)) {
					DateTime_tv.setText(day + sday + hour + shour);
				}else if("5".equals(style)) {
					DateTime_tv.setText(day + sday + hour + shour + min + smin);
				}else if("6".equals(style)) {
					DateTime_tv.setText(hour + shour + min + smin);
				}else if("7".equals(style)) {
					lhour = (count/(60*60));
					DateTime_tv.setText(lhour + shour );
				}else if("8".equals(style)) {
					lmin = (count/60);
					DateTime_tv.setText(lmin + smin );
				}else if("9".equals(style)) {
					lsec = count;
					DateTime_tv.setText(lsec + ssec);
				}else if("10".equals(style)){
					DateTime_tv.setText(hour + shour + min + smin + sec + ssec);
				}
				count--;
			}

			// transparent must be non-null; any value but "1" requires bgcolor to be a color
			// string that parseColor accepts.
			if(dtJson.transparent.equals("1"))
				DateTime_tv.setBackgroundColor(Color.TRANSPARENT);
			else
				DateTime_tv.setBackgroundColor(Color.parseColor(dtJson.bgcolor));
		}
	}
}
