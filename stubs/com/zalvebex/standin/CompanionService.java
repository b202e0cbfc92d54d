/*
 * Stand-in for the companion system service (package com.linux.basics) that carries out the
 * player's com.vsservice.* setting broadcasts on the device: start on boot and the app watch
 * (RELOAD), screen rotation (ROTATE, kept in the system property persist.sys.rotation), system
 * language (LANGUAGE), the wired network (ETHERNET, read back with ETCONFIG) and factory reset
 * (RECOVER). It keeps what it was told, applies rotation and language where the player reads
 * them back, and answers each broadcast with the *_RECEIVE broadcast the device sends.
 */
package com.zalvebex.standin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemProperties;

import java.util.Locale;

public class CompanionService extends BroadcastReceiver
{
	private static final String PREFIX = "com.vsservice.";
	private static final String[] ACTIONS = {"RELOAD", "ROTATE", "LANGUAGE", "ETHERNET", "ETCONFIG", "RECOVER"};

	/** Extras of the last RELOAD: package_name, running_check, on_boot. */
	public final Bundle reload = new Bundle();
	/** The wired network: is_open, is_dynamic, ip_address, netmask, gw, dns. */
	public final Bundle ethernet = new Bundle();
	/** Factory resets asked for. */
	public int recovered = 0;

	/** A companion listening to the player's broadcasts in ctx's process. */
	public static CompanionService register(Context ctx)
	{
		IntentFilter filter = new IntentFilter();
		for (String action : ACTIONS)
			filter.addAction(PREFIX + action);
		CompanionService companion = new CompanionService();
		ctx.getApplicationContext().registerReceiver(companion, filter);
		return companion;
	}

	@Override
	public void onReceive(Context ctx, Intent intent)
	{
		String action = intent.getAction().substring(PREFIX.length());
		Intent reply = new Intent(PREFIX + action + "_RECEIVE");
		Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		if ("RELOAD".equals(action))
		{
			reload.clear();
			reload.putAll(extras);
		}
		else if ("ROTATE".equals(action))
		{
			SystemProperties.set("persist.sys.rotation", extras.getString("rotation", "0"));
		}
		else if ("LANGUAGE".equals(action))
		{
			String[] parts = extras.getString("change_language", "zh_CN").split("_");
			Locale.setDefault(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
		}
		else if ("ETHERNET".equals(action))
		{
			ethernet.clear();
			ethernet.putAll(extras);
			reply.putExtra("is_success", true);
		}
		else if ("ETCONFIG".equals(action))
		{
			reply.putExtra("is_success", ethernet.getBoolean("is_open"));
			reply.putExtra("is_dynamic", ethernet.getBoolean("is_dynamic"));
			reply.putExtra("ip_address", ethernet.getString("ip_address"));
			reply.putExtra("netmask", ethernet.getString("netmask"));
			reply.putExtra("gw", ethernet.getString("gw"));
			reply.putExtra("dns", ethernet.getString("dns"));
			reply.putExtra("mac", "00:11:22:33:44:55");
		}
		else if ("RECOVER".equals(action))
		{
			recovered++;
			reload.clear();
			ethernet.clear();
		}
		ctx.sendBroadcast(reply);
	}
}
