/*
 * Puts an analog clock, drawn from dial, hour, minute and second drawables at the size and time
 * zone given by the item, into the worldclock layout. setdata passes new size and zone values to
 * the clock already on screen, and stop stops it. The clock layer is set to software rendering.
 */
package com.vs.components;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.renlalio.model.item.WorldClockItem;
import com.zalvebex.main.R;

public class WorldClockUnit extends BaseComponent
{
	private int pos = -1;
	private Activity mActivity;
	private WorldClockItem WCJson;
	private String id;
	public WorldClockUnit(Activity context,WorldClockItem wci)
	{
		mActivity = context;
		mRootView = View.inflate(mActivity, R.layout.worldclock, null);
		WCJson = wci;
		Drawable d0 = context.getResources().getDrawable(R.drawable.clock_dial);
		Drawable d1 = context.getResources().getDrawable(R.drawable.clock_hour);
		Drawable d2 = context.getResources().getDrawable(R.drawable.clock_minute);
		Drawable d3 = context.getResources().getDrawable(R.drawable.clock_second);
		view = new AbAnalogClock(mActivity,d0,d1,d2,d3,WCJson.width,WCJson.height,WCJson.timezone);
		LinearLayout contentLayout = (LinearLayout) mRootView.findViewById(R.id.contentLayout);
		view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);//禁止使用硬件加速
		contentLayout.addView(view); 
	}
	
	@Override
	public void setSid(String value){
		id=value;
	}
	
	@Override
	public String getSid(){
		return id;
	}
    public void setdata(WorldClockItem json){
    	WCJson = json;
    	if(view!=null)
    		view.setData(WCJson.width,WCJson.height,WCJson.timezone);
    }

	/**
	 * Stays null until the constructor creates it, which is why setdata and stop check it.
	 */
	AbAnalogClock view=null;
	@Override
	public void stop()
	{
			if (view != null)
			{
				view.stop();
			}
	}
}
