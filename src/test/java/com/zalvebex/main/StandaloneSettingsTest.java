/*
 * Drives the USB standalone settings screen from the player's hub menu and checks that each page's
 * save lands in the player's stored state. open() walks the hub's advanced list to the standalone
 * row and builds the activity that Robolectric recorded as started. Each block reopens the screen,
 * so every save is checked from a fresh screen. The last block restarts the player after changing
 * the in-memory value, which shows that the saved value is read back.
 */
package com.zalvebex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.ProgramUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The standalone (USB) settings, opened from the hub's advanced list. Each page's save
 * reaches the player, which keeps it for the USB program and shows it again after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class StandaloneSettingsTest extends PlayerScreens
{
	/**
	 * Builds the started screen from the player's recorded intent, so the screen gets whatever
	 * extras the hub put there, then lets 200 ms of looper time pass so its pages load.
	 */
	private AloneSettingActivity open()
	{
		PopupWindow hub = menu();
		click(hub, R.id.btn_adv);
		row(hub, player.get().getString(R.string.mode_alone));
		AloneSettingActivity screen = Robolectric.buildActivity(AloneSettingActivity.class,
				shadowOf(player.get()).getNextStartedActivity()).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		return screen;
	}

	@Test
	public void pagesSaveToThePlayer()
	{
		// the shipped templates, paged through to the last one
		AloneSettingActivity screen = open();
		// Twenty-five right clicks run past the end of the shipped templates; the test expects the
		// selection to rest on the one stored as 21.json.
		for (int i = 0; i < 25; i++)
			screen.findViewById(R.id.iv_right).performClick();
		idle();
		screen.findViewById(R.id.save_btn).performClick();
		idle();
		// The save stores the chosen template's file text under usbJson inside the usbTemplate
		// device-info value.
		assertEquals(ProgramUtil.getFileString(CommonData.templateDir + "/21.json"),
				JSON.parseObject(deviceInfo("usbTemplate")).getString("usbJson"));

		screen = open();
		screen.findViewById(R.id.playSettingBtn).performClick();
		idle();
		EditText time = (EditText) screen.findViewById(R.id.imageTimeLength);
		// A value with a unit suffix must be refused with a toast; the bare number 15 is then
		// accepted and reaches CommonData.usbImgTime.
		time.setText("5s");
		screen.findViewById(R.id.save_btn).performClick();
		idle();
		assertEquals("参数设置错误，请重新输入", toast());
		time.setText("15");
		screen.findViewById(R.id.save_btn).performClick();
		idle();
		assertEquals("15", CommonData.usbImgTime);

		screen = open();
		screen.findViewById(R.id.textSettingBtn).performClick();
		idle();
		screen.findViewById(R.id.showTextCB).performClick();
		screen.findViewById(R.id.save_btn).performClick();
		idle();
		assertEquals("1", CommonData.useUsb_Text);

		stopPlayer();
		// Overwriting the static field between the stop and the start shows that the 15 read below
		// comes from the stored settings.
		CommonData.usbImgTime = "10";
		startPlayer();
		screen = open();
		screen.findViewById(R.id.playSettingBtn).performClick();
		idle();
		assertEquals("15", ((EditText) screen.findViewById(R.id.imageTimeLength)).getText().toString());

		// the arrows reach the last page, date and time
		for (int i = 0; i < 3; i++)
			screen.findViewById(R.id.arrow_right).performClick();
		idle();
		assertTrue(screen.findViewById(R.id.otherBtn).isSelected());
	}
}
