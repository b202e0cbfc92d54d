/*
 * Drives the manifest's broadcast receivers while the player and agent from PlayerScreens run.
 * Each test delivers one kind of broadcast and checks what it leaves in CommonData, on the player
 * activity, or in the MCU schedule read back through posix.getSchedule.
 */
package com.zalvebex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import com.xboot.stdcall.posix;
import com.zalvebex.util.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

/**
 * The broadcasts the manifest's receivers take, sent as the system and the companion service
 * send them, while the player runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest extends PlayerScreens
{
	@Test
	public void companionAsksForThePowerTimingAgainAndTellsThePlayerToExit()
	{
		// A board with the MCU power timer; off at 21:00 and on at 07:30 every day
		ShadowBuild.setManufacturer("unknown");
		ShadowBuild.setModel("SoftwinerEvb");
		ShadowBuild.setProduct("wing_mbox203");
		CommonData.timing = "17895697_1_07:30^17895697_0_21:00";
		// The broadcast has the power timer set again from CommonData.timing; send idles the main
		// looper so this happens before the schedule is read.
		send(new Intent("com.vsservice.REQUEST_TIMING"));
		int[] schedule = posix.getSchedule("/dev/McuCom");
		assertEquals(3, schedule[4]);
		// 630 minutes is the span from 21:00 to 07:30, read as hours in schedule[0] and minutes in
		// schedule[1], with one minute allowed either way.
		assertEquals(630, schedule[0] * 60 + schedule[1], 1);

		assertFalse(player.get().isFinishing());
		send(new Intent("com.vsservice.exit"));
		assertTrue(player.get().isFinishing());
	}

	@Test
	public void mountedMediumBecomesTheCardTheStorageSettingOffersUntilItIsRemoved()
	{
		// A directory in the app's cache serves as the medium's mount point.
		File usb = new File(RuntimeEnvironment.getApplication().getCacheDir(), "usb0");
		usb.mkdirs();
		StorageManager sm = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
		shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("usb0", usb, "USB disk", Process.myUserHandle(),
				Environment.MEDIA_MOUNTED).setIsRemovable(true).build());
		// The intent's data is the file: Uri of that mount point, which UsbReceiver matches to the
		// registered volume.
		media(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(usb)));
		assertEquals(1, CommonData.MOUNTED_SD);
		assertEquals(usb.getAbsolutePath(), CommonData.extSdDir);

		media(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.fromFile(usb)));
		assertEquals(0, CommonData.MOUNTED_SD);
		// Removal puts both values back: 0, and null for the path.
		assertNull(CommonData.extSdDir);
	}

	@Test
	public void signalLevelFollowsTheRssiBroadcast()
	{
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setBSSID("00:11:22:33:44:55");
		shadowOf(info).setRssi(-50);
		// The connection info is in place before the broadcast so the receiver reads an RSSI of
		// -50 from it.
		shadowOf(wifi).setConnectionInfo(info);
		send(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		assertEquals(WifiManager.calculateSignalLevel(-50, 5), CommonData.level_WIFI);
		// Rules out a match where both sides are 0.
		assertTrue(CommonData.level_WIFI > 0);
	}

	/**
	 * The host registers the manifest's receivers with their actions only: a media broadcast
	 * (file: data) reaches UsbReceiver the way the system delivers it to the manifest's filter.
	 */
	private static void media(Intent intent)
	{
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(intent.getAction()))
				.stream().anyMatch(r -> r instanceof UsbReceiver));
		// Delivered directly with the full intent, then idle runs whatever the receiver posted to
		// the main looper.
		new UsbReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
		idle();
	}

	private static void send(Intent intent)
	{
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		idle();
	}
}
