/*
 * List adapter that renders each power timing entry as a row with its on/off label, the weekdays
 * it repeats on, its time and a status icon. Rows reuse recycled views through a holder kept in
 * each view's tag. The weekday text is decoded from the entry's date string. The icon is chosen by
 * comparing the row's time with the next open and close times held in CommonData.timeTool.
 */
package com.zalvebex.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvebex.main.R;
import com.zalvebex.setting.TimingSetting;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class TimingAdapter extends BaseAdapter {
	private LayoutInflater listContainer;// 视图容器
	private List<TimingSetting.PowerItem> listItems;//数据源
	private Context context;

	public TimingAdapter(Context context, List<TimingSetting.PowerItem> listItems) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); 
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();

	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	@Override
	public View  getView(int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null; 
		// A fresh row is inflated and its four children are cached in a ListItemView tag; a
		// recycled row just reads that tag back.
		if (convertView == null) {  
			listItemView = new ListItemView();  
            //获取list_item布局文件的视图
            convertView = listContainer.inflate(R.layout.timing_setting_item, null);  
            //获取控件对象
            listItemView.iv_timing_status = (ImageView)convertView.findViewById(R.id.iv_timing_status);
            listItemView.tv_timing_type = (TextView)convertView.findViewById(R.id.tv_timing_type);
            listItemView.tv_timing_cycle = (TextView)convertView.findViewById(R.id.tv_timing_cycle);
            listItemView.tv_timgin_time = (TextView)convertView.findViewById(R.id.tv_timgin_time);
            //设置控件集到convertView  
            convertView.setTag(listItemView);  
        }else {  
		    listItemView = (ListItemView)convertView.getTag();  
		}
		//设置文字和图片
		String distype;
		// Type 1 is shown as power on, and any other value as power off.
		if(listItems.get(position).getType() == 1) {
			distype = context.getString(R.string.power_on);
		}else {
			distype = context.getString(R.string.power_off);
		}
		// 设置显示周期
		String discycle  = "";
		String cycle = listItems.get(position).getDate();
		// The date string is a decimal number whose hex digits are 0 or 1, one per day. Padded to
		// seven hex digits, index 0 is Sunday and index 6 is Monday. For example, "17895697" is
		// 0x1111111, which gives the hex string "1111111".
		int weekFlag = Integer.parseInt(cycle);
		cycle = Integer.toHexString(weekFlag);
		while(cycle.length()<7) cycle = "0"+cycle;
		
		// Only characters equal to '1' add a day, and the days are joined by commas; "0011111"
		// adds the five days at indexes 2 to 6.
		for(int i=0; i<cycle.length(); i++) {
    		char c = cycle.charAt(i);
    		if(c=='1') {
    			if(!discycle.equals("")) {
    				discycle += ",";
    			}
    			switch(i) {
    			case 0:
    				discycle += "日";
    				break;
    			case 1:
    				discycle += "六";
    				break;
    			case 2:
    				discycle += "五";
    				break;
    			case 3:
    				discycle += "四";
    				break;
    			case 4:
    				discycle += "三";
    				break;
    			case 5:
    				discycle += "二";
    				break;
    			case 6:
    				discycle += "一";
    				break;
    			}
    		}
    	}
		if(!discycle.equals("")) {
			discycle = "周"+discycle;
		}
		// Three whole patterns replace the day list with a named label: all seven days, 0x011111
		// (padded "0011111", Monday to Friday) and 0x1100000 (Saturday and Sunday).
		if(weekFlag == 0x1111111) {
			discycle = context.getString(R.string.everyday);
		}else if(weekFlag == 0x011111) {
			discycle = context.getString(R.string.workday);
		}else if(weekFlag == 0x1100000) {
			discycle = context.getString(R.string.holiday);
		}
		
		String time = listItems.get(position).getTime();
		listItemView.tv_timing_type.setText(distype);
		listItemView.tv_timing_cycle.setText(discycle);
		listItemView.tv_timgin_time.setText(time);
		
		// Times are compared as HH:mm text, so only the hour and minute of the next open or close
		// time matter. A row gets the power_off icon when its time matches the next close time and
		// its label equals the literal off text. It gets power_on when it matches the next open
		// time and the on text, and bg_no otherwise.
		SimpleDateFormat showDataFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);  
		long openTime = CommonData.timeTool.nextOpenTime;
		long closeTime = CommonData.timeTool.nextCloseTime;
		if(showDataFormat.format(closeTime).equals(time)&&distype.equals("关机")) {
			listItemView.iv_timing_status.setImageResource(R.drawable.power_off);
		}else if(showDataFormat.format(openTime).equals(time)&&distype.equals("开机")) {
			listItemView.iv_timing_status.setImageResource(R.drawable.power_on);
		}else {
			listItemView.iv_timing_status.setImageResource(R.drawable.bg_no);
		}
		
        return convertView;  
		
	}
	
	/**
	 * Holder for one row's views, kept in the row's tag so that recycled rows skip findViewById.
	 */
	public final class ListItemView {
		public ImageView iv_timing_status; // 定时设置状态图片
		public TextView tv_timing_cycle; // 定时设置相关Item
		public TextView tv_timing_type;  // 定时设置相关Item
		public TextView tv_timgin_time;  // 定时设置相关Item
	}

}
