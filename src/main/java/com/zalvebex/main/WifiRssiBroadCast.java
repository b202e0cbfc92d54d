/*
 * Reads the current Wi-Fi RSSI on each broadcast, turns it into a level and publishes it to
 * CommonData.level_WIFI, logging only when the level changes.
 */
package com.zalvebex.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;

public class WifiRssiBroadCast extends BroadcastReceiver{
	/**
	 * Starts at 0, so a first reading of 0 is neither logged nor published.
	 */
	private int last_level=0;
	@Override
	public void onReceive(Context context, Intent intent) {
		int new_level=obtainWifiInfo(context);
		if(new_level!=last_level){
			last_level=new_level;
			VSLog.writeLog("wifi信号强度:"+new_level);
			
			CommonData.level_WIFI=last_level;
		}
		
		
	}
	private int obtainWifiInfo(Context context) {  
		int level = 0;
	    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); 
	    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	    int linkSpeed = 0;
	    String ssid = "";
	    // A null BSSID means no access point connection and keeps level 0; otherwise
	    // calculateSignalLevel maps RSSI onto 5 levels, 0 to 4.
	    if(wifiInfo.getBSSID() != null) {
	        //接收信号强度
	    	level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
	        //连接速度
	        linkSpeed = wifiInfo.getLinkSpeed();
	        //获取SSID
	        ssid = wifiInfo.getSSID();
	    }  
	    return level;
	}
}
