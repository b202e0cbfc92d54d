/*
 * Opens each remaining player layout once, through the same calls the player uses to show it. The
 * settings popups are reached from the hub rows, the parking page is built for every parking type
 * and display number, and the alone page, DialogPop, the no-network toast, the alone play config
 * fragment and several units are built directly. Each check only asserts that a known view exists
 * in the shown layout, at a 960x540 landscape mdpi configuration.
 */
package com.zalvebex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.os.Looper;
import android.widget.AbsoluteLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renlalio.model.item.MixItem;
import com.vs.components.DateTimeAndDeviceUnit;
import com.vs.components.IconUnit;
import com.vs.components.ImageUnit;
import com.vs.components.Screen2ImageUnit;
import com.zalvebex.setting.PopGameTime;
import com.zalvebex.setting.WifiStatus;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.ProgramUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/**
 * The layouts that no other test opens, each once through the code that shows it. Not here:
 * hdmi_layout (HdmiView's TvView needs a TV input device) and img_layout2 (ImageUnit below API 23).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class LayoutsTest extends PlayerScreens
{
	/** The settings hub in landscape and the setting popups that the other tests leave. */
	@Test
	public void settingPopups()
	{
		// Each popup is found by the hub row label taken from the player's string resources. The
		// btn_adv and btn_sys clicks come before the rows that are looked up under them.
		PopupWindow hub = menu();
		assertNotNull(hub.getContentView().findViewById(R.id.btn_sys));
		assertNotNull(popup(hub, player.get().getString(R.string.soft_info)).getContentView().findViewById(R.id.tv_dev_info));
		click(hub, R.id.btn_adv);
		assertNotNull(popup(hub, player.get().getString(R.string.Storage)).getContentView().findViewById(R.id.cancel_btn));
		assertNotNull(popup(hub, player.get().getString(R.string.other)).getContentView().findViewById(R.id.rb_Touch_enable));
		click(hub, R.id.btn_sys);
		assertNotNull(popup(hub, player.get().getString(R.string.power)).getContentView().findViewById(R.id.chk_boot));
		assertNotNull(popup(hub, player.get().getString(R.string.reset)).getContentView().findViewById(R.id.restore_dev_btn));
		// This row is looked up by a literal label instead of a string resource.
		assertNotNull(popup(hub, "语言").getContentView().findViewById(R.id.rb_zh));

		// A saved network's row in the Wi-Fi list opens its status
		ScanResult saved = new ScanResult();
		// Only the SSID and capabilities are filled in. That is enough for showWifiStatus to open
		// a popup with the Wi-Fi name field.
		saved.SSID = "Office";
		saved.capabilities = "[WPA2-PSK]";
		new WifiStatus(player.get()).showWifiStatus(saved);
		assertNotNull(popup().getContentView().findViewById(R.id.txt_wifi_name));

		// PopGameTime is reached through its getInstance call on the player activity instead of
		// through a hub row.
		PopGameTime.getInstance(player.get()).showPopGameTime();
		assertNotNull(popup().getContentView().findViewById(R.id.tv_gametime));
	}

	/** Parking: each display number with each parking type picks its layout. */
	@Test
	public void parkingLayouts()
	{
		try
		{
			// Five parking types times four display numbers gives twenty ParkActivity instances.
			// All of them get the same extras and a timeout of 5, so every layout must show the
			// same timeout label.
			for (int type = 0; type <= 4; type++)
				for (int disno = 1; disno <= 4; disno++)
				{
					CommonData.ParkingType = type;
					Intent intent = new Intent(player.get(), ParkActivity.class);
					intent.putExtra("disno", "" + disno);
					intent.putExtra("qrcode", "http://127.0.0.1/pay");
					intent.putExtra("line1", "A1");
					// The unused lines and the audio are passed as empty strings, not left out.
					intent.putExtra("line2", "");
					intent.putExtra("line3", "");
					intent.putExtra("line4", "");
					intent.putExtra("audio", "");
					intent.putExtra("timeout", "5");
					ParkActivity park = Robolectric.buildActivity(ParkActivity.class, intent).setup().get();
					assertEquals("显示:5秒", ((TextView) park.findViewById(R.id.tv_timeout)).getText().toString());
				}
		}
		finally
		{
			// ParkingType is a static field in CommonData, so it is set back to 0 even when an
			// assertion in the loop fails.
			CommonData.ParkingType = 0;
		}
	}

	/** The stand-alone pages, the touch hint, the no-network toast and the units no player makes. */
	@Test
	public void pagesDialogsAndUnits()
	{
		// The template page needs a template to preview
		new File(CommonData.templateDir).mkdirs();
		// A template of 1920x1080 with one full-size img_edit item is written into
		// CommonData.templateDir as t1.txt, so the template page has something to preview.
		ProgramUtil.writeFileString(CommonData.templateDir + "/t1.txt", "{\"width\":1920,\"height\":1080,\"datalist\":"
				+ "[{\"from\":\"img_edit\",\"left\":0,\"top\":0,\"width\":1920,\"height\":1080}]}");
		PopupWindow hub = menu();
		click(hub, R.id.btn_adv);
		row(hub, player.get().getString(R.string.mode_alone));
		// The alone page is started by the hub row, so it is built from the next activity the
		// player recorded as started.
		AloneSettingActivity alone = Robolectric.buildActivity(AloneSettingActivity.class,
				shadowOf(player.get()).getNextStartedActivity()).setup().get();
		// The page gets 200 ms of main-looper time before its buttons are pressed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		alone.findViewById(R.id.musicSettingBtn).performClick();
		idle();
		assertNotNull(alone.findViewById(R.id.openMusic));
		alone.findViewById(R.id.otherBtn).performClick();
		idle();
		assertNotNull(alone.findViewById(R.id.save_btn));

		DialogPop pop = Robolectric.buildActivity(DialogPop.class).setup().get();
		assertNotNull(pop.findViewById(R.id.dialog_layout));

		// The shadow reports no active network, and initSystemParam then shows the no-network
		// toast. The toast's text is read from the text view inside its custom view.
		shadowOf((ConnectivityManager) player.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new MainSysParamMgr(player.get(), player.get()).initSystemParam();
		assertEquals("设备没有连接网络", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());

		// The config dialog is shown through the alone page's fragment manager and found again by
		// its tag.
		VSAlonePlayConfigMgr.show(alone.getSupportFragmentManager(), new AbsoluteLayout(player.get()));
		idle();
		assertNotNull(alone.getSupportFragmentManager().findFragmentByTag("VSAlonePlayConfigMgr").getView().findViewById(R.id.rg_setting));

		// A 960x540 img_edit item with one picture entry, shared by the image units built below.
		MixItem item = JSON.parseObject("{\"id\":\"i1\",\"from\":\"img_edit\",\"width\":960,\"height\":540,\"style\":\"\","
				+ "\"curimglist\":[{\"source\":\"files/a.jpg\",\"type\":\"img\",\"long\":10}]}", MixItem.class);
		// Every unit exposes its inflated layout as mRootView, and the check is the presence of
		// one known child view.
		assertNotNull(new ImageUnit(player.get(), item, System.currentTimeMillis(), 960, 540, 0).mRootView.findViewById(R.id.imgView));
		assertNotNull(new IconUnit(player.get()).mRootView.findViewById(R.id.imgView));
		assertNotNull(new Screen2ImageUnit(player.get(), item, System.currentTimeMillis(), "0").mRootView.findViewById(R.id.imgView));
		assertNotNull(new DateTimeAndDeviceUnit(player.get()).mRootView.findViewById(R.id.TvDeviceName));
		assertNotNull(new Screen2VideoPlayer(player.get(), item, "0").mRootView.findViewById(R.id.video));
		assertNotNull(new testVideoPlayer(player.get(), item, 0).mRootView.findViewById(R.id.VideoView));
	}

	/** The popup that a row of the hub opens; it is not the hub. */
	private static PopupWindow popup(PopupWindow hub, String name)
	{
		// Fails if the row returned the hub itself, so each check proves that a new popup opened.
		PopupWindow opened = row(hub, name);
		assertNotSame(hub, opened);
		return opened;
	}
}
