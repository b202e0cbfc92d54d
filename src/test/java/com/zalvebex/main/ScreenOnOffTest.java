/*
 * Checks ZCScreenCtrl's screen on/off schedule and the CustomTime power timer tool against the
 * live clock. setUp points CommonData.posturl at a local SignageServer so that dev_lcd_onoff.do
 * reports can be awaited. It also raises music volume to maximum and records each handler message
 * code. The tests compare GPIO writes, volume, reports and computed next times. A schedule is
 * entries joined by ^, each days_0-or-1_H:M; in the first test 0 leads to is_lcd_on 0 and 1 to
 * is_lcd_on 1.
 */
package com.zalvebex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.softwinner.Gpio;
import com.zalvebex.standin.SignageServer;
import com.zalvebex.util.CommonData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Screen on/off schedule and the power timer's next on/off times. */
@RunWith(RobolectricTestRunner.class)
public class ScreenOnOffTest
{
	private static final String ALL = String.valueOf(LcdOnoffCustomTime.WEEK_ALL);
	/**
	 * The what of every message the handler receives; the first test expects exactly one, 149.
	 */
	private final List<Integer> codes = new ArrayList<>();
	private SignageServer server;
	private ZCScreenCtrl ctrl;
	private AudioManager audio;

	@Before
	public void setUp() throws Exception
	{
		server = new SignageServer(Files.createTempDirectory("lcd").toFile(), Collections.<String>emptyList(), Collections.<String>emptyList());
		server.start(0, 0, 0, 0);
		CommonData.posturl = "http://" + SignageServer.HOST + ":" + server.httpPort() + "/adc/";
		CommonData.iszcboard = 0;
		// Volume the screen-on path brings back, as a percentage of the stream's maximum.
		CommonData.volume = 60;
		CommonData.handler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				codes.add(msg.what);
			}
		};
		Context app = RuntimeEnvironment.getApplication();
		audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Starting at maximum lets the switch-off's drop to 0 be seen.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		ctrl = ZCScreenCtrl.getInstance(app);
	}

	@After
	public void tearDown()
	{
		ctrl.unInit();
		server.stop();
	}

	@Test
	public void switchesOffThenOnAtConfiguredTimes() throws Exception
	{
		String now = hm(now());
		int writes = Gpio.getWrites().size();
		ctrl.set_lcd_onoff_cfg(ALL + "_0_" + now);
		assertNotNull(server.await("dev_lcd_onoff.do", 5000, "lcd_enabled", "1", "is_lcd_on", "0"));
		// Exactly one GPIO write, recorded as the string "C,0,140".
		assertEquals("[C,0,140]", writesSince(writes));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// 0:0 adds an off at midnight, earlier today, beside the on at this minute.
		ctrl.set_lcd_onoff_cfg(ALL + "_1_" + now + "^" + ALL + "_0_0:0");
		assertNotNull(server.await("dev_lcd_onoff.do", 5000, "lcd_enabled", "1", "is_lcd_on", "1"));
		long end = System.currentTimeMillis() + 2000;
		// The main looper is idled by hand so the handler's queued message is handled on it.
		while (!codes.contains(149) && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("[149]", codes.toString());
		// Integer math: with a maximum of 15 this expects 60 * 15 / 100 = 9.
		assertEquals(60 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void scheduleTimesAndTheirWindow() throws Exception
	{
		Calendar cal = now();
		String now = hm(cal);
		// A close at this minute is not "next" (strictly later); an open at this minute is.
		CommonData.lcdonoffTimeTool.initTime(ALL + "_0_" + now + "^" + ALL + "_1_" + now);
		assertEquals(0, CommonData.lcdonoffTimeTool.nextCloseTime);
		assertEquals(minute(cal) * 60000, CommonData.lcdonoffTimeTool.nextOpenTime);

		// A time acts once, within 61 s after it.
		long t = System.currentTimeMillis();
		ctrl.setLCDOnOffTask(t - 30000, 0);
		assertTrue(ctrl.do_check_LCD_ONOFFTask());
		// The same time does not act a second time.
		assertFalse(ctrl.do_check_LCD_ONOFFTask());
		ctrl.setLCDOnOffTask(0, t - 62000);
		// 62 s ago is past the 61 s window.
		assertFalse(ctrl.do_check_LCD_ONOFFTask());
		int writes = Gpio.getWrites().size();
		ctrl.setLCDOnOffTask(0, t - 1000);
		assertTrue(ctrl.do_check_LCD_ONOFFTask());
		// The same single write as the switch-off in the first test.
		assertEquals("[C,0,140]", writesSince(writes));
	}

	@Test
	public void powerTimerNextOnOff() throws Exception
	{
		Calendar cal = now();
		Calendar open = plus(cal, Calendar.MINUTE, 1);
		Calendar close = plus(cal, Calendar.MINUTE, 2);
		String all = String.valueOf(CustomTime.WEEK_ALL);
		// The open after the next close: an open before that close moves to the next day.
		CustomTime.TimeTool tool = new CustomTime.TimeTool();
		tool.initTime(all + "_0_" + hm(close) + "^" + all + "_1_" + hm(open));
		assertEquals(minute(close), minute(tool.nextCloseTime));
		// E.g. at 10:00 the close is at 10:02 today. The open at 10:01 falls before it, so the
		// next open is 10:01 tomorrow.
		assertEquals(minute(plus(open, Calendar.DATE, 1)), minute(tool.nextOpenTime));

		// A close only on the weekday of an hour ago comes next a week after it; no open, none.
		Calendar before = plus(cal, Calendar.HOUR_OF_DAY, -1);
		// WEEKS is indexed from 0 while getWeekOfDate counts from 1. The weekday is taken from the
		// hour-ago time, so a step back past midnight picks that earlier day.
		int day = CustomTime.WEEKS[CustomTime.getWeekOfDate(before.getTime()) - 1];
		tool.initTime(day + "_0_" + hm(before));
		assertEquals(minute(plus(before, Calendar.DATE, 7)), minute(tool.nextCloseTime));
		// -1 when the schedule has no open entry.
		assertEquals(-1, tool.nextOpenTime);
	}

	/** Now, out of the last seconds of a minute (the schedules count in minutes). */
	private static Calendar now() throws InterruptedException
	{
		int second = Calendar.getInstance().get(Calendar.SECOND);
		if (second >= 58)
		{
			// E.g. at second 58 this sleeps 3 s, landing at second 1 of the next minute, so
			// reading the clock and building the schedule cannot straddle a minute.
			Thread.sleep((61 - second) * 1000L);
		}
		return Calendar.getInstance();
	}

	/** "H:M" as the schedules write it. */
	private static String hm(Calendar cal)
	{
		// No zero padding: 07:05 comes out as "7:5".
		return cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE);
	}

	private static String writesSince(int from)
	{
		List<String> all = Gpio.getWrites();
		// Only the writes since the count taken before the call; toString gives the "[...]" form
		// asserted.
		return all.subList(from, all.size()).toString();
	}

	private static Calendar plus(Calendar cal, int field, int amount)
	{
		// Clones so the caller's Calendar stays unchanged.
		Calendar c = (Calendar) cal.clone();
		c.add(field, amount);
		return c;
	}

	private static long minute(Calendar cal)
	{
		return minute(cal.getTimeInMillis());
	}

	private static long minute(long ms)
	{
		// Whole minutes since the epoch, so comparisons ignore seconds and milliseconds.
		return ms / 60000;
	}
}
