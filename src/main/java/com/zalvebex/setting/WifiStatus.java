/*
 * Shows a popup for a network that has a saved configuration, with Cancel, Remove (deletes the
 * saved configuration) and Connect (re-joins it by networkId). An idle timer closes the popup
 * after ten two-second ticks, and focus on any of the three buttons resets that counter. However
 * the popup closes, onDismiss tears down the window and the timer and then calls the listener
 * given to setOnSettingChangelistener; WifiSetting uses that call to restart its own idle timer.
 */
package com.zalvebex.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.zalvebex.main.R;
import com.zalvebex.tl.wifi.WifiAdmin;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.CommonEventIntf;

import java.util.List;

@SuppressLint({"NewApi", "DefaultLocale"})
@SuppressWarnings("deprecation")
public class WifiStatus implements OnDismissListener,
                                    OnFocusChangeListener{
	View contentView;
	PopupWindow mBaseWindow = null;
	private ListView mlistView;
	protected WifiAdmin mWifiAdmin;
	private List<ScanResult> mWifiList;
	int close = 0;
	 private String TAG = "WifiSetting";
	private Handler mHandler = new Handler();
	private CommonEventIntf.OnSettingChange OnSettingChangelistener;
	Context context;

	// 每2秒计数一次，超过9次无操作则自动关闭
	private Runnable mRefreshRun = new Runnable() {
		// The first run comes at once and sets close to 1; the tenth run, about 18 seconds later
		// with no activity, closes the popup.
		public void run() {
			close++;
			if (close > 9) {
				onDismiss();
			} else if (mHandler != null) {
				mHandler.removeCallbacks(mRefreshRun);
				mHandler.postDelayed(mRefreshRun, 2000);
			}
		};
	};

	
	TextView tv_Wifi_label;

	// Unlike WifiSetting, this constructor leaves CommonData.wifiHandler untouched.
	public WifiStatus(Context mContext){
		context = mContext;
		mWifiAdmin = WifiAdmin.getInstance(mContext);
	}
	// Must be set before the popup can close, because onDismiss calls this listener without a null
	// check.
	public void setOnSettingChangelistener(CommonEventIntf.OnSettingChange listener)
	{
		OnSettingChangelistener = listener;
	}
	
	
	
	
	 // Posts with zero delay, so the request runs on a later pass of the looper instead of inside
	 // the current call.
	 @SuppressLint("NewApi")
	private void showSoftInput(final View v) {
	        Handler handle = new Handler();
	        handle.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                InputMethodManager inputMethodManager = (InputMethodManager) v.getContext()
	                        .getSystemService(Context.INPUT_METHOD_SERVICE);
	                inputMethodManager.showSoftInput(v,0);
	            }
	        }, 0);
	    }
		 /**
	     * 隐藏软键盘
	     *
	     * @param v 任意一个View，用于拿到InputMethodManager
	     */
	    private void HideSoftInput(View v,IBinder token) {
	    	// With a null token there is no window to hide the keyboard from, so nothing is done.
	    	if(token != null){
	            InputMethodManager inputMethodManager = (InputMethodManager) v.getContext()
	                    .getSystemService(Context.INPUT_METHOD_SERVICE);
	            inputMethodManager.hideSoftInputFromWindow(token,
	                    InputMethodManager.HIDE_NOT_ALWAYS);	    		
	    	}	    	
	    }

	// The name, strength and security fields come from scanResult. The Remove and Connect handlers
	// look up the SSID again when clicked, so if the configuration has been removed in the
	// meantime the action is skipped.
	public void showWifiStatus(final ScanResult scanResult) {
		contentView = LayoutInflater.from(context).inflate(
				R.layout.view_wifi_status, null);
		mBaseWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mBaseWindow.setAnimationStyle(R.style.AnimHead);
		mBaseWindow.setContentView(contentView);
		mBaseWindow.setOutsideTouchable(true);
		mBaseWindow.setBackgroundDrawable(new BitmapDrawable());

		TextView txtWifiName = (TextView) contentView
				.findViewById(R.id.txt_wifi_name);
		TextView txtSinglStrength = (TextView) contentView
				.findViewById(R.id.txt_signal_strength);
		TextView txtSecurityLevel = (TextView) contentView
				.findViewById(R.id.txt_security_level);
		Button txtBtnCancel = (Button) contentView
				.findViewById(R.id.txt_btn_cancel);
		// Each button registers this object for focus changes, so moving between buttons keeps the
		// popup open.
		txtBtnCancel.setOnFocusChangeListener(this);
		txtBtnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mBaseWindow.dismiss();
			}
		});
		Button txtBtnRemove = (Button) contentView
				.findViewById(R.id.txt_btn_remove);
		txtBtnRemove.setOnFocusChangeListener(this);
		txtBtnRemove.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 如果存在该网络配置，则删除
				WifiConfiguration tempConfig = mWifiAdmin
						.isExsits(scanResult.SSID);
				if (tempConfig != null) {
					// Only the saved configuration is removed; the popup then closes, and
					// onDismiss notifies the caller.
					mWifiAdmin.reomveConfiguration(tempConfig.networkId);
				}
				mBaseWindow.dismiss();
			}
		});
		Button txtBtnConn = (Button) contentView
				.findViewById(R.id.txt_btn_connect);
		txtBtnConn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 如果存在该网络配置，则重新连接
				WifiConfiguration tempConfig = mWifiAdmin
						.isExsits(scanResult.SSID);
				if (tempConfig != null) {
					mWifiAdmin.connectConfiguration2(tempConfig.networkId);
				}
				mBaseWindow.dismiss();
			}
		});
		txtBtnConn.setOnFocusChangeListener(this);
		txtWifiName.setText(scanResult.SSID);
		txtSinglStrength.setText(singlLevToStr(scanResult.level));

		// The two PSK variants are shown by name; any other capability string is shown
		// upper-cased, so "[wep]" would show as "[WEP]".
		String desc;
		if (scanResult.capabilities.toUpperCase().contains("WPA-PSK")
				&& scanResult.capabilities.toUpperCase().contains("WPA2-PSK")) {
			desc = "WPA/WPA2";
		} else if (scanResult.capabilities.toUpperCase().contains("WPA-PSK")) {
			desc = "WPA";
		} else if (scanResult.capabilities.toUpperCase().contains("WPA2-PSK")) {
			desc = "WPA2";
		} else {
			desc = scanResult.capabilities.toUpperCase();
		}
		txtSecurityLevel.setText(desc);

		View rootview = LayoutInflater.from(context).inflate(
				R.layout.activity_main, null);
		// The timer starts before showAtLocation; posting on the current thread's looper means the
		// first tick runs after this method returns.
		mHandler.post(mRefreshRun);
		mBaseWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
		mBaseWindow.setOnDismissListener(this);
	}
	// Maps by absolute value: abs 101 or more keeps the default label, the bands 81-100, 71-80,
	// 61-70 and 51-60 each get their own label, and 50 or less gets the last label. For example,
	// -55 falls in 51-60.
	public static String singlLevToStr(int level) {
		String resuString = "无信号";
		if (Math.abs(level) > 100) {

		} else if (Math.abs(level) > 80) {
			resuString = "很弱";
		} else if (Math.abs(level) > 70) {
			resuString = "弱";
		} else if (Math.abs(level) > 60) {
			resuString = "一般";
		} else if (Math.abs(level) > 50) {
			resuString = "强";
		} else {
			resuString = "极强";
		}
		return resuString;
	}

	// Detaches its own dismiss listener before dismiss() to avoid re-entry, stops the timer by
	// removing the pending run and nulling mHandler, and then reports to the caller.
	@Override
	public void onDismiss() 
	{
		if (mBaseWindow !=null) {
			mBaseWindow.setOnDismissListener(null);
			mBaseWindow.dismiss();
			mBaseWindow = null;
		}
		
		if(mHandler != null){
			mHandler.removeCallbacks(mRefreshRun);
			mHandler = null;
		}
		OnSettingChangelistener.onSettingChange();
		
	}
	// Resets the idle counter and CommonData.delayFinishProgram, which is computed with integer
	// division as (1000 / delaySetupTime) * 20.
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		close = 0;
		CommonData.delayFinishProgram = (1000 / CommonData.delaySetupTime) * 20;		
	}

}
