/*
 * Builds the settings menu view, landscape when value is false and portrait when true, with three
 * buttons that report through two callbacks. A click passes 1, 2 or 3 (4 for any other view) to
 * OnCheckPwd, and any of the buttons gaining focus fires OnSetting. getFocus moves focus to the
 * first button, which therefore also fires OnSetting when a listener is set.
 */
package com.vs.components;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zalvebex.main.R;

public class SettingUnit implements View.OnClickListener,View.OnFocusChangeListener{

	private Activity mActivity;
	public View mRootView;
	PopupWindow mBaseWindow = null;
	
	Button btn1;
	Button btn2;
	Button btn3;
	
	View contentView;
	public SettingUnit(Activity activity,Boolean value){
		this.mActivity = activity;
		init(value);
	}
	
	private void init(Boolean value){
		if(!value){
		
			mRootView = View.inflate(mActivity, R.layout.rootview_setup_land, null);
		}else{
			mRootView = View.inflate(mActivity, R.layout.rootview_setup_port, null);
		}
		
		btn1 = (Button)mRootView.findViewById(R.id.btn_base);
		btn1.setOnClickListener(this);
		btn2 = (Button)mRootView.findViewById(R.id.btn_adv);
		btn2.setOnClickListener(this);
		btn3 = (Button)mRootView.findViewById(R.id.btn_sys);
		btn3.setOnClickListener(this);
		btn1.setOnFocusChangeListener(this);
		btn2.setOnFocusChangeListener(this);
		btn3.setOnFocusChangeListener(this);
		
	}
	
	public void getFocus(){
		// Made focusable in touch mode too, so focus can be taken even while the device is in
		// touch mode.
		btn1.setFocusable(true);
		btn1.setFocusableInTouchMode(true);
		btn1.requestFocus();
		btn1.requestFocusFromTouch();
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus && Settinglistener != null)
			Settinglistener.onSetting();
	}

	public interface OnSetting{
		public void onSetting();
	}
	
	private OnSetting Settinglistener;
	
	public void setOnSetting(OnSetting listener){
		Settinglistener = listener;
	}

	private OnCheckPwd checkpwd;
	public interface OnCheckPwd{
		public void onCheckPwd(int value);
	}
	
	public void setOnCheckPwd(OnCheckPwd listener){
		checkpwd = listener;
	}
	
	@Override
	public void onClick(View v) {
		// The code is chosen by view id; only the three buttons register this listener, so 4 is
		// reached only if another view is wired to it.
		switch(v.getId()){
		case R.id.btn_base:
			checkpwd.onCheckPwd(1);
			break;
		case R.id.btn_adv:
			checkpwd.onCheckPwd(2);
			break;
		case R.id.btn_sys:
			checkpwd.onCheckPwd(3);
			break;
		default:
			checkpwd.onCheckPwd(4);
			break;
		}
	}

}
