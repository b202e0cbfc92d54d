/*
 * Shows a popup form for wired network settings: an enable checkbox, a DHCP checkbox and four
 * address fields for IP, netmask, gateway and DNS. Opening the form clears
 * CommonData.ethernetItem.update and broadcasts a config request. A 2-second refresh loop then
 * copies CommonData.ethernetItem into the form whenever that flag turns true. Save checks the
 * static fields, may turn Wi-Fi off, and waits until CommonData.wifiStatus is 0 before
 * broadcasting the form values. Focus or typing resets an idle counter; after ten idle ticks the
 * popup closes itself and notifies the OnSettingChange listener.
 */
package com.zalvebex.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Toast;

import com.zalvebex.main.R;
import com.zalvebex.tl.wifi.WifiAdmin;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.CommonEventIntf;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EthernetSetting implements OnDismissListener, OnFocusChangeListener, TextWatcher{
	PopupWindow mBaseWindow = null;
	Context context;
	CheckBox cbxeth,cbxdhcp;
	EditText edt_ip, edt_mark, edt_getway, edt_dns;
	View contentView;
	/**
	 * Idle tick counter: mRefreshRun increments it every 2000 ms and closes the popup once it
	 * exceeds 9, while onFocusChange and onTextChanged reset it to 0.
	 */
	int close = 0;

	private CommonEventIntf.OnSettingChange OnSettingChangelistener;

	int whiteColor,grayColor;

	public EthernetSetting(Context context) {
		this.context = context;
		whiteColor = context.getResources().getColor(R.color.white);
		grayColor = context.getResources().getColor(R.color.gray);

	}

	/**
	 * onDismiss calls this listener after every close, whether by the cancel button, an outside
	 * touch or the idle timeout.
	 */
	public void setOnSettingChangelistener(CommonEventIntf.OnSettingChange listener) {
		this.OnSettingChangelistener = listener;
	}

	private Handler mHandler = new Handler();

	protected WifiAdmin mWifiAdmin; 

	public void showeThernetSetting() {

		contentView = LayoutInflater.from(context).inflate(R.layout.ethernet_setting, null);

		mBaseWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mBaseWindow.setAnimationStyle(R.style.AnimHead);
		mBaseWindow.setContentView(contentView);
		mBaseWindow.setFocusable(true);
		mBaseWindow.setOutsideTouchable(true);
		mBaseWindow.setBackgroundDrawable(new BitmapDrawable());

		cbxeth = (CheckBox) contentView.findViewById(R.id.chk_eth);
		cbxeth.setOnFocusChangeListener(this);
		cbxdhcp = (CheckBox) contentView.findViewById(R.id.chk_dhcp);
		cbxdhcp.setOnFocusChangeListener(this);
		edt_ip = (EditText) contentView.findViewById(R.id.edt_ip);
		edt_ip.setOnFocusChangeListener(this);
		edt_ip.addTextChangedListener(this);
		edt_mark = (EditText) contentView.findViewById(R.id.edt_mark);
		edt_mark.setOnFocusChangeListener(this);
		edt_mark.addTextChangedListener(this);
		edt_getway = (EditText) contentView.findViewById(R.id.edt_getway);
		edt_getway.setOnFocusChangeListener(this);
		edt_getway.addTextChangedListener(this);
		edt_dns = (EditText) contentView.findViewById(R.id.edt_dns);
		edt_dns.setOnFocusChangeListener(this);
		edt_dns.addTextChangedListener(this);
		cbxeth.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// With ethernet off, the DHCP box is grayed and loses focusability; updateEthernet
				// repeats the same branching when it reloads stored values.
				if(!cbxeth.isChecked())
				{
					cbxdhcp.setTextColor(grayColor);
					setCanFocusable(true);
				}
				else {
					cbxdhcp.setTextColor(whiteColor);
					setCanFocusable(CommonData.ethernetItem.is_dynamic);
				}
				cbxdhcp.setFocusable(cbxeth.isChecked());
			}
		});
		cbxdhcp.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setCanFocusable(cbxdhcp.isChecked());
			}
		});

		// 将设置恢复到调进设置界面时默认的设置
		Button btn_restore = (Button) contentView.findViewById(R.id.reset_btn);
		btn_restore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				updateEthernet();
			}
		});

		// 关闭设置界面
		Button btn_back = (Button) contentView.findViewById(R.id.cancel_btn);
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mBaseWindow.dismiss();
			}
		});

		// 保存设置参数，并以广播发送出去
		Button btn_save = (Button) contentView.findViewById(R.id.save_btn);
		btn_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if ((!cbxdhcp.isChecked())
					&&(!(isIP((edt_ip.getText().toString()))
							&& isIP((edt_mark.getText().toString()))
							&& isIP((edt_getway.getText().toString())) 
							&& isIP((edt_dns.getText().toString()))))) {
					Toast.makeText(context, "IP地址设置不合法，请重新设置",
							Toast.LENGTH_SHORT).show();
				} else {
					// Wi-Fi is shut off only when ethernet is being enabled; the broadcast itself
					// is deferred to mSetEthernetRun, which waits for wifiStatus to reach 0.
					if (cbxeth.isChecked()) {
						mWifiAdmin = WifiAdmin.getInstance(context);
						mWifiAdmin.closeWifi();
					}

					mHandler.post(mSetEthernetRun);

				}
			}
		});
		// The flag is cleared before ETCONFIG is broadcast, so the form reloads from
		// CommonData.ethernetItem only after update is set true again following this request.
		CommonData.ethernetItem.update = false;
		Intent intent = new Intent("com.vsservice.ETCONFIG");
		context.sendBroadcast(intent);
		btn_back.setOnFocusChangeListener(this);
		btn_save.setOnFocusChangeListener(this);
		btn_restore.setOnFocusChangeListener(this);
		// The first refresh tick runs immediately and counts toward the ten-tick timeout.
		mHandler.post(mRefreshRun);
		View rootview = LayoutInflater.from(context).inflate(R.layout.activity_main, null);
		mBaseWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
        mBaseWindow.setOnDismissListener(this);
	}

	public boolean isIP(String addr) {
		if (addr.length() < 7 || addr.length() > 15 || "".equals(addr))
			return false;
		String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}"; // 整体思路就是根据每个分段的类型根据正则表达式做匹配判断
		Pattern pat = Pattern.compile(rexp);
		Matcher mat = pat.matcher(addr);
		boolean ipAddress = mat.matches();
		return ipAddress;
	}

	/**
	 * Copies CommonData.ethernetItem into the form; a field whose stored value is null keeps its
	 * current text. It is called by the refresh loop when update is set and by the restore button.
	 */
	private void updateEthernet()
	{
		cbxeth.setChecked(CommonData.ethernetItem.is_success);
		cbxdhcp.setChecked(CommonData.ethernetItem.is_dynamic);
		cbxdhcp.setFocusable(cbxeth.isChecked());
		if(!cbxeth.isChecked())
		{
			cbxdhcp.setTextColor(grayColor);
			setCanFocusable(true);
		}
		else
		{
			cbxdhcp.setTextColor(whiteColor);
			setCanFocusable(CommonData.ethernetItem.is_dynamic);
		}
		if (CommonData.ethernetItem.ip_address != null)
			edt_ip.setText(CommonData.ethernetItem.ip_address);
		
		if (CommonData.ethernetItem.netmask != null)
			edt_mark.setText(CommonData.ethernetItem.netmask);
		
		if (CommonData.ethernetItem.gw != null)
			edt_getway.setText(CommonData.ethernetItem.gw);
		
		if (CommonData.ethernetItem.dns != null)
			edt_dns.setText(CommonData.ethernetItem.dns);
	
	}

	private void setCanFocusable(boolean value)
	{
	}

	
	/**
	 * Broadcasts only when CommonData.wifiStatus is 0. Otherwise it replaces any pending copy of
	 * itself and retries in 2000 ms, until the status becomes 0 or onDismiss removes it.
	 */
	private Runnable mSetEthernetRun = new Runnable() {
		@Override
		public void run() {
			if (CommonData.wifiStatus == 0) {
				// Restarting the refresh loop right after clearing update lets a later tick load
				// the values once update turns true again.
				CommonData.ethernetItem.update = false;
				mHandler.removeCallbacks(mRefreshRun);
				mHandler.post(mRefreshRun);
				Bundle bundle = new Bundle();
				bundle.putBoolean("is_open", cbxeth.isChecked());
				bundle.putBoolean("is_dynamic", cbxdhcp.isChecked());
				bundle.putString("ip_address", edt_ip.getText().toString());
				bundle.putString("netmask", edt_mark.getText().toString());
				bundle.putString("gw", edt_getway.getText().toString());
				bundle.putString("dns", edt_dns.getText().toString());

				Intent intent = new Intent("com.vsservice.ETHERNET");
				intent.putExtras(bundle);
				context.sendBroadcast(intent);
			} else {
				if (mHandler != null) {
					mHandler.removeCallbacks(mSetEthernetRun);
					mHandler.postDelayed(mSetEthernetRun, 2000);
				}
			}
		}
	};
	private Runnable mRefreshRun = new Runnable() {
		@Override
		public void run() {
			// With the first tick immediate and the rest 2000 ms apart, ten ticks without focus or
			// text changes (about 18 s) bring close to 10 and close the popup.
			close++;
			if(close > 9)
				onDismiss();
			else			
				mHandler.postDelayed(mRefreshRun, 2000);
			if (CommonData.ethernetItem.update) {
				updateEthernet();
				CommonData.ethernetItem.update = false;
			}
		}
	};
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		close = 0;
		// The arithmetic is integer and runs left to right: with delaySetupTime 50, this is
		// 1000/50*20 = 400.
		CommonData.delayFinishProgram = 1000/CommonData.delaySetupTime*20;

	}
	@Override
	public void onDismiss() {
        // Removing the dismiss listener first keeps mBaseWindow.dismiss() from calling back into
        // this method, and nulling the field makes a later call skip this block.
        if(mBaseWindow != null)
        {
        	mBaseWindow.setOnDismissListener(null);
        	mBaseWindow.dismiss();
            mBaseWindow = null;
        }
        if(mHandler != null)
        {
        	// Both runnables are cancelled, so neither the idle loop nor a pending save retry
        	// fires after the popup closes.
        	mHandler.removeCallbacks(mRefreshRun);
        	mHandler.removeCallbacks(mSetEthernetRun);
        }
        OnSettingChangelistener.onSettingChange();

	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		close = 0;
		CommonData.delayFinishProgram = 1000/CommonData.delaySetupTime*20;
	}
	@Override
	public void afterTextChanged(Editable s) {
	}
}
