/*
 * Checks and changes the device's Wi-Fi and mobile-data state for a given context. SSID reads go
 * through the shared WifiAdmin instance, and the radio toggles go through WifiManager and
 * ConnectivityManager taken from the stored context. Each SSID method reads the current WifiInfo
 * and strips one pair of surrounding quotes from its SSID. It then compares the result with a
 * target name to report a match, disconnect, or return the name. Failures are printed and
 * swallowed, so callers see only false or an empty string.
 */
package com.zalvebex.tl.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VSAPNMgr {
	public static String CurrentInternetWIFI = "";

	public Context ctx = null;
	private String TAG = "VSAPNMgr";
	private WifiAdmin wifiAdmin = null;

	
	private String checkDstSSID = "";

	/**
	 * The context is kept for the WifiManager and ConnectivityManager lookups below, and
	 * WifiAdmin.getInstance supplies the shared helper used for every SSID read and disconnect.
	 */
	public VSAPNMgr(Context ctx) {
		this.ctx = ctx;
		wifiAdmin = WifiAdmin.getInstance(ctx);
	}

	/**
	 * Drops whatever network id WifiAdmin currently reports, without checking its SSID; any
	 * exception is only printed, so the caller gets no sign of failure.
	 */
	public void DisConnectCurrentWIFI() {
		try {
			VSLog.Tracelog("i", "network", "DisConnectCurrentWIFI networkid a:");
			wifiAdmin.disconnectWifi(wifiAdmin.getNetworkId());
			VSLog.Tracelog("i", "network", "DisConnectCurrentWIFI networkid b:");
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}

	/**
	 * Returns true only when the stripped SSID equals destSSID exactly (case-sensitive) and the
	 * disconnect call returns without throwing. Example: the system SSID "\"Home\"" becomes Home,
	 * which matches destSSID "Home". A null WifiInfo or null SSID leaves the result false.
	 */
	public boolean DisConnectWIFI(String destSSID) {
		boolean ret = false;
		try {
			WifiInfo localWifiInfo = wifiAdmin.getWifiInfo();
			if (localWifiInfo != null) {
				try {
					VSLog.Tracelog("i", TAG, "ssid a:" + localWifiInfo.getSSID());
					if (localWifiInfo.getSSID() != null) {
						String localwifiinfossid = localWifiInfo.getSSID();
						// the system may report the SSID wrapped in quotes
						if ((localwifiinfossid.startsWith("\""))
								&& (localwifiinfossid.endsWith("\""))) {
							localwifiinfossid = localwifiinfossid.substring(1,
									localwifiinfossid.length() - 1);
							VSLog.Tracelog("i", TAG, "ssid c:" + localwifiinfossid);
						}
						localwifiinfossid.replace("\"", "");
						VSLog.Tracelog("i", TAG, "ssid d:" + localwifiinfossid);
						if (!localwifiinfossid.equals(destSSID)) {
							VSLog.Tracelog("i", TAG, "ssid e: !localwifiinfossid.equals(destSSID) ");
						} else {
							wifiAdmin.disconnectWifi(wifiAdmin.getNetworkId());
							VSLog.Tracelog("i", TAG, "ssid f: !localwifiinfossid.equals(destSSID) ");
							ret = true;
						}
					}
				} catch (NullPointerException localNullPointerException) {
					VSLog.Tracelog("i", TAG, "localWifiInfo error.");
					localNullPointerException.printStackTrace();
				}
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return ret;
	}

	/**
	 * The SSID is only compared when WIFIStatusMgr.getAPNType returns 1; for any other value the
	 * result is false without reading WifiInfo. If the radio is off, this call also asks for Wi-Fi
	 * to be turned on, so a caller can poll again later.
	 */
	public boolean checkWIFIisConnected(String wifiSSID) {
		boolean ret = false;

		int netwokrtype = WIFIStatusMgr.getAPNType(ctx);
		if (netwokrtype != 1) {
			
			// Both branches return false; turning Wi-Fi on here does not change this call's
			// result.
			if (!isWifiEnabled()) {
				CommonData.vsToast.addToast("开启WIFI...", 1, true);
				toggleWiFi(true);
				return false;
			}

			return false;
		}
		
		// Unlike the other SSID methods, only NullPointerException is caught here, so other
		// exceptions from WifiAdmin reach the caller.
		WifiInfo localWifiInfo = wifiAdmin.getWifiInfo();
		if (localWifiInfo != null) {
			try {
				if (localWifiInfo.getSSID() != null) {
					VSLog.Tracelog("i", TAG, "localWifiInfo.getSSID() :"+localWifiInfo.getSSID());
					String localwifiinfossid = localWifiInfo.getSSID();
					if ((localwifiinfossid.startsWith("\""))
							&& (localwifiinfossid.endsWith("\""))) {
						localwifiinfossid = localwifiinfossid.substring(1,
								localwifiinfossid.length() - 1);
						VSLog.Tracelog("i", TAG, "ssid c:" + localwifiinfossid);
					}

					localwifiinfossid.replace("\"", "");
					VSLog.Tracelog("i", TAG, "ssid d:" + localwifiinfossid);
					// The match is exact and case-sensitive on the stripped name; a null wifiSSID
					// gives false.
					if (localwifiinfossid.equals(wifiSSID)) {
						ret = true;
					} else {
						ret = false;
					}
			
				} else {
					VSLog.Tracelog("i", TAG, "localWifiInfo.getSSID() == null");
				}
			} catch (NullPointerException localNullPointerException) {
				VSLog.Tracelog("i", TAG, "localWifiInfo error.");
				localNullPointerException.printStackTrace();
			}
		} else {
			VSLog.Tracelog("i", TAG, "localWifiInfo = null");
		}
		return ret;
	}

	/**
	 * Returns "" when there is no WifiInfo, the SSID is null, or an exception occurs; otherwise
	 * returns the SSID with one pair of surrounding quotes removed.
	 */
	public String getCurrentWifiSSID() {

		String ret = "";
		try {
			WifiInfo localWifiInfo = wifiAdmin.getWifiInfo();
			if (localWifiInfo != null) {
				try {
					if (localWifiInfo.getSSID() != null) {

						String localwifiinfossid = localWifiInfo.getSSID();
						if ((localwifiinfossid.startsWith("\""))
								&& (localwifiinfossid.endsWith("\""))) {
							localwifiinfossid = localwifiinfossid.substring(1,
									localwifiinfossid.length() - 1);
						}
						localwifiinfossid.replace("\"", "");

						ret = localwifiinfossid;
					}
				} catch (NullPointerException localNullPointerException) {
					VSLog.Tracelog("i", TAG, "localWifiInfo error.");
					localNullPointerException.printStackTrace();
				}
			} else {
				VSLog.Tracelog("i", TAG, "localWifiInfo = null");
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Queries WifiManager on each call, so the value reflects the radio state, not whether a
	 * network is joined.
	 */
	public boolean isWifiEnabled() {
		WifiManager wifiManager=(WifiManager)this.ctx.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	/**
	 * The boolean that setWifiEnabled returns is ignored, so a refused request goes unnoticed.
	 */
	public void toggleWiFi(boolean enabled) {
		WifiManager wifiManager=(WifiManager)this.ctx.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(enabled);
	}
	
	// switches mobile data through the hidden IConnectivityManager service via reflection
	public void toggleMobileData(boolean enabled) {
		// The private mService field is read from the manager's runtime class, and
		// setMobileDataEnabled(boolean) is then looked up on that service object's class.
		// getDeclaredField and getDeclaredMethod only search the exact class named, not its
		// superclasses, so if either member is absent the call throws and nothing changes.
		ConnectivityManager connectivityManager = (ConnectivityManager) this.ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE); 
		try {
			Field connectivityManagerField = Class.forName(
					connectivityManager.getClass().getName())
					.getDeclaredField("mService");
			// Both setAccessible calls are needed because the field and method are not public.
			connectivityManagerField.setAccessible(true);
			Object iConnectivityManagerObject = connectivityManagerField
					.get(connectivityManager);
			Class<?> iConnectivityManagerClass = Class
					.forName(iConnectivityManagerObject
							.getClass().getName());
			Method setMobileDataEnabledMethod = iConnectivityManagerClass
					.getDeclaredMethod("setMobileDataEnabled",
							Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(
					iConnectivityManagerObject, enabled);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

}
