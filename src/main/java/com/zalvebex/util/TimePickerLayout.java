/*
 * Compound widget that shows a zero-padded HH:mm time and lets the user step hours and minutes up
 * or down with four buttons in an inflated layout. Each step wraps its value, rewrites the text
 * view and then calls the registered setting-change listener. A focus change on any of the four
 * buttons also calls that listener. The hour and minute fields and the text view hold the state,
 * and getTime reads the text rather than the fields.
 */
package com.zalvebex.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvebex.main.R;

public class TimePickerLayout extends LinearLayout implements android.view.View.OnFocusChangeListener {
	/**
	 * Called after every button step and every focus change of the four buttons with no null
	 * check, so it must be set before the user touches the widget.
	 */
	private CommonEventIntf.OnSettingChange OnSettingChangelistener;
	
	/**
	 * 监听器
	 * @param listener
	 */
	public void setOnSettingChangelistener(CommonEventIntf.OnSettingChange listener){
		OnSettingChangelistener=listener;
	}
	
	private TextView timePicker = null;

	private int mHour;
	private int mMinute;
	
	public TimePickerLayout(Context context) {
		super(context);
		init();
	}

	public TimePickerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public TimePickerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Inflated with no parent and then added as the only child, so the whole layout sits
		// inside this LinearLayout.
		View view = inflate(getContext(), R.layout.time_picker_layout, null);
		View editText;
		editText=view.findViewById(R.id.inc_hours);
		editText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				increasingHour();
				OnSettingChangelistener.onSettingChange();
			}
		});
		editText.setOnFocusChangeListener(this);
		editText=view.findViewById(R.id.inc_minute);
		editText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				increasingMinute();
				OnSettingChangelistener.onSettingChange();
			}
		});
		editText.setOnFocusChangeListener(this);
		editText=view.findViewById(R.id.dec_hours);
		editText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				decreasingHour();
				OnSettingChangelistener.onSettingChange();
			}
		});
		editText.setOnFocusChangeListener(this);
		editText=view.findViewById(R.id.dec_minute);
		editText.setOnFocusChangeListener(this);
		editText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				decreasingMinute();
				OnSettingChangelistener.onSettingChange();
			}
		});
		timePicker=(TextView)view.findViewById(R.id.timePicker);
		addView(view);
	}

	/**
	 * Minutes wrap from 59 to 0 and hours from 23 to 0 going up, and from 0 back to 59 or 23 going
	 * down; the hour is not carried when the minutes wrap.
	 */
	private void decreasingMinute() {
		mMinute--;
		if(mMinute<0){
			mMinute=59;
		}
		updateTimePicker();
	}

	private void decreasingHour() {
		mHour--;
		if(mHour<0){
			mHour=23;
		}
		updateTimePicker();
	}

	private void increasingMinute() {
		mMinute++;
		if(mMinute>59){
			mMinute=0;
		}	
		updateTimePicker();
	}

	private void increasingHour() {
		mHour++;
		if(mHour>23){
			mHour=0;
		}
		updateTimePicker();
	}
	
	private void updateTimePicker(){
		// Pads single digits with a leading zero, so hour 7 and minute 5 show as "07:05".
		timePicker.setText((mHour<10?"0"+mHour:""+mHour)+":"+(mMinute<10?"0"+mMinute:""+mMinute));
	}
	
	/**
	 * 获取时间 格式"00:00"
	 * @return
	 */
	public String getTime(){
		return timePicker.getText().toString();
	}
	
	/**
	 * 获取小时
	 * 
	 * @return
	 */
	public int getCurrentHour() {
		return mHour;
	}

	/**
	 * 设置小时
	 * 
	 * @param currentHour
	 */
	public void setCurrentHour(int currentHour) {
		// There is no range check: hour 30 is stored and shown as given, and the next increase
		// takes it to 31, which is above 23 and wraps to 0.
		this.mHour = currentHour;
		updateTimePicker();
	}

	/**
	 * 获取分钟
	 * 
	 * @return
	 */
	public int getCurrentMinute() {
		return mMinute;
	}

	/**
	 * 设置分钟
	 * 
	 * @param currentMinute
	 */
	public void setCurrentMinute(int currentMinute) {
		this.mMinute = currentMinute;
		updateTimePicker();
	}
	
	/**
	 * 设置显示时间 格式"00:00"
	 * @param time
	 */
	public void setTime(String time){
		String [] t_time=time.split("\\:");
		mHour=Integer.parseInt(t_time[0]);
		mMinute=Integer.parseInt(t_time[1]);
		// The text is set verbatim, so "9:5" sets hour 9 and minute 5 but displays "9:5". A string
		// without a colon throws when the second part is read, and non-digits throw
		// NumberFormatException.
		timePicker.setText(time);
	}

	@Override
	public void onFocusChange(View view, boolean hasfocus) {
		OnSettingChangelistener.onSettingChange();
	}
}
