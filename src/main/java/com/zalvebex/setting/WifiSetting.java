/*
 * Shows a popup that lists scanned Wi-Fi networks, switches the radio on or off, and sends a
 * tapped network either to a direct connect or to a follow-up popup. The static handler it stores
 * in CommonData.wifiHandler handles messages 46, 47 and 48 by rebuilding the list adapter from
 * mWifiList, so code elsewhere can refresh the list while this popup is open. An idle timer
 * (mRefreshRun) counts two-second ticks and closes the popup after ten of them. Each user action
 * resets that counter, and child popups report back through onSettingChange to restart it.
 * onDismiss tears down the handler, the window and the timer, then notifies the listener given to
 * setOnSettingChangelistener.
 */
package com.zalvebex.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.zalvebex.main.MainActivity;
import com.zalvebex.main.R;
import com.zalvebex.tl.wifi.WIFIAdapter;
import com.zalvebex.tl.wifi.WifiAdmin;
import com.zalvebex.tl.wifi.WifiConnectUtils.WifiCipherType;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.CommonEventIntf;
import com.zalvebex.util.CommonEventIntf.OnSettingChange;

import java.util.List;

@SuppressLint({"NewApi", "DefaultLocale"})
@SuppressWarnings("deprecation")
public class WifiSetting implements OnDismissListener,
                                    OnFocusChangeListener,
                                    OnItemSelectedListener,
									OnSettingChange{
	View contentView;
	PopupWindow mBaseWindow = null;
	private ListView mlistView;
	protected WifiAdmin mWifiAdmin;
	private List<ScanResult> mWifiList;
	// Idle tick counter shared by the timer and by every interaction handler; setting it to 0
	// restarts the full idle period.
	int close = 0;
	 private String TAG = "WifiSetting";
	private Handler mHandler = new Handler();
	// Notified from onDismiss when the popup closes; it may stay null, which onDismiss checks.
	private CommonEventIntf.OnSettingChange OnSettingChangelistener;
	Context context;

	// 每2秒计数一次，超过9次无操作则自动关闭
	private Runnable mRefreshRun = new Runnable() {
		// Starting from close = 0, the first run comes from post() with no delay and sets close to
		// 1. Each later run follows 2000 ms after the one before, so the tenth run, about 18
		// seconds after the start, sees close = 10 and closes the popup. removeCallbacks before
		// postDelayed keeps at most one run pending, even if post() was called again in the
		// meantime.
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

	// Replaces the shared CommonData.wifiHandler with one bound to this instance, so messages sent
	// afterwards update this popup. The list and label views are assigned only in showWifiSetting,
	// which is why each case checks them for null.
	public WifiSetting(Context mContext){
		context = mContext;
		mWifiAdmin = WifiAdmin.getInstance(mContext);
		CommonData.wifiHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 46:
					if (tv_Wifi_label != null) {
						tv_Wifi_label.setVisibility(View.GONE);
					}
					// Message 46 starts a new scan and then reads the admin's list; the adapter is
					// rebuilt from whatever getWifiList returns at that moment.
					mWifiAdmin.startScan(MainActivity.instance);
					mWifiList = mWifiAdmin.getWifiList();
					System.out.println("wifi列表:"+mWifiList.size());
					if (mWifiList != null && mlistView != null) {
						mlistView.setAdapter(new WIFIAdapter(
								MainActivity.instance, mWifiList));
					}
					break;

				case 47:// 同步刷新wifi列表
					if (tv_Wifi_label != null) {
						tv_Wifi_label.setVisibility(View.GONE);
					}
					// Message 47 does not scan; it redraws the list from the entries already held
					// in mWifiList.
					if (mWifiList != null && mlistView != null) {
						mlistView.setAdapter(new WIFIAdapter(
								MainActivity.instance, mWifiList));
					}
					break;

				case 48:
					// Message 48 empties the held list in place and then sets an adapter over it,
					// so the ListView shows no rows.
					if (mWifiList != null) {
						mWifiList.clear();
					}
					if (mWifiList != null && mlistView != null) {
						mlistView.setAdapter(new WIFIAdapter(
								MainActivity.instance, mWifiList));
					}
					break;
				}
			}
		};
	}

	// Maps an RSSI level to a label by its absolute value, so -65 and 65 give the same result. The
	// thresholds are exclusive: abs 100 falls into the > 80 band, abs 101 or more keeps the
	// default label, and abs 50 or less gets the last label. Example: level -72 has abs 72, which
	// fails > 80 and passes > 70, so it gets the > 70 label.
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
	public void setOnSettingChangelistener(CommonEventIntf.OnSettingChange listener)
	{
		OnSettingChangelistener = listener;
	}
	// Builds and shows the list popup. The list, label and checkbox it assigns are the views the
	// handler messages update, so those messages have no visible effect until this has run.
	public void showWifiSetting(){

		contentView = LayoutInflater.from(context).inflate(R.layout.wifi_setting, null);
		mBaseWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mBaseWindow.setAnimationStyle(R.style.AnimHead);
		mBaseWindow.setContentView(contentView);
		mBaseWindow.setOutsideTouchable(true);

		mlistView = (ListView) contentView.findViewById(R.id.lv_wifi);
		mlistView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each tap resets the idle counter and refreshes CommonData.delayFinishProgram.
				// Integer division applies, so a delaySetupTime of 300 gives (1000 / 300) * 20 = 3
				// * 20 = 60.
				close = 0;
				CommonData.delayFinishProgram = (1000 / CommonData.delaySetupTime) * 20;
				// position indexes mWifiList directly, so the adapter must have been built from
				// this same list.
				ScanResult scanResult = mWifiList.get(position);
				String desc = "";
				String descOri = scanResult.capabilities;
				// "WPA2-PSK" does not contain "WPA-PSK", so a string such as
				// "[WPA-PSK-CCMP][WPA2-PSK-CCMP][ESS]" matches both checks and ends as "WPA/WPA2",
				// while "[WEP][ESS]" or "[ESS]" leaves desc empty.
				if (descOri.toUpperCase().contains("WPA-PSK")) {
					desc = "WPA";
				}
				if (descOri.toUpperCase().contains("WPA2-PSK")) {
					desc = "WPA2";
				}
				if (descOri.toUpperCase().contains("WPA-PSK")
						&& descOri.toUpperCase().contains("WPA2-PSK")) {
					desc = "WPA/WPA2";
				}
				// An empty desc connects straight away with no prompt; any PSK network goes
				// through isConnect, which may open a password popup or a saved-network popup.
				if (desc.equals(""))
					isConnectSelf(scanResult);
				else
					isConnect(scanResult);
			}

			// Does nothing when the admin reports this network as already connected.
			private void isConnect(ScanResult scanResult) {
				if (!mWifiAdmin.isConnect(scanResult)) {// 判断是否连接过此wifi
					if(mHandler != null){
						// The idle timer stops while the child popup is open. The child is given
						// this instance as its OnSettingChange listener, and onSettingChange
						// restarts the timer when a child calls back.
						mHandler.removeCallbacks(mRefreshRun);
					}
					// 如果不是已经连接的网络，则弹出对话框。用户可以输入密码后，进行连接
					WifiConfiguration tempConfig = mWifiAdmin
							.isExsits(scanResult.SSID);//判断是否设置过
					// If a saved configuration exists for the SSID, WifiStatus opens to reconnect
					// or remove it; otherwise WifiConSetting opens to ask for a password.
					if (tempConfig != null) {
						WifiStatus wifiStatus = new WifiStatus(context);
						wifiStatus.setOnSettingChangelistener(WifiSetting.this);
						wifiStatus.showWifiStatus(scanResult);
					} else {
						WifiConSetting wifiConSetting = new WifiConSetting(context);
						wifiConSetting.setOnSettingChangelistener(WifiSetting.this);
						wifiConSetting.showWifiConSetting(scanResult);
					}
				}
			}

			private void isConnectSelf(ScanResult scanResult) {
				if (!mWifiAdmin.isConnect(scanResult)) {// 判断是否连接过此wifi
					mWifiAdmin.connectSpecificAP(scanResult);
				}
			}
		});

		tv_Wifi_label = (TextView) contentView.findViewById(R.id.tv_Wifi_label);
		CheckBox chk_wifi = (CheckBox) contentView.findViewById(R.id.chk_wifi);
		// The checkbox is set before its listener is attached, so showing the current state here
		// does not call OpenWifi or closeWifi. With Wi-Fi on, message 46 fills the list through
		// the shared handler.
		if (CommonData.wifiStatus > 0)
		{
			chk_wifi.setChecked(true);
			CommonData.wifiHandler.obtainMessage(46).sendToTarget();
		} else {
			tv_Wifi_label.setVisibility(View.VISIBLE);
			chk_wifi.setChecked(false);
			tv_Wifi_label.setText(R.string.wifi_close);
		}
		mlistView.setOnItemSelectedListener(this);
		chk_wifi.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				close = 0;
				CommonData.delayFinishProgram = (1000 / CommonData.delaySetupTime) * 20;
				// Unchecking turns the radio off and shows the closed label. Checking turns it on
				// and shows the fetching label, which stays until a 46 or 47 message hides it.
				if (!isChecked) {
					mWifiAdmin.closeWifi();
					tv_Wifi_label.setVisibility(View.VISIBLE);
					tv_Wifi_label.setText(R.string.wifi_close);
				} else {
					mWifiAdmin.OpenWifi();
					tv_Wifi_label.setVisibility(View.VISIBLE);
					tv_Wifi_label.setText(R.string.get_wifilist);
				}	
			}
		});
		// Starts the idle timer on the looper of the thread that constructed this object.
		mHandler.post(mRefreshRun);
		// On older platform versions, PopupWindow only dismisses on outside touches and the back
		// key when it has a background drawable, so an empty BitmapDrawable is supplied.
		mBaseWindow.setBackgroundDrawable(new BitmapDrawable());
		
		// A freshly inflated view serves as the anchor for showAtLocation; Gravity.CENTER with
		// zero offsets centres the popup.
		View rootview = LayoutInflater.from(context).inflate(
				R.layout.activity_main, null);
		mBaseWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
		// Attached after showing, so any later dismissal runs the onDismiss cleanup.
		mBaseWindow.setOnDismissListener(this);
	}


	// Builds a saved-network popup in the shared contentView and mBaseWindow fields, replacing the
	// references held for the list popup. Connect re-joins the saved configuration by networkId
	// when one exists for the SSID, and both buttons then dismiss the popup.
	private void showWifiStatus(final ScanResult scanResult) {
		contentView = LayoutInflater.from(context).inflate(
				R.layout.view_wifi_status, null);
		mBaseWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mBaseWindow.setAnimationStyle(R.style.AnimHead);
		mBaseWindow.setContentView(contentView);
		mBaseWindow.setFocusable(true);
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
		txtBtnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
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

		txtWifiName.setText(scanResult.SSID);
		txtSinglStrength.setText(singlLevToStr(scanResult.level));

		// Uses the same labels as a list tap, but tests the combined case first; a capability
		// string with neither PSK variant is shown upper-cased as it is.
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
		mBaseWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
		mBaseWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
					mBaseWindow.dismiss();
			}
		});
	}
	// Builds a password popup in the shared contentView and mBaseWindow fields. The show-password
	// box switches the input type between visible and hidden password text. Connect picks a cipher
	// type from the capabilities and passes the trimmed password to WifiAdmin.connect.
	private void showWifiConSetting(final ScanResult scanResult) {
		contentView = LayoutInflater.from(context).inflate(
				R.layout.view_wifi_conn, null);
		mBaseWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mBaseWindow.setAnimationStyle(R.style.AnimHead);
		mBaseWindow.setContentView(contentView);
		mBaseWindow.setFocusable(true);
		mBaseWindow.setOutsideTouchable(true);
		mBaseWindow.setBackgroundDrawable(new BitmapDrawable());

		TextView txtWifiName = (TextView) contentView
				.findViewById(R.id.txt_wifi_name);
		TextView txtSinglStrength = (TextView) contentView
				.findViewById(R.id.txt_signal_strength);
		TextView txtSecurityLevel = (TextView) contentView
				.findViewById(R.id.txt_security_level);
		final EditText edtPassword = (EditText) contentView
				.findViewById(R.id.edt_password);
		CheckBox cbxShowPass = (CheckBox) contentView
				.findViewById(R.id.cbx_show_pass);
		Button txtBtnCancel = (Button) contentView
				.findViewById(R.id.txt_btn_cancel);
		Button txtBtnConn = (Button) contentView
				.findViewById(R.id.txt_btn_connect);
		cbxShowPass.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// 如果选中，显示密码
				if (isChecked) {
					edtPassword
							.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					edtPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
		txtBtnCancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("txtBtnCancel");
				mBaseWindow.dismiss();
			}
		});
		txtBtnConn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WifiCipherType type;
				// WPA2 is tested before WPA because any string that contains "WPA2" also contains
				// "WPA". Example: "[WPA2-PSK-CCMP]" gives WIFICIPHER_WPA2, "[WPA-PSK-TKIP]" gives
				// WIFICIPHER_WPA, "[WEP]" gives WIFICIPHER_WEP and "[ESS]" gives
				// WIFICIPHER_NOPASS.
				if (scanResult.capabilities.toUpperCase().contains("WPA2"))// WPA2
				{
					type = WifiCipherType.WIFICIPHER_WPA2;
				} else if (scanResult.capabilities.toUpperCase().contains(
						"WPA"))// WPA
				{
					type = WifiCipherType.WIFICIPHER_WPA;
				} else if (scanResult.capabilities.toUpperCase().contains("WEP"))// WEP
				{
					type = WifiCipherType.WIFICIPHER_WEP;
				} else // 无需密码
				{
					type = WifiCipherType.WIFICIPHER_NOPASS;
				}
				mWifiAdmin.connect(scanResult.SSID, edtPassword.getText()
						.toString().trim(), type);
				mBaseWindow.dismiss();
			}
		});

		txtWifiName.setText(scanResult.SSID);
		txtSinglStrength.setText(singlLevToStr(scanResult.level));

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
		mBaseWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
		// Dismissing this popup runs the same onDismiss cleanup as the list popup.
		mBaseWindow.setOnDismissListener(this);
	}
	// The shared handler is cleared first, so queued 46, 47 and 48 messages cannot reach these
	// views. The dismiss listener is detached before dismiss() so this method is not re-entered.
	// The timer run is removed and mHandler nulled so pending runs stop reposting, and only then
	// is the listener notified. Every step checks for null, so a second call only repeats the
	// listener notification.
	@SuppressLint("SdCardPath")
	@Override
	public void onDismiss() 
	{
		if(CommonData.wifiHandler != null)
		{
			CommonData.wifiHandler.removeCallbacksAndMessages(null);
			CommonData.wifiHandler = null;
		}
		if (mBaseWindow !=null) {
			mBaseWindow.setOnDismissListener(null);
			mBaseWindow.dismiss();
			mBaseWindow = null;
		}
		
		if(mHandler != null){
			mHandler.removeCallbacks(mRefreshRun);
			mHandler = null;
		}
		if(OnSettingChangelistener != null)
		{
			OnSettingChangelistener.onSettingChange();
		}
	}
	// Counts a focus change as activity by resetting the idle counter.
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		close = 0;
		CommonData.delayFinishProgram = (1000 / CommonData.delaySetupTime) * 20;		
	}
	// Moving the list selection counts as activity; onNothingSelected leaves the counter
	// unchanged.
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		close = 0;
		CommonData.delayFinishProgram = (1000 / CommonData.delaySetupTime) * 20;
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	// Called back by a child popup that was given this instance as its listener. It resets the
	// idle counter and restarts the timer chain, whose first run comes at once and raises close to
	// 1.
	@Override
	public void onSettingChange() {
		close = 0;
		CommonData.delayFinishProgram = (1000 / CommonData.delaySetupTime) * 20;	
		mHandler.post(mRefreshRun);
	}
}
