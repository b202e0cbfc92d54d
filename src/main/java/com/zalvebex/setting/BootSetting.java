/*
 * Shows a power popup with a start-on-boot checkbox and an offline auto-reboot option of 6, 12 or
 * 24 hours, both preset from CommonData. Saving broadcasts a com.vsservice.RELOAD intent with the
 * boot settings and writes both values back to CommonData. It then sends message code 44 to the
 * shared handler, with a JSON body holding both values. An idle timer ticks every two seconds and
 * closes the popup once its count passes nine; focus changes and boot checkbox toggles reset the
 * count. onDismiss tears down the window and timer, then notifies the settings-change listener.
 */
package com.zalvebex.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renlalio.adcmq.ADCMQTool;
import com.zalvebex.main.R;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.CommonEventIntf;

import java.util.HashMap;

public class BootSetting implements PopupWindow.OnDismissListener,
		OnFocusChangeListener {
	
	private CommonEventIntf.OnSettingChange OnSettingChangelistener;

	public void setOnSettingChangelistener(
			CommonEventIntf.OnSettingChange onSettingChangelistener) {
		OnSettingChangelistener = onSettingChangelistener;
	}

	Context context;
	View contentView;
	PopupWindow mBaseWindow = null;
	/**
	 * cbx is the start-on-boot checkbox; chk_offline_reboot enables or disables the three
	 * reboot-interval radio buttons.
	 */
	CheckBox cbx, chk_offline_reboot;
	RadioButton rb_reboot6, rb_reboot12, rb_reboot24;
	/**
	 * Idle tick count driven by mRefreshRun; the window closes once it exceeds 9.
	 */
	int close = 0;
	TextView tv_tips;

	private Handler mHandler = new Handler();

	// 无操作一段时间后自动关闭窗口
	private Runnable mRefreshRun = new Runnable() {

		@Override
		public void run() {
			close++;
			if (close > 9) {
				onDismiss();
			} else {
				if (mHandler != null) {
					mHandler.removeCallbacks(mRefreshRun);
					mHandler.postDelayed(mRefreshRun, 2000);
				}
			}
		}
	};

	public BootSetting(Context context) {

		this.context = context;
	}

	public void showBootSetting() {

		contentView = LayoutInflater.from(context).inflate(R.layout.boot_setting,
				null);
		mBaseWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);
		mBaseWindow.setAnimationStyle(R.style.AnimHead);

		mBaseWindow.setContentView(contentView);

		mBaseWindow.setOutsideTouchable(true);
		mBaseWindow.setBackgroundDrawable(new BitmapDrawable());

		cbx = (CheckBox) contentView.findViewById(R.id.chk_boot);
		chk_offline_reboot = (CheckBox) contentView
				.findViewById(R.id.chk_offline_reboot);
		rb_reboot6 = (RadioButton) contentView.findViewById(R.id.rb_reboot6);
		rb_reboot12 = (RadioButton) contentView.findViewById(R.id.rb_reboot12);
		rb_reboot24 = (RadioButton) contentView.findViewById(R.id.rb_reboot24);
		
		// CommonData.boot holds a numeric string: "0" unchecks the box, "1" checks it, any other
		// number keeps the layout's default state, and a non-numeric value throws
		// NumberFormatException.
		switch (Integer.parseInt(CommonData.boot)) {
		case 0:
			cbx.setChecked(false);
			break;
		case 1:
			cbx.setChecked(true);
			break;
		default:
			break;
		}
		cbx.setOnFocusChangeListener(this);

		cbx.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Toggling the boot checkbox counts as activity and restarts the idle countdown.
				close = 0;
				CommonData.delayFinishProgram = 1000 / CommonData.delaySetupTime * 20;
			}
		});

		Button btn_restore = (Button) contentView.findViewById(R.id.reset_btn);
		btn_restore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restore reverts only the boot checkbox to the last saved value; the offline
				// reboot controls keep their current state.
				switch (Integer.parseInt(CommonData.boot)) {
				case 0:
					cbx.setChecked(false);
					break;
				case 1:
					cbx.setChecked(true);
					break;
				default:
					break;
				}
			}
		});
		Button btn_back = (Button) contentView.findViewById(R.id.cancel_btn);
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mBaseWindow.dismiss();
			}
		});
		
		Button btn_save = (Button) contentView.findViewById(R.id.save_btn);
		btn_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				CommonData.SaveType = 1;
				
				Bundle bundle = new Bundle();
				// When enabled, the bundle carries the package name and a running_check of 180000;
				// when disabled, running_check is "0" and no package name is added.
				if (cbx.isChecked()) {
					bundle.putString("package_name", "com.zalvebex.main");
					bundle.putString("running_check", "180000");
					bundle.putString("on_boot", "true");
					CommonData.boot = "1";
				} else {
					bundle.putString("running_check", "0");
					bundle.putString("on_boot", "false");
					CommonData.boot = "0";
				}
				Intent intent = new Intent("com.vsservice.RELOAD");
				intent.putExtras(bundle);
				BootSetting.this.context.sendBroadcast(intent);
				
				// 离线自动重启
				if (chk_offline_reboot.isChecked()){
					if (rb_reboot6.isChecked()) {
							CommonData.offlineRebootTime = 6;
					} else if (rb_reboot12.isChecked()) {
							CommonData.offlineRebootTime = 12;
					} else {
						CommonData.offlineRebootTime = 24;
					}
				} else {
					CommonData.offlineRebootTime = 0;
				}
				
				HashMap<String, Object> rebootParams = new HashMap<String, Object>();
				rebootParams.put("boot",CommonData.boot);
				rebootParams.put("offlineRebootTime",CommonData.offlineRebootTime);
				String msgbody  = ADCMQTool.map2JSON(rebootParams);
				
				Message message = Message.obtain();
				message.what = 44;
				// The broadcast bundle is reused, so message 44 carries the broadcast keys
				// alongside msgbody, which holds the map2JSON form of boot and offlineRebootTime.
				bundle.putString("msgbody", msgbody);
				message.setData(bundle);// 将bundle的数据添加到msg中
				CommonData.handler.sendMessage(message);
			}
		});
		
		// A positive value other than 6, 12 or 24 checks the box and enables the buttons but
		// selects none of them.
		if(CommonData.offlineRebootTime > 0){
			chk_offline_reboot.setChecked(true);
			rb_reboot6.setEnabled(true);
			rb_reboot12.setEnabled(true);
			rb_reboot24.setEnabled(true);
			switch (CommonData.offlineRebootTime) {
			case 6:
				rb_reboot6.setChecked(true);
				break;
			case 12:
				rb_reboot12.setChecked(true);
				break;
			case 24:
				rb_reboot24.setChecked(true);
				break;
			}
		} else {
			chk_offline_reboot.setChecked(false);
			rb_reboot6.setEnabled(false);
			rb_reboot12.setEnabled(false);
			rb_reboot24.setEnabled(false);
		}
		
		// The listener is attached only after the initial state is set, so the preset does not
		// trigger the forced 12-hour choice below and overwrite a saved 6 or 24.
		chk_offline_reboot.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (chk_offline_reboot.isChecked()){
					rb_reboot6.setEnabled(true);
					rb_reboot12.setEnabled(true);
					rb_reboot24.setEnabled(true);
					// Turning the option on always selects 12 hours, replacing any earlier choice.
					rb_reboot12.setChecked(true);
				} else {
					rb_reboot6.setEnabled(false);
					rb_reboot12.setEnabled(false);
					rb_reboot24.setEnabled(false);
				}
			}
		});
		

		tv_tips = ((TextView) contentView.findViewById(R.id.tv_tips));
		tv_tips.setText(context.getString(R.string.power));
		mHandler.post(mRefreshRun);

		btn_back.setOnFocusChangeListener(this);

		btn_save.setOnFocusChangeListener(this);

		btn_restore.setOnFocusChangeListener(this);

		View rootview = LayoutInflater.from(context).inflate(
				R.layout.activity_main, null);

		btn_back.requestFocus();
		mBaseWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
		mBaseWindow.setOnDismissListener(this);

	}

	@Override
	public void onDismiss() {

		if (mBaseWindow != null) {
			// Clearing the listener first prevents dismiss from re-entering onDismiss.
			mBaseWindow.setOnDismissListener(null);
			mBaseWindow.dismiss();
			mBaseWindow = null;
		}

		if (mHandler != null) {
			mHandler.removeCallbacks(mRefreshRun);
			// With the handler gone, a running tick cannot repost itself.
			mHandler = null;
		}
		// Called with no null check, so setOnSettingChangelistener must be called before the popup
		// closes.
		OnSettingChangelistener.onSettingChange();

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		close = 0;
		CommonData.delayFinishProgram = 1000 / CommonData.delaySetupTime * 20;
	}

}
