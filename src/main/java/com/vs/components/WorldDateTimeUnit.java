/*
 * Shows the date and time for a configured time zone in a TextView and updates it once per second.
 * The constructor inflates the layout and posts REFRESH_VIEW after 1 s. Each refreshView first
 * schedules the next tick, then applies colour and size and sets the formatted text, so the
 * handler keeps itself running. setdata restarts the chain after 200 ms with new settings, and
 * stop or destory end it by removing pending messages.
 */
package com.vs.components;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.renlalio.model.item.WorldDateTimeItem;
import com.zalvebex.main.R;
import com.zalvebex.util.ADCDateTimeUtil;
import com.zalvebex.util.CommonData;

public class WorldDateTimeUnit extends BaseComponent
{
	private int pos = -1;
	private Activity mActivity;
	private DateItem item;
	private WorldDateTimeItem dtJson;
	private static final int REFRESH_VIEW = 2;
	private String id;
	private Handler mHandler;
	public WorldDateTimeUnit(Activity context,WorldDateTimeItem json)
	{
		mActivity = context;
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
						WorldDateTimeUnit.this.refresh();
						break;

				}
			}

		};

		init();
		mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 1000);
	}
	
	@Override
	public void setSid(String value){
		id=value;
	}
	
	@Override
	public String getSid(){
		return id;
	}

	private void refresh()
	{
		this.item.refreshView();
	}

	private void init()
	{
		mRootView = View.inflate(mActivity, R.layout.datetime_layout, null);
		item.DateTime_tv=(TextView)mRootView.findViewById(R.id.TvDateTime);
	}

    @Override
	public void stop(){
		if(mHandler!=null)
			mHandler.removeMessages(REFRESH_VIEW);
	}

    /**
     * Clearing the queue before posting keeps only one refresh chain running, since each
     * refreshView queues another.
     */
    public void setdata(WorldDateTimeItem json){
    	dtJson = json;
    	if(mHandler!=null){
    		mHandler.removeCallbacksAndMessages(null);
    	}
    	mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 200);
    	
	}

	public void destory()
	{
		if (mHandler != null)
		{
			mHandler.removeCallbacksAndMessages(null);
		}
		pos = -1;
		item = null;
	}

	/**
	 * Holds the text view and performs one tick of the display.
	 */
	private class DateItem {
		TextView DateTime_tv;

		public void refreshView() {
				
			// The next tick is queued before the view is updated, so every tick keeps the
			// one-second cycle going until stop, setdata or destory removes it.
			mHandler.sendEmptyMessageDelayed(REFRESH_VIEW, 1000);	
			
			DateTime_tv.setTextColor(Color.parseColor(dtJson.txtcolor));
			// Codes 1 to 5 map to 12, 18, 24, 36 and 48 px. Any other value is used directly as a
			// pixel size, so 30 gives 30 px.
			switch (dtJson.fontsize) {
			case 1:                      
				DateTime_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) 12.0);// 单位px                   
				break;                   
			case 2:                      
				DateTime_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) 18.0);// 单位px                   
				break;                   
			case 3:                      
				DateTime_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) 24.0);// 单位px                   
				break;                   
			case 4:                      
				DateTime_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) 36.0);// 单位px                   
				break;                   
			case 5:                      
				DateTime_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) 48.0);// 单位px                   
				break;   
			default:
				DateTime_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (dtJson.fontsize));// 单位px
				break;   
			}     
			
			ADCDateTimeUtil adt = CommonData.adt;
			// datestyle is stored as a string and parsed to the integer style code on each tick.
			DateTime_tv.setText(ADCDateTimeUtil.getTodayDateTimeByStyle(Integer.parseInt(dtJson.datestyle),dtJson.timezone));
												
		}
	}
}
