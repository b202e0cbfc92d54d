package com.zalvebex.main;

import static org.junit.Assert.assertEquals;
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

import java.io.File;
import java.time.Duration;

/**
 * J6: the standalone (USB) settings, opened from the hub's advanced list. Each page's save
 * reaches the player, which keeps it for the USB program and shows it again after a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class StandaloneSettingsTest extends PlayerScreens
{
	private static final String TEMPLATE = "{\"width\":1920,\"height\":1080,\"backcolor\":\"#000000\",\"datalist\":"
			+ "[{\"from\":\"img_edit\",\"left\":0,\"top\":0,\"width\":960,\"height\":1080},"
			+ "{\"from\":\"img_edit\",\"left\":960,\"top\":0,\"width\":960,\"height\":1080}]}";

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
		new File(CommonData.templateDir).mkdirs();
		ProgramUtil.writeFileString(CommonData.templateDir + "/t1.txt", TEMPLATE);
		AloneSettingActivity screen = open();
		screen.findViewById(R.id.save_btn).performClick();
		idle();
		assertEquals(TEMPLATE, JSON.parseObject(deviceInfo("usbTemplate")).getString("usbJson"));

		screen = open();
		screen.findViewById(R.id.playSettingBtn).performClick();
		idle();
		EditText time = (EditText) screen.findViewById(R.id.imageTimeLength);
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
		CommonData.usbImgTime = "10";
		startPlayer();
		screen = open();
		screen.findViewById(R.id.playSettingBtn).performClick();
		idle();
		assertEquals("15", ((EditText) screen.findViewById(R.id.imageTimeLength)).getText().toString());
	}
}
