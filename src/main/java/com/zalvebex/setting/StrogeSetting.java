/*
 * Shows a popup for choosing where data is stored, internal flash or an external SD card, each
 * labelled with its available and total size. showStrogeSetting selects a radio button from
 * CommonData.stroge, wires restore, back and save, starts the idle timer and shows the window
 * centred. Save sends the choice as JSON to CommonData.handler and refuses the SD card unless
 * CommonData.MOUNTED_SD is 1. Focus changes on the radios and buttons reset the shared close
 * counter; ten timer ticks without one close the popup through onDismiss, which notifies the
 * listener once.
 */
package com.zalvebex.setting;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renlalio.adcmq.ADCMQTool;
import com.zalvebex.main.R;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.CommonEventIntf;
import com.zalvebex.util.VSSDCardMgr;

import java.util.HashMap;

public class StrogeSetting implements PopupWindow.OnDismissListener ,OnFocusChangeListener{
	Context             context;
	View                contentView;
	RadioButton         rb_stroge_sdcard;
	RadioButton         rb_stroge_extsd;
	EditText			tv_devname;
	EditText			edt_devicecode;
	EditText			edt_ip;
	EditText			edt_port;
	TextView			tv_tips;
	TextView            tv_status;

	private CommonEventIntf.OnSettingChange OnSettingChangelistener;

	PopupWindow         mBaseWindow=null;
	/**
	 * Idle tick counter: the timer raises it and onFocusChange sets it back to 0.
	 */
	int                 close   = 0;

	private VSSDCardMgr sdcardmgr = null;

	private Handler mHandler=new Handler();//用于自定义计时，无操作一段时间后自动退出

	/**
	 * Ticks every 2000 ms. With no focus change, the tick that makes close 10 calls onDismiss, 18
	 * to 20 s after the last reset. The null check stops rescheduling once onDismiss has dropped
	 * the handler.
	 */
	private Runnable mRefreshRun = new Runnable() {
		@Override
		public void run() {

			close++;
			if (close > 9) {
				onDismiss();
			}
			else {
				if (null != mHandler) {
					mHandler.removeCallbacks(mRefreshRun);
					mHandler.postDelayed(mRefreshRun, 2000);
				}
			}

		}

	};

	public StrogeSetting(Context context){
		this.context=context;
		sdcardmgr = new VSSDCardMgr();

	}

	public void setOnSettingChangelistener(CommonEventIntf.OnSettingChange lsn) {
		OnSettingChangelistener = lsn;
	}

