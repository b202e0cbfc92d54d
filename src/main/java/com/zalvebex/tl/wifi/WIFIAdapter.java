/*
 * Shows a list of scan results in a ListView. getView builds a row of three text columns on first
 * use and stores its views in a ViewHolder tag, so recycled rows skip the build. Each row is then
 * filled from its ScanResult: the SSID, with a suffix when WifiAdmin reports the device is on that
 * network, a security label from the capabilities string, and the signal text from
 * WifiSetting.singlLevToStr.
 */
package com.zalvebex.tl.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvebex.setting.WifiSetting;

import java.util.List;

/**
 * Rows of the Wi-Fi list in WifiSetting: network name (marked when the device is on it),
 * security and signal strength. The rows are built in code, with the list's own context.
 */
public class WIFIAdapter extends BaseAdapter
{
	/**
	 * Holds the caller's list itself, so changes to it show once notifyDataSetChanged is called.
	 */
	private List<ScanResult> list;

	public WIFIAdapter(Context context, List<ScanResult> list)
	{
		this.list = list;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so they do not follow a network when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			Context context = parent.getContext();
			holder = new ViewHolder();
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setPadding(8, 12, 8, 12);
			// AbsListView.LayoutParams because the row is a direct child of the list.
			row.setLayoutParams(new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			holder.tv_name = new TextView(context);
			holder.tv_name.setSingleLine(true);
			// Weights 3:1:1 split the width 60/20/20: in a 500 px row, about 300 px for the name
			// and 100 px each for security and level.
			row.addView(holder.tv_name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3));
			holder.tv_security = new TextView(context);
			holder.tv_security.setGravity(Gravity.CENTER);
			row.addView(holder.tv_security, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			holder.tv_level = new TextView(context);
			holder.tv_level.setGravity(Gravity.CENTER);
			row.addView(holder.tv_level, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			row.setTag(holder);
			convertView = row;
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		ScanResult scanResult = list.get(position);
		String name = scanResult.SSID;
		// Asked for every row, so each bind reads the current connection info.
		if (WifiAdmin.getInstance(parent.getContext()).isConnect(scanResult))
		{
			name = name + "  (已连接)";
		}
		holder.tv_name.setText(name);
		holder.tv_security.setText(securityOf(scanResult.capabilities));
		holder.tv_level.setText(WifiSetting.singlLevToStr(scanResult.level));
		return convertView;
	}

	/**
	 * Same labels as the Wi-Fi dialogs; an open network shows nothing.
	 */
	private static String securityOf(String capabilities)
	{
		String caps = capabilities == null ? "" : capabilities.toUpperCase();
		// Order matters: "[WPA-PSK-CCMP][WPA2-PSK-CCMP]" gives "WPA/WPA2", "[WPA2-PSK-CCMP]" gives
		// "WPA2" because WPA2 is tested before the bare WPA test, which would also match it.
		if (caps.contains("WPA-PSK") && caps.contains("WPA2-PSK"))
			return "WPA/WPA2";
		if (caps.contains("WPA2"))
			return "WPA2";
		if (caps.contains("WPA"))
			return "WPA";
		if (caps.contains("WEP"))
			return "WEP";
		return "";
	}

	private static final class ViewHolder
	{
		TextView tv_name;
		TextView tv_security;
		TextView tv_level;
	}
}
