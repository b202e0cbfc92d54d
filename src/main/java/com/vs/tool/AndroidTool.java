/*
 * Two static checks that go through system services: one asks ConnectivityManager for the active
 * network, and the other asks PackageManager whether a package is known.
 */
package com.vs.tool;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network and package checks.
 */
public class AndroidTool
{
	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetworkConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when the package is installed.
	 */
	public static boolean checkApkExist(Context context, String packageName)
	{
		if (packageName == null || "".equals(packageName))
			return false;
		try
		{
			// Only whether the lookup succeeds matters. An unknown package throws
			// NameNotFoundException, which becomes false.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}
}
