package com.zalvebex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.xboot.stdcall.posix;
import com.zalvebex.tl.wifi.WifiAdmin;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.TimePickerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.Arrays;

/**
 * The settings hub on the player (menu key) and its popups. A saved setting reaches the
 * player's handler or the companion service and is carried out; the popups show it again after
 * the player restarts.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest extends PlayerScreens
{
	private String text(int id)
	{
		return player.get().getString(id);
	}

	/**
	 * Volume and power timing go through the player's handler to the audio stream and the MCU
	 * power timer; rotation goes to the companion.
	 */
	@Test
	public void savedSettingsTakeEffectAndComeBackAfterARestart()
	{
		// A board with the MCU power timer
		ShadowBuild.setManufacturer("unknown");
		ShadowBuild.setModel("SoftwinerEvb");
		ShadowBuild.setProduct("wing_mbox203");

		PopupWindow hub = menu();
		click(hub, R.id.btn_sys);
		PopupWindow audio = row(hub, text(R.string.Volume));
		((SeekBar) audio.getContentView().findViewById(R.id.seekbar_audio)).setProgress(7);
		click(audio, R.id.save_btn);
		AudioManager am = (AudioManager) player.get().getSystemService(Context.AUDIO_SERVICE);
		assertEquals(70 * am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, am.getStreamVolume(AudioManager.STREAM_MUSIC));

		click(hub, R.id.btn_adv);
		PopupWindow timing = row(hub, text(R.string.Timing_short));
		click(timing, R.id.add);
		PopupWindow add = popup();
		((TimePickerLayout) add.getContentView().findViewById(R.id.onTimePickerLayout)).setTime("08:00");
		((TimePickerLayout) add.getContentView().findViewById(R.id.offTimePickerLayout)).setTime("22:00");
		click(add, R.id.selectAll);
		click(add, R.id.save_btn);
		click(timing, R.id.save_btn);
		// Off at the next 22:00, on 10 h after it (method 3: timed off and on)
		int[] schedule = posix.getSchedule("/dev/McuCom");
		assertEquals(3, schedule[4]);
		assertEquals(600, schedule[0] * 60 + schedule[1], 1);

		PopupWindow orientation = row(hub, text(R.string.Orientation));
		click(orientation, R.id.rb_orientation_90);
		click(orientation, R.id.save_btn);

		stopPlayer();
		CommonData.volume = 100;
		CommonData.timing = "";
		startPlayer();
		hub = menu();
		click(hub, R.id.btn_sys);
		assertEquals(7, ((SeekBar) row(hub, text(R.string.Volume)).getContentView().findViewById(R.id.seekbar_audio)).getProgress());
		click(hub, R.id.btn_adv);
		assertEquals(2, ((ListView) row(hub, text(R.string.Timing_short)).getContentView().findViewById(R.id.lv_timing)).getCount());
		assertTrue(((CompoundButton) row(hub, text(R.string.Orientation)).getContentView().findViewById(R.id.rb_orientation_90)).isChecked());
	}

	/**
	 * A password is saved only when both fields match and it is not empty; then the menu key asks
	 * for it. A fixed address needs a valid IP; the companion applies it and the popup reads it
	 * back.
	 */
	@Test
	public void passwordAndAddressRules()
	{
		PopupWindow hub = menu();
		click(hub, R.id.btn_sys);
		PopupWindow safe = row(hub, text(R.string.security));
		click(safe, R.id.chk_pwd);
		type(safe, R.id.edt_pwd, "1234");
		type(safe, R.id.edt_confim_pwd, "4321");
		click(safe, R.id.save_btn);
		assertEquals("两次密码不一致,请重新输入", toast());
		type(safe, R.id.edt_pwd, " ");
		type(safe, R.id.edt_confim_pwd, "");
		click(safe, R.id.save_btn);
		assertEquals("密码能为空,请重新输入", toast());
		assertEquals("0", CommonData.isUsePwd);
		type(safe, R.id.edt_pwd, "1234");
		type(safe, R.id.edt_confim_pwd, "1234");
		click(safe, R.id.save_btn);
		assertEquals("1", CommonData.isUsePwd);

		hub.dismiss();
		PopupWindow check = menu();
		type(check, R.id.edt_input_pwd, "0000");
		click(check, R.id.save_btn);
		assertEquals("密码错误", toast());
		type(check, R.id.edt_input_pwd, "1234");
		click(check, R.id.save_btn);
		hub = popup();
		assertTrue(hub.isShowing() && hub != check);

		row(hub, "网络设置");
		PopupWindow eth = row(hub, "有线网络");
		click(eth, R.id.chk_eth);
		type(eth, R.id.edt_ip, "");
		click(eth, R.id.save_btn);
		assertEquals("IP地址设置不合法，请重新设置", toast());
		type(eth, R.id.edt_ip, "10.1.2.3");
		type(eth, R.id.edt_mark, "255.255.255.0");
		type(eth, R.id.edt_getway, "10.1.2.1");
		type(eth, R.id.edt_dns, "10.1.2.1");
		type(eth, R.id.edt_ip, "10.1.2.300");
		click(eth, R.id.save_btn);
		assertTrue(companion.ethernet.isEmpty());
		type(eth, R.id.edt_ip, "10.1.2.3");
		click(eth, R.id.save_btn);
		assertEquals("10.1.2.3", companion.ethernet.getString("ip_address"));
		eth.dismiss();
		eth = row(hub, "有线网络");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("10.1.2.3", ((TextView) eth.getContentView().findViewById(R.id.edt_ip)).getText().toString());
	}

	/**
	 * The Wi-Fi list shows the scan; a secured network asks for its password and is joined with
	 * it; while it connects (code 47 through the player) the list shows it connected.
	 */
	@Test
	public void wifiListJoinAndRefresh()
	{
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		ScanResult office = new ScanResult();
		office.SSID = "Office";
		office.capabilities = "[WPA2-PSK-CCMP][ESS]";
		office.level = -55;
		ScanResult guest = new ScanResult();
		guest.SSID = "Guest";
		guest.capabilities = "[ESS]";
		guest.level = -75;
		shadowOf(wifi).setScanResults(Arrays.asList(guest, office));
		wifi.setWifiEnabled(true);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		idle();

		PopupWindow hub = menu();
		row(hub, "网络设置");
		PopupWindow list = row(hub, "无线网络");
		assertTrue(((CheckBox) list.getContentView().findViewById(R.id.chk_wifi)).isChecked());
		PopupWindow join = row(list, "Office");
		type(join, R.id.edt_password, "secret99");
		click(join, R.id.txt_btn_connect);
		WifiConfiguration saved = WifiAdmin.getInstance(player.get()).isExsits("Office");
		assertEquals("\"secret99\"", saved.preSharedKey);
		assertEquals(saved.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);

		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Office");
		shadowOf(info).setNetworkId(saved.networkId);
		shadowOf(wifi).setConnectionInfo(info);
		NetworkInfo connecting = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				1, 0, true, NetworkInfo.State.CONNECTING);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_NETWORK_INFO, connecting));
		ListView rows = (ListView) list.getContentView().findViewById(R.id.lv_wifi);
		Object shown = rows.getAdapter();
		idle();
		assertNotSame(shown, rows.getAdapter());
		assertEquals("Office  (已连接)", find(rows.getAdapter().getView(0, null, rows), TextView.class).getText().toString());
		// the network already joined opens no dialog, and the list still closes when left idle
		row(list, "Office");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		assertFalse(list.isShowing());
	}
}
