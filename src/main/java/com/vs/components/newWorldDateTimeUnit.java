/*
 * Shows the current date and time for a configured timezone and style in one text view, redrawn
 * once a second. The constructor inflates the view through init and posts REFRESH_VIEW; the
 * Handler calls refresh, and refreshView queues the next tick on the firsttime second grid before
 * updating the text. Formatting is handed to CommonData.adt.
 */
package com.vs.components;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.renlalio.model.item.WorldDateTimeItem;
import com.zalvebex.main.R;
import com.zalvebex.util.CommonData;

public class newWorldDateTimeUnit extends BaseComponent{
	private DateItem item;
	private WorldDateTimeItem dtJson = null;
	private Activity mActivity;
	private String id;
	private int pos=-1;
	private static final int REFRESH_VIEW = 2;
	private  Handler mHandler;
	private long firsttime=0;
	private long stime = 0l;
	public newWorldDateTimeUnit(Activity mActvity,WorldDateTimeItem dtJson){
		this.mActivity = mActvity;
		this.item = new DateItem();	
		this.dtJson = dtJson;
		this.firsttime=System.currentTimeMillis();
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
	public void setSid(String v){
		id = v;
	}
	public String getSid(){
		return id;
	}
	private class DateItem {
		ZcTextView DateTime_tv;
		public void refreshView() {
			firsttime = firsttime + 1000;
			stime = System.currentTimeMillis();
			while((firsttime - stime) <= 0) {
				firsttime = firsttime + 1000;
			}
			// Timer 必须执行
			mHandler.sendEmptyMessageDelayed(REFRESH_VIEW,firsttime - stime);
			this.DateTime_tv.setTextColor(Color.parseColor(dtJson.txtcolor));
			DateTime_tv.setTextCount(32 - dtJson.fontsize);
			// datestyle must be an integer string, or Integer.parseInt throws
			// NumberFormatException.
			DateTime_tv.setText(CommonData.adt.getTodayDateTimeByStyle(Integer.parseInt(dtJson.datestyle), dtJson.timezone));
		}
	}
	private void refresh() {
		item.refreshView();
	}
	
	private void init(){
		mRootView = View.inflate(mActivity, R.layout.txt_layout3, null);
		item.DateTime_tv = (ZcTextView)mRootView.findViewById(R.id.txt_wv);
	}
	/**
	 * Only refresh ticks are removed; setdata starts them again.
	 */
	public void stop(){
		if(mHandler != null){
			mHandler.removeMessages(REFRESH_VIEW);
		}
	}
	/**
	 * Unlike construction, this keeps the existing view and only resets the settings, the tick
	 * clock and the queued messages, with the first redraw after 200 ms.
	 */
	public void setdata(WorldDateTimeItem dtJson){
		this.dtJson = dtJson;
		this.firsttime=System.currentTimeMillis();
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
		}
		this.mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 200);
	}
	public void destory(){
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
		}
		pos = -1;
		item = null;
	}

}
