/*
 * Static checks on ConnectivityManager. getAPNType and isNetworkConnected read the active
 * (default) network; isWifiConnected and isMobileConnected look up one network type by itself, so
 * Wi-Fi can report connected while another network is the active one.
 */
package com.zalvebex.tl.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks on the connectivity service.
 */
public class WIFIStatusMgr
{
	/**
	 * Type of the active network: 0 none, 1 Wi-Fi, 2 ethernet, 3 mobile (the numbering
	 * GuideActivity uses).
	 */
	public static int getAPNType(Context context)
	{
		// Stays 0 with no active network or with a type not listed below.
		int netType = 0;
		NetworkInfo networkInfo = getActiveInfo(context);
		if (networkInfo != null)
		{
			// Maps by type alone; the connected state is not checked here.
			switch (networkInfo.getType())
			{
				case ConnectivityManager.TYPE_WIFI:
					netType = 1;
					break;
				case ConnectivityManager.TYPE_ETHERNET:
					netType = 2;
					break;
				case ConnectivityManager.TYPE_MOBILE:
					netType = 3;
					break;
				default:
					break;
			}
		}
		return netType;
	}

	/**
	 * True when there is an active network that is connected.
	 */
	public static boolean isNetworkConnected(Context context)
	{
		NetworkInfo networkInfo = getActiveInfo(context);
		return networkInfo != null && networkInfo.isConnected();
	}

	public static boolean isWifiConnected(Context context)
	{
		return isTypeConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isMobileConnected(Context context)
	{
		return isTypeConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean isTypeConnected(Context context, int type)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when the device has no network of this type, which counts as not connected.
		NetworkInfo networkInfo = cm.getNetworkInfo(type);
		return networkInfo != null && networkInfo.isConnected();
	}

	private static NetworkInfo getActiveInfo(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
}
