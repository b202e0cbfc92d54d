/*
 * Shows a popup for choosing a screen rotation of 0, 90, 180 or 270 degrees, preselected from the
 * persist.sys.rotation system property read by reflection on android.os.SystemProperties. Save
 * broadcasts the choice as a string in a ROTATE intent and leaves the popup open, while restore
 * rereads the property. A 2-second idle loop, reset by focus changes, dismisses the popup after
 * ten ticks. onDismiss then notifies the OnSettingChange listener.
 */
package com.zalvebex.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalvebex.main.R;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.CommonEventIntf;

import java.lang.reflect.Method;

public class OrientationSetting implements OnDismissListener, OnFocusChangeListener{

	PopupWindow mBaseWindow=null;

	Context context;
	RadioButton rb_orientation_0, rb_orientation_90, rb_orientation_180, rb_orientation_270;
	View contentView;
	int close = 0;
	TextView tv_tips;

	private CommonEventIntf.OnSettingChange OnSettingChangelistener;

	public OrientationSetting(Context context)
	{
		this.context = context;
	}

	/**
	 * Calls SystemProperties.get(key, default) by reflection. Any failure, such as the class or
	 * method not being found, is printed and defaultValue is returned.
	 */
	public static String getProperty(String key, String defaultValue) {
		String value = defaultValue;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			value = (String)(get.invoke(c, key, defaultValue ));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value; 
	}

	public static int getIntProperty(String key, int defaultValue) {
		int value = defaultValue;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class, String.class);
			// Passing "unknown" as the fallback makes an unset property fail parseInt, so the
			// caught exception returns defaultValue. For example, "90" yields 90, while an unset
			// or non-numeric value yields 0 when defaultValue is 0.
			value = Integer.parseInt((String)(get.invoke(c, key, "unknown" )));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value; 
	}



	public void setOnSettingChangelistener(CommonEventIntf.OnSettingChange listener) {
		this.OnSettingChangelistener = listener;
	}

	private Handler mHandler = new Handler();

	public void showOrientationSetting()
	{

		contentView=LayoutInflater.from(context).inflate(R.layout.orientation_setting, null);
		mBaseWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true); 
		mBaseWindow.setAnimationStyle(R.style.AnimHead);
		mBaseWindow.setContentView(contentView);
		mBaseWindow.setOutsideTouchable(true);  
		// The idle loop starts before the window is shown, so its first tick counts immediately.
		mHandler.post(mRefreshRun);
		mBaseWindow.setBackgroundDrawable(new BitmapDrawable());
		rb_orientation_0 = (RadioButton)contentView.findViewById(R.id.rb_orientation_0);

		rb_orientation_90 = (RadioButton)contentView.findViewById(R.id.rb_orientation_90);
		rb_orientation_180 = (RadioButton)contentView.findViewById(R.id.rb_orientation_180);

		rb_orientation_270 = (RadioButton)contentView.findViewById(R.id.rb_orientation_270);

		int rotation = getIntProperty("persist.sys.rotation", 0);
		// Any value other than the four supported angles, including the 0 returned on failure,
		// checks the 0-degree button.
		switch (rotation) {
		case 0:
			rb_orientation_0.setChecked(true);
			break;
		case 90:
			rb_orientation_90.setChecked(true);
			break;
		case 180:
			rb_orientation_180.setChecked(true);
			break;
		case 270:
			rb_orientation_270.setChecked(true);
			break;
		default:
			rb_orientation_0.setChecked(true);
			break;
		}

		Button btn_restore = (Button)contentView.findViewById(R.id.reset_btn);
		btn_restore.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				int rotation = getIntProperty("persist.sys.rotation", 0);
				switch (rotation) {
				case 0:
					rb_orientation_0.setChecked(true);
					break;
				case 90:
					rb_orientation_90.setChecked(true);
					break;
				case 180:
					rb_orientation_180.setChecked(true);
					break;
				case 270:
					rb_orientation_270.setChecked(true);
					break;
				default:
					rb_orientation_0.setChecked(true);
					break;
				}
			}
		});

		Button btn_back = (Button)contentView.findViewById(R.id.cancel_btn);
		btn_back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				mBaseWindow.dismiss();
			}
		});

		Button btn_save = (Button)contentView.findViewById(R.id.save_btn);
		btn_save.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Starts from "0", so the broadcast asks for 0 degrees when none of the other
				// three buttons is checked.
				String rotation = "0";
				if(rb_orientation_90.isChecked())
					rotation = "90";
				else if(rb_orientation_180.isChecked())
					rotation = "180";
				else if(rb_orientation_270.isChecked())
					rotation = "270";
				Intent intent=new Intent("com.vsservice.ROTATE");
				intent.putExtra("rotation", rotation);
				context.sendBroadcast(intent);
			}
		});
		tv_tips = (TextView)contentView.findViewById(R.id.tv_tips);
		tv_tips.setText(context.getString(R.string.Orientation));

		rb_orientation_0.setOnFocusChangeListener(this);
		rb_orientation_90.setOnFocusChangeListener(this);
		rb_orientation_180.setOnFocusChangeListener(this);
		rb_orientation_270.setOnFocusChangeListener(this);
		btn_back.setOnFocusChangeListener(this);
		btn_save.setOnFocusChangeListener(this);
		btn_restore.setOnFocusChangeListener(this);
		btn_back.requestFocus();


		View rootview =  LayoutInflater.from(context).inflate(R.layout.activity_main, null); 
		mBaseWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0); 
        mBaseWindow.setOnDismissListener(this);
	}
	private Runnable mRefreshRun = new Runnable() {
		@Override
		public void run() {
			// Ten ticks, the first immediate and the rest 2000 ms apart, mean about 18 s without
			// focus changes before the popup closes.
			close++;
			if(close > 9)
				onDismiss();
			else {
				if (mHandler != null) {
					mHandler.removeCallbacks(mRefreshRun);
					mHandler.postDelayed(mRefreshRun, 2000);
				}
			}
		}
	};
	@Override
	public void onDismiss() {
        if(mBaseWindow != null)
        {
        	// Clearing the dismiss listener before dismiss keeps dismiss() from re-entering this
        	// method. Nulling the field here and mHandler below makes a repeated call skip both
        	// blocks.
        	mBaseWindow.setOnDismissListener(null);
        	mBaseWindow.dismiss();
            mBaseWindow = null;
        }

        if(mHandler != null)
        {
        	mHandler.removeCallbacks(mRefreshRun);
        	mHandler = null;
        }
        
        OnSettingChangelistener.onSettingChange();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		close = 0;
		// The arithmetic is integer and runs left to right: with delaySetupTime 40, this is
		// 1000/40*20 = 500.
		CommonData.delayFinishProgram = 1000/CommonData.delaySetupTime*20;

	}

}
