package com.zalvebex.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

	/**
	 * Lists the packages known to a PackageManager as AppInfo objects.
	 */
	public class AppManager {
		private PackageManager pm;
		public AppManager(PackageManager pm) {
			this.pm = pm;
		}
		public AppManager(Context tmpcontext) {
			this.pm = tmpcontext.getPackageManager();
		}

		public ArrayList<AppInfo> getAppInfos() {
			// GET_UNINSTALLED_PACKAGES also returns packages that were removed but kept their
			// data, so this list can be longer than the installed apps.
			List<PackageInfo> packageInfos = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
			ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();
			for (PackageInfo packageInfo : packageInfos) {
				appInfos.add(new AppInfo(packageInfo,pm));

			}
			return appInfos;
		}
		/**
		 * Returns the same packages as getAppInfos, with no filtering, in a new list.
		 */
		public ArrayList<AppInfo> getUserInfos() {
			ArrayList<AppInfo> me_appInfos = new ArrayList<AppInfo>();
			for (AppInfo appInfo:getAppInfos()) {
				me_appInfos.add(appInfo);
			}
			return me_appInfos;
		}
		public ArrayList<AppInfo> getUserInfos2() {
			ArrayList<AppInfo> me_appInfos = new ArrayList<AppInfo>();
			for (AppInfo appInfo:getAppInfos()) {
				// Keeps a package only if it has neither FLAG_SYSTEM nor FLAG_UPDATED_SYSTEM_APP,
				// so updated system apps are dropped too.
				if(((appInfo.getAppFlag() & ApplicationInfo.FLAG_SYSTEM)==0) && ((appInfo.getAppFlag() & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)) {
					me_appInfos.add(appInfo);
				}
			}
			return me_appInfos;
		}
		/**
		 * Applies the same filter and also drops the two named packages. Returns a JSON array of
		 * applabel and packagename objects, which is "[]" when nothing matches.
		 */
		public String getUserInfos3() {
			JSONArray jsonArray = new JSONArray();
			ArrayList<AppInfo> me_appInfos = new ArrayList<AppInfo>();
			for (AppInfo appInfo:getAppInfos()) {
				if(((appInfo.getAppFlag() & ApplicationInfo.FLAG_SYSTEM)==0)
						&& ((appInfo.getAppFlag() & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)
						&& !"com.zalvebex.main".equals(appInfo.getPackageName())
						&& !"com.linux.basics".equals(appInfo.getPackageName())
				) {
					Map<String,Object> j = new HashMap<String,Object>();
					j.put("applabel", appInfo.getAppLabel());
					j.put("packagename",appInfo.getPackageName());
					jsonArray.add(j);
				}
			}
			return jsonArray.toJSONString();
		}
	}
