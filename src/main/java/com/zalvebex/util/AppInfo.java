/*
 * Copies the name, label and flags of a PackageInfo; the label falls back to the package name when
 * there is no application info or no label.
 */
package com.zalvebex.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * One installed package as AppManager lists it: label, package name and application flags.
 */
public class AppInfo
{
	private String appLabel = "";
	private String packageName = "";
	private int appFlag = 0;

	public AppInfo(PackageInfo packageInfo, PackageManager pm)
	{
		packageName = packageInfo.packageName;
		ApplicationInfo ai = packageInfo.applicationInfo;
		if (ai != null)
		{
			// Bit flags of ApplicationInfo; left 0 without application info, so every flag test
			// then fails.
			appFlag = ai.flags;
			CharSequence label = ai.loadLabel(pm);
			// loadLabel resolves the label through the PackageManager passed in.
			appLabel = label != null ? label.toString() : packageName;
		}
		else
		{
			appLabel = packageName;
		}
	}

	public String getAppLabel()
	{
		return appLabel;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public int getAppFlag()
	{
		return appFlag;
	}
}