	public void showStrogeSetting(){
		contentView = LayoutInflater.from(context).inflate(R.layout.stroge_setting, null);
		mBaseWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mBaseWindow.setAnimationStyle(R.style.AnimHead);//设置动画
		mBaseWindow.setContentView(contentView);
		mBaseWindow.setOutsideTouchable(true);
		mBaseWindow.setBackgroundDrawable(new BitmapDrawable());

		rb_stroge_sdcard=(RadioButton) contentView.findViewById(R.id.rb_stroge_sdcard);
		rb_stroge_extsd=(RadioButton) contentView.findViewById(R.id.rb_stroge_extsd);

		tv_tips=(TextView) contentView.findViewById(R.id.tv_tips);
		tv_tips.setText(context.getString(R.string.Storage));

		//初始化数据
		rb_stroge_sdcard.setText(context.getResources().getString(R.string.stroge_flash) +
				"(" + VSSDCardMgr.getRomAvailableSize(context) + context.getResources().getString(R.string.availableSize) +
				"/" + VSSDCardMgr.getRomTotalSize(context) + context.getResources().getString(R.string.totalsize) + ")");
		// Labels are built once when shown, so the sizes do not refresh while the popup is open.
		// External sizes are read for CommonData.extSdDir.
		rb_stroge_extsd.setText(context.getResources().getString(R.string.stroge_sd) +
				"(" + VSSDCardMgr.getSDAvailableSize(context,CommonData.extSdDir) + context.getResources().getString(R.string.availableSize) +
				"/" + VSSDCardMgr.getSDTotalSize(context,CommonData.extSdDir) + context.getResources().getString(R.string.totalsize) + ")");
		// "0" selects internal flash, "1" the SD card, and any other value falls back to internal
		// flash.
		if(CommonData.stroge.equals("0")){
			rb_stroge_sdcard.setChecked(true);
		}else if(CommonData.stroge.equals("1")){
			rb_stroge_extsd.setChecked(true);
		}else{
			rb_stroge_sdcard.setChecked(true);
		}

		//恢复默认按钮
		Button btn_restore=(Button) contentView.findViewById(R.id.reset_btn);
		btn_restore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reverts the selection to the stored CommonData.stroge value, with the same
				// fallback.
				if(CommonData.stroge.equals("0")){
					rb_stroge_sdcard.setChecked(true);
				}else if(CommonData.stroge.equals("1")){
					rb_stroge_extsd.setChecked(true);
				}else{
					rb_stroge_sdcard.setChecked(true);
				}
			}
		});

		//返回按钮
		Button btn_back=(Button) contentView.findViewById(R.id.cancel_btn);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mBaseWindow.dismiss();
			}
		});

		//保存按钮
		Button btn_save=(Button) contentView.findViewById(R.id.save_btn);
		btn_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//保存数据
				String stroge="0";
				// If neither radio is checked, the default "0" is sent. Choosing the SD card while
				// MOUNTED_SD is not 1 shows a toast and sends nothing.
				if(rb_stroge_sdcard.isChecked()){
					stroge = "0";
				}else if(rb_stroge_extsd.isChecked()){
					if(CommonData.MOUNTED_SD == 1) {
						stroge = "1";
					}else{
						Toast.makeText(context, context.getString(R.string.noSd), Toast.LENGTH_LONG).show();
						return;
					}
				}

				String msgbody;
				HashMap<String, Object> strogeparams = new HashMap<String, Object>();
				strogeparams.put("stroge", stroge);
				msgbody = ADCMQTool.map2JSON(strogeparams);

				Message message = Message.obtain();
				message.what = 0x2B;
				Bundle bundle = new Bundle();
				bundle.putString("msgbody", msgbody);
				message.setData(bundle);
				// Posts the JSON body under what 0x2B; the popup stays open after saving.
				CommonData.handler.sendMessage(message);

				Toast.makeText(context, context.getString(R.string.saveOK), Toast.LENGTH_LONG).show();
			}
		});

		//开启屏幕关闭功能
		mHandler.post(mRefreshRun);

		//设置焦点变化事件，重置无操作计时
		rb_stroge_sdcard.setOnFocusChangeListener(this);
		rb_stroge_extsd.setOnFocusChangeListener(this);
		btn_back.setOnFocusChangeListener(this);
		btn_save.setOnFocusChangeListener(this);
		btn_restore.setOnFocusChangeListener(this);

		//弹出对话框
		View rootview =LayoutInflater.from(context).inflate(R.layout.activity_main, null);
		btn_back.requestFocus();//焦点放在返回按钮上
		mBaseWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
		mBaseWindow.setOnDismissListener(this);


	}

	/**
	 * When window.dismiss re-enters this method through the still-attached dismiss listener, the
	 * nested call sees mBaseWindow null, removes the timer, nulls mHandler and notifies the
	 * listener. The outer call then finds mHandler null and returns, so the listener runs once.
	 * When entered from that callback, the second dismiss does nothing and the code falls through
	 * to the same teardown.
	 */
	@Override
	public void onDismiss() {
		if (null != mBaseWindow) {
			PopupWindow window = mBaseWindow;
			mBaseWindow = null;
			window.dismiss();
			if (null == mHandler) {
				return;
			}
		}
		if (null != mHandler) {
			mHandler.removeCallbacks(mRefreshRun);
			mHandler = null;
		}

		OnSettingChangelistener.onSettingChange();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining or losing focus on any radio or button counts as activity; delaySetupTime must
		// not be 0 for this integer division.
		close = 0;
		CommonData.delayFinishProgram = 1000 / CommonData.delaySetupTime * 20;
	}
}
