package com.zalvebex.tl.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zalvebex.tl.wifi.WifiConnectUtils.WifiCipherType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One shared wrapper around the system WifiManager: radio on/off, scanning, saved networks and
 * joining a network. SSIDs are passed without quotes; the framework keeps saved SSIDs in quotes.
 */
@SuppressWarnings("deprecation")
public class WifiAdmin
{
	private static WifiAdmin instance = null;

	private WifiManager mWifiManager;
	/** Networks found by the last startScan, strongest first. */
	private List<ScanResult> mWifiList = new ArrayList<ScanResult>();

	private WifiAdmin(Context context)
	{
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * Only the first call's Context is used.
	 */
	public static synchronized WifiAdmin getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new WifiAdmin(context);
		}
		return instance;
	}

	public void OpenWifi()
	{
		if (!mWifiManager.isWifiEnabled())
		{
			mWifiManager.setWifiEnabled(true);
		}
	}

	public void closeWifi()
	{
		if (mWifiManager.isWifiEnabled())
		{
			mWifiManager.setWifiEnabled(false);
		}
	}

	/**
	 * Asks for a new scan and keeps the results known now for getWifiList: networks without a
	 * name are left out and each name appears once, with its strongest access point.
	 */
	public void startScan(Context context)
	{
		mWifiManager.startScan();
		List<ScanResult> results = mWifiManager.getScanResults();
		Map<String, ScanResult> bySsid = new HashMap<String, ScanResult>();
		if (results != null)
		{
			for (ScanResult sr : results)
			{
				if (sr.SSID == null || "".equals(sr.SSID))
					continue;
				ScanResult known = bySsid.get(sr.SSID);
				if (known == null || sr.level > known.level)
					bySsid.put(sr.SSID, sr);
			}
		}
		List<ScanResult> list = new ArrayList<ScanResult>(bySsid.values());
		Collections.sort(list, new Comparator<ScanResult>()
		{
			@Override
			public int compare(ScanResult a, ScanResult b)
			{
				return b.level - a.level;
			}
		});
		mWifiList = list;
	}

	public List<ScanResult> getWifiList()
	{
		return mWifiList;
	}

	public WifiInfo getWifiInfo()
	{
		return mWifiManager.getConnectionInfo();
	}

	/**
	 * Id of the network the device is on, -1 when none.
	 */
	public int getNetworkId()
	{
		WifiInfo info = mWifiManager.getConnectionInfo();
		return info == null ? -1 : info.getNetworkId();
	}

	/**
	 * True when the device is on the network named by scanResult.
	 */
	public boolean isConnect(ScanResult scanResult)
	{
		WifiInfo info = mWifiManager.getConnectionInfo();
		if (info == null || info.getNetworkId() == -1 || info.getSSID() == null)
		{
			return false;
		}
		return info.getSSID().equals("\"" + scanResult.SSID + "\"") || info.getSSID().equals(scanResult.SSID);
	}

	/**
	 * The saved configuration for SSID, or null when the network was never set up.
	 */
	public WifiConfiguration isExsits(String SSID)
	{
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		if (configs != null)
		{
			for (WifiConfiguration config : configs)
			{
				if (("\"" + SSID + "\"").equals(config.SSID))
				{
					return config;
				}
			}
		}
		return null;
	}

	/**
	 * Joins an open network.
	 */
	public void connectSpecificAP(ScanResult scanResult)
	{
		connect(scanResult.SSID, "", WifiCipherType.WIFICIPHER_NOPASS);
	}

	/**
	 * Saves a configuration for SSID with the password and security given (replacing a saved one
	 * of the same name) and switches to it.
	 */
	public void connect(String SSID, String password, WifiCipherType type)
	{
		WifiConfiguration old = isExsits(SSID);
		if (old != null)
		{
			mWifiManager.removeNetwork(old.networkId);
		}
		int netId = mWifiManager.addNetwork(createWifiInfo(SSID, password, type));
		if (netId != -1)
		{
			mWifiManager.saveConfiguration();
			connectConfiguration2(netId);
		}
	}

	/**
	 * Switches to the saved network netId.
	 */
	public void connectConfiguration2(int netId)
	{
		mWifiManager.enableNetwork(netId, true);
		mWifiManager.reconnect();
	}

	public void reomveConfiguration(int netId)
	{
		mWifiManager.removeNetwork(netId);
		mWifiManager.saveConfiguration();
	}

	public void disconnectWifi(int netId)
	{
		mWifiManager.disableNetwork(netId);
		mWifiManager.disconnect();
	}

	private WifiConfiguration createWifiInfo(String SSID, String password, WifiCipherType type)
	{
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + SSID + "\"";
		switch (type)
		{
			case WIFICIPHER_NOPASS:
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				break;
			case WIFICIPHER_WEP:
				// Hex keys (10, 26 or 58 hex digits) go in as they are, text keys in quotes.
				if (password.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}"))
				{
					config.wepKeys[0] = password;
				}
				else
				{
					config.wepKeys[0] = "\"" + password + "\"";
				}
				config.wepTxKeyIndex = 0;
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
				break;
			case WIFICIPHER_WPA:
			case WIFICIPHER_WPA2:
				// Protocols and ciphers are left open, so the supplicant takes what the access
				// point offers.
				config.preSharedKey = "\"" + password + "\"";
				config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				break;
		}
		return config;
	}
}
