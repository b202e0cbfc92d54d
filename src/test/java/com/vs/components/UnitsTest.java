/*
 * Drives the player through its message handler the way the real clients do. push wraps a program
 * in a playplan message, command wraps a server command, send posts a bare code, and each then
 * runs the main looper until it is idle. Programs are built with program, item, text and date.
 * Results are read from the view tree (units, find, shown) or, by reflection, from fields of the
 * player and its units. Time moves with idleFor for looper work, and with run where drawing
 * threads also need real time.
 */
package com.vs.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Presentation;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Display;
import android.view.TextureView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.seltelin.appstatusbar.VSStatusbarMgr;
import com.vs.textfont.ShadowDisplaySurface;
import com.vs.textfont.TextScrollHorizontal;
import com.vs.textfont.VSTextFontMarqueue;
import com.vs.texttimer.VSTextTimer;
import com.zalvebex.main.PlayerScreens;
import com.zalvebex.main.R;
import com.zalvebex.main.VideoMixPlayer;
import com.zalvebex.main.VideoMixPlayer2;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.LunarUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.internal.DisplayConfig;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Consumer;

import pl.droidsonroids.gif.GifImageView;

/**
 * Display units and overlays on the player, started as Appstart starts it; programs arrive the
 * way NTClientWorks hands them over (code 4) and server commands the way the agent takes them
 * (code 120). The screen is 960x540 and programs are 1920x1080. SurfaceViews draw into bitmaps
 * (ShadowDisplaySurface).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi", shadows = ShadowDisplaySurface.class)
public class UnitsTest extends PlayerScreens
{
	@Before
	public void start() throws Exception
	{
		// Every media source reports 10000 ms of duration and 50 ms of preparation delay. This is
		// why tests wait 100 ms for playback to start and more than 10 s for a video to end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 50));
		CommonData.runThread = false;
		new File(CommonData.playDir).mkdirs();
		// a.jpg decodes 8 px wide and b.jpg 16 px wide. Tests tell the shown picture apart by its
		// intrinsic width.
		picture("a.jpg");
		picture("b.jpg");
	}

	/** The HDR flag is forgotten once the player is gone (its units are stopped by that flag). */
	@After
	@Override
	public void stopAll()
	{
		// The player is stopped first. Only then are the static flags reset, so no later test
		// starts with HDR or tap-to-fullscreen still on.
		super.stopAll();
		CommonData.ishdrSupport = false;
		CommonData.isTouchImg_fullscreen = false;
	}

	@Test
	public void subtitlePlanScrollsUntilItIsRevoked() throws Exception
	{
		JSONObject plan = new JSONObject();
		plan.put("itemId", "m1");
		plan.put("playplan_pub_id", "mp1");
		plan.put("sContent", "Hello subtitle");
		// The date range covers any current date, so the plan is active as soon as it arrives.
		plan.put("startTime", "2000-01-01");
		plan.put("endTime", "2100-12-31");
		plan.put("fontColor", -1);
		plan.put("fontSpeed", 3);
		command("marqueplan", plan.toJSONString());
		TextScrollHorizontal strip = find(screen(), TextScrollHorizontal.class);
		assertEquals("Hello subtitle", ReflectionHelpers.getField(strip, "fcontent"));
		// The strip's x moves left while the drawing thread runs.
		assertScrolls(strip);

		// It is back after a restart, until it is revoked
		stopPlayer();
		startPlayer();
		assertEquals("Hello subtitle", ReflectionHelpers.getField(find(screen(), TextScrollHorizontal.class), "fcontent"));
		// The revoke is matched by itemId alone. It removes the strip and marks the stored plan
		// with revoke = 1.
		command("marqueplan_revoke", "{\"itemId\":\"m1\"}");
		assertNull(find(screen(), TextScrollHorizontal.class));
		assertEquals(1, count("select * from AdcMarquePlanPublish where itemId = 'm1' and revoke = 1"));

		// A plan the server sends twice goes with one revoke all the same
		command("marqueplan", plan.toJSONString());
		plan.put("playplan_pub_id", "mp2");
		command("marqueplan", plan.toJSONString());
		command("marqueplan_revoke", "{\"itemId\":\"m1\"}");
		assertNull(find(screen(), TextScrollHorizontal.class));
	}

	@Test
	public void marqueeOfTheOfflineFilesTextScrolls() throws Exception
	{
		stopPlayer();
		// The root config names item p1, and the offline config plays p1, whose text.txt describes
		// one marquee unit.
		write(CommonData.sdcardDir + "/config.ini", "item=p1");
		write(CommonData.sdcardDir + "/off/config.ini", "playlist=p1");
		write(CommonData.sdcardDir + "/off/p1/text.txt", "0~0~960~60~1~0~Marquee text~0~-1~3~30~0~0~0~0~0~0");
		startPlayer();
		// The marquee is reached through the static textfontMarq instance, not through the view
		// tree.
		TextScrollHorizontal marquee = ReflectionHelpers.getField(VSTextFontMarqueue.textfontMarq, "TextScroll_SurfaceView");
		assertTrue(marquee.isAttachedToWindow());
		assertEquals("Marquee text", ReflectionHelpers.getField(marquee, "fcontent"));
		// A spacing of 0 gives lines their normal spacing, each below the one before
		assertEquals(0.8f, (float) ReflectionHelpers.getField(marquee, "fjianju"), 0.001f);
		assertScrolls(marquee);
		// A reload that the RSS poll posts as the player goes finds the marquee released
		Handler reload = ReflectionHelpers.getField(VSTextFontMarqueue.textfontMarq, "handler");
		stopPlayer();
		reload.sendEmptyMessage(1);
		idle();
		startPlayer();
		// The offline files are deleted so that later startPlayer calls do not pick them up. This
		// only happens if the test gets this far.
		new File(CommonData.sdcardDir + "/config.ini").delete();
		new File(CommonData.sdcardDir + "/off/config.ini").delete();
	}

	@Test
	public void clockOverlayShowsTheTime() throws Exception
	{
		// A clock overlay at 0,0, 480 by 40, with an empty text field.
		command("ctrl_clock", "0~0~480~40~0~0~~0~-1~0~30~0~0~0~0~0~0");
		VSTextTimer clock = find(screen(), VSTextTimer.class);
		// run rather than idleFor, because the time text is set by a drawing thread.
		run(1000);
		Date shown = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(ReflectionHelpers.getField(clock, "fcontent"));
		// The shown time may lag the wall clock, and up to 5 s is accepted.
		assertTrue(Math.abs(System.currentTimeMillis() - shown.getTime()) < 5000);

		// An empty body removes the clock overlay.
		command("ctrl_clock", "");
		assertNull(find(screen(), VSTextTimer.class));
	}

	@Test
	public void imagesCycleAndAMissingFileLeavesTheOthers() throws Exception
	{
		// gone.jpg is never written, so only a.jpg and b.jpg exist. Each item lasts 5, per item's
		// long field.
		push(program(item("img_edit", 0, 0, 960, 540, "a.jpg", "b.jpg", "gone.jpg")));
		ImageView picture = find(units().get(0), GifImageView.class);
		// The first item shows a.jpg, 8 px wide.
		assertEquals(8, picture.getDrawable().getIntrinsicWidth());
		// The next picture is decoded on a thread meanwhile
		Thread.sleep(500);
		idleFor(5000);
		// Once the 5 s of a.jpg are over, b.jpg (16 px) is shown. The missing file does not stop
		// the cycle.
		assertEquals(16, picture.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void theNextProgramReplacesTheImagesOfAnHdrDevice()
	{
		// Such a device plays images and videos with VideoImageUnit
		CommonData.ishdrSupport = true;
		push(program(item("img_edit", 0, 0, 960, 540, "a.jpg")));
		// The second program must remove the first program's image unit, leaving only the date
		// unit.
		push(program(date("date_edit", 0)));
		assertEquals(1, units().size());
		assertEquals(View.VISIBLE, find(units().get(0), TextView.class).getVisibility());
	}

	@Test
	public void videoPlaysThenTheNextItemShows() throws Exception
	{
		// picture writes a JPEG under the video name. The file only has to exist, since
		// ShadowMediaPlayer does not decode it.
		picture("v.mp4");
		push(program(item("video_edit", 0, 0, 960, 540, "v.mp4", "a.jpg")));
		TextureView video = find(units().get(0), TextureView.class);
		// The test delivers the surface itself, 480 by 270, which is the unit's 960 by 540 at half
		// scale.
		video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 270);
		// 100 ms is enough to pass the 50 ms preparation delay.
		idleFor(100);
		ShadowMediaPlayer shadow = shadowOf(((VideoMixPlayer2) programUnits("VideoImgList").get(0)).mediaPlayer);
		assertEquals(DataSource.toDataSource(CommonData.playDir + "/v.mp4"), shadow.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
		// 12 s passes the 10000 ms duration, so the video ends and a.jpg follows.
		idleFor(12000);
		assertEquals(8, ((ImageView) find(units().get(0), GifImageView.class)).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void aBrokenRoundedPictureLeavesTheOthers() throws Exception
	{
		// a file that is no picture decodes to nothing, as on a device
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		write(CommonData.playDir + "/bad.jpg", "not a picture");
		JSONObject rounded = item("img_edit", 0, 0, 960, 540, "bad.jpg", "a.jpg");
		rounded.put("img_radius", 1);
		push(program(rounded));
		// 6 s passes bad.jpg's 5 s, and the rounded unit moves on to a.jpg.
		idleFor(6000);
		assertEquals(8, ((ImageView) find(units().get(0), GifImageView.class)).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void aTappedPictureOpensFullScreen()
	{
		CommonData.isTouchImg_fullscreen = true;
		push(program(item("img_edit", 0, 0, 960, 540, "a.jpg", "b.jpg")));
		find(units().get(0), GifImageView.class).performClick();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The extra carries the full path of the picture tapped, here the first one.
		assertEquals(CommonData.playDir + "/a.jpg", opened.getStringExtra("click"));
	}

	@Test
	public void aVideoThatFailsGivesWayToTheNextItem() throws Exception
	{
		picture("v.mp4");
		picture("gone.mp4");
		push(program(item("video_edit", 0, 0, 960, 540, "v.mp4", "gone.mp4", "a.jpg")));
		// gone.mp4 can no longer be opened once the program is on
		ShadowMediaPlayer.addException(DataSource.toDataSource(CommonData.playDir + "/gone.mp4"), new java.io.IOException("no file"));
		find(units().get(0), TextureView.class).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 270);
		idleFor(100);
		// This is the playback error for v.mp4, the first item.
		shadowOf(((VideoMixPlayer2) programUnits("VideoImgList").get(0)).mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// the undecodable video, then the missing one after its 5 s, then the picture
		idleFor(6000);
		ImageView picture = find(units().get(0), GifImageView.class);
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertEquals(8, picture.getDrawable().getIntrinsicWidth());
	}

	@Test
	public void aVideoThatFailsToDecodeOnAnHdrDeviceGivesWayToTheNextItem() throws Exception
	{
		CommonData.ishdrSupport = true;
		picture("v.mp4");
		push(program(item("video_edit", 0, 0, 960, 540, "v.mp4", "a.jpg")));
		// On an HDR device the unit's view holds a VideoMixPlayer directly. Its player is reached
		// from the view tree, not from the VideoImgList list.
		idleFor(100);
		shadowOf(find(units().get(0), VideoMixPlayer.class).mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		idleFor(500);
		assertEquals(8, ((ImageView) find(units().get(0), ImageView.class)).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void anAudioFileThatFailsGivesWayToTheNextOne() throws Exception
	{
		picture("gone.mp3");
		picture("s.mp3");
		// The exception is added before push, so gone.mp3 fails from the start and s.mp3 must take
		// over.
		ShadowMediaPlayer.addException(DataSource.toDataSource(CommonData.playDir + "/gone.mp3"), new java.io.IOException("no file"));
		// The item sits at x 960, in the right half of the 1920-wide program, 10 by 10.
		push(program(item("audio_edit", 960, 0, 10, 10, "gone.mp3", "s.mp3")));
		idleFor(1100);
		// Unitlist holds the program's units as the player keeps them. Index 0 is the only unit
		// here.
		ShadowMediaPlayer audio = shadowOf(((AudioPlayer) programUnits("Unitlist").get(0)).mediaPlayer);
		assertEquals(DataSource.toDataSource(CommonData.playDir + "/s.mp3"), audio.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, audio.getState());
	}

	@Test
	public void textDateCountdownClockAndWeatherShowTheirItems()
	{
		// Weather data is sent before the program so the weather unit finds Paris at once.
		command("ctrl_weatcher", "[{\"city\":\"Paris\",\"weather\":\"Sunny\",\"temp\":\"21C\"}]");
		// Both the current time and the target dates are cut to whole minutes (:00 seconds), so
		// the counters fall exactly on hour and day boundaries.
		long minute = System.currentTimeMillis() / 60000 * 60000;
		SimpleDateFormat at = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
		// The units are placed at y 0 to 800 in steps of 100. At half scale their tops stay
		// distinct, so units() returns them in this order.
		push(program(text("text_edit", 0, "<div>hello</div>"), text("text1_edit", 100, "news"),
				date("date_edit", 200, "datestyle", "7", "timezone", "-5"),
				date("date_edit", 300, "datestyle", "7", "timezone", "8", "text_size_mode", "1"),
				date("countdown_edit", 400, "datestyle", "4", "countdowndate", at.format(new Date(minute + (26 * 60 + 30) * 60000L))),
				date("countdown_edit", 500, "datestyle", "4", "countdowndate", at.format(new Date(minute - 60000))),
				date("countup_edit", 600, "datestyle", "1", "countupdate", at.format(new Date(minute - 25 * 3600000L)), "text_size_mode", "1"),
				date("worldclock_edit", 700, "timezone", "9"), date("weather_edit", 800, "selcity", "Paris", "selbgcolor", "#000000")));
		idleFor(1000);
		List<View> units = units();
		assertTrue(shadowOf(find(units.get(0), WebView.class)).getLastLoadDataWithBaseURL().data.contains("hello"));
		assertEquals("news", shown(units.get(1)));
		assertHour("GMT-5:00", shown(units.get(2)));
		assertHour("GMT+8:00", shown(units.get(3)));
		// The target is 26 h 30 min ahead, which shows as 1 day 02 hours. The string from
		// resources is trimmed the same way shown trims.
		assertEquals(("1" + string(R.string.day) + "02" + string(R.string.hour)).trim(), shown(units.get(4)));
		// A countdown to a past minute shows the finished text.
		assertEquals("倒计时完毕", shown(units.get(5)));
		// A count up from 25 h ago shows 1 day.
		assertEquals(("1" + string(R.string.day)).trim(), shown(units.get(6)));
		// timezone 9 gives a raw offset of 9 × 3600000 ms.
		assertEquals(9 * 3600000, ((TimeZone) ReflectionHelpers.getField(find(units.get(7), AbAnalogClock.class), "mTimeZone")).getRawOffset());
		assertEquals("Paris  Sunny  21C", shown(units.get(8)));
	}

	@Test
	public void textWithoutMoveTypeShows()
	{
		JSONObject text = text("text1_edit", 0, "still");
		// Without txtmovetype, the text must still be shown.
		text.remove("txtmovetype");
		push(program(text));
		idleFor(1000);
		assertEquals("still", shown(units().get(0)));
	}

	@Test
	public void countersWithoutADateShowAndSoDoTheUnitsAfterThem()
	{
		// Neither counter gets a date field. Both must show the finished text and must not keep
		// the text unit after them from appearing.
		push(program(date("countdown_edit", 0, "text_size_mode", "1"), date("countup_edit", 100, "text_size_mode", "1"),
				text("text1_edit", 200, "after")));
		idleFor(1000);
		List<View> units = units();
		assertEquals(3, units.size());
		assertEquals("倒计时完毕", shown(units.get(0)));
		assertEquals("倒计时完毕", shown(units.get(1)));
		assertEquals("after", shown(units.get(2)));
	}

	@Test
	public void datesWithSecondsLeaveTheCountdownsAndTheRestOfTheProgram()
	{
		// The dates carry nonzero seconds. The test checks that all three units are still made.
		push(program(date("countdown_edit", 0, "datestyle", "4", "countdowndate", "2100-01-01 10:00:30"),
				date("countup_edit", 200, "datestyle", "1", "countupdate", "2000-01-01 10:00:30"), text("text1_edit", 400, "after")));
		idleFor(1000);
		List<View> units = units();
		assertEquals(3, units.size());
		assertEquals("after", shown(units.get(2)));
	}

	@Test
	public void eachTouchImageStaysForItsOwnDuration()
	{
		JSONObject touch = item("imgtouch_edit", 0, 0, 960, 540, "a.jpg", "b.jpg");
		// The second image lasts 20 instead of the default 5.
		touch.getJSONArray("curimglist").getJSONObject(1).put("long", 20);
		push(program(touch));
		idleFor(100);
		android.support.v4.view.ViewPager pages = find(units().get(0), android.support.v4.view.ViewPager.class);
		int page = pages.getCurrentItem();
		idleFor(5000);
		// After the first image's 5 s, the pager moves one page on.
		assertEquals(page + 1, pages.getCurrentItem());
		// The page change is drawn to its end, as the display draws it
		idleFor(1000);
		// computeScroll is called twice so the pager finishes its scroll animation, as a display's
		// redraws would make it do.
		pages.computeScroll();
		pages.computeScroll();
		idleFor(10000);
		// About 11 s into the 20 s image, the pager has not moved.
		assertEquals(page + 1, pages.getCurrentItem());
		idleFor(11000);
		// About 22 s in, past 20 s, the pager moves one more page.
		assertEquals(page + 2, pages.getCurrentItem());
	}

	@Test
	public void priceTagQrCodeButtonAndControlData()
	{
		JSONObject price = date("pricetag_edit", 0, "pricetag_value", "12.99", "pricetag_fontpricediff", "0.5", "font_depends", "");
		// pricetag_type 1 turns the value into a QR image. Its bitmap is checked to be exactly as
		// wide as the unit.
		JSONObject qr = date("pricetag_edit", 200, "pricetag_value", "http://127.0.0.1/p?id=MTXCPUID", "pricetag_type", "1", "font_depends", "");
		JSONObject button = date("btn_edit", 400);
		// The button opens a nested program with one date unit. That program is restored after 5
		// (fullscreen_restoretime).
		button.put("touchlist", JSONArray.parseArray("[{\"fullscreen_restoretime\":5,\"curScList\":[" + program(date("date_edit", 0)) + "]}]"));
		JSONObject ctrl = date("ctrldata_edit", 600, "divContent", "waiting", "corridor", "c1");
		push(program(price, qr, button, ctrl));
		idleFor(1000);
		List<View> units = units();
		assertEquals("12.99", shown(units.get(0)));
		assertEquals(units.get(1).getWidth(), ((BitmapDrawable) find(units.get(1), ImageView.class).getDrawable()).getBitmap().getWidth());
		assertEquals("waiting", shown(units.get(3)));

		// The update is matched to the control-data unit by corridor c1.
		command("ctrl_data_corridor", "{\"dataSource\":[{\"corridor\":\"c1\",\"divContent\":\"served\"}]}");
		idleFor(200);
		assertEquals("served", shown(units.get(3)));

		find(units.get(2), ImageView.class).performClick();
		idle();
		// The click replaces the program with the button's nested one, which has a single unit.
		assertEquals(1, units().size());
		assertEquals(View.VISIBLE, find(units().get(0), TextView.class).getVisibility());
	}

	@Test
	public void streamAudioTouchImagesAndHdmiIn() throws Exception
	{
		picture("s.mp3");
		// The stream item has no files, and its list is set here with a 30 long_sec URL.
		JSONObject stream = item("stream_edit", 0, 0, 960, 540);
		stream.put("curimglist", JSONArray.parseArray("[{\"url\":\"http://127.0.0.1:9/live.m3u8\",\"long_sec\":30}]"));
		JSONObject hdmi = date("hdmi_edit", 800, "portnumber", "1");
		push(program(stream, item("audio_edit", 960, 0, 10, 10, "s.mp3"), item("imgtouch_edit", 0, 540, 960, 540, "a.jpg", "b.jpg"), hdmi));
		idleFor(100);
		// The test takes Unitlist in datalist order: stream, audio, touch images, HDMI.
		List<?> units = programUnits("Unitlist");
		ShadowMediaPlayer audio = shadowOf(((AudioPlayer) units.get(1)).mediaPlayer);
		assertEquals(DataSource.toDataSource(CommonData.playDir + "/s.mp3"), audio.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, audio.getState());
		android.support.v4.view.ViewPager pages = find(((BaseComponent) units.get(2)).mRootView, android.support.v4.view.ViewPager.class);
		int page = pages.getCurrentItem();
		idleFor(5000);
		assertEquals(page + 1, pages.getCurrentItem());
		// The stream starts 10 s after the program
		idleFor(5000);
		ShadowMediaPlayer live = shadowOf((MediaPlayer) ReflectionHelpers.getField(find(((StreamVideoUnit) units.get(0)).mRootView, StreamVideoPlayer.class), "mediaPlayer"));
		assertEquals(DataSource.toDataSource("http://127.0.0.1:9/live.m3u8"), live.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, live.getState());
		// The HDMI-in unit shows the not-supported text.
		assertEquals(string(R.string.nosupport), shown(((BaseComponent) units.get(3)).mRootView));
	}

	@Test
	public void callNumbersShowInTheSideBar()
	{
		send(116, null);
		// Code 116 shows the call-number side bar in the player's screen layout.
		View side = CallNumUnit.getInstance(player.get()).mRootView;
		assertEquals(screen(), side.getParent());
		send(124, "A012");
		send(124, "A013");
		// tv_Num shows the latest number, and the list keeps both numbers.
		assertEquals("A013", ((TextView) side.findViewById(R.id.tv_Num)).getText().toString());
		assertEquals(2, ((ListView) side.findViewById(R.id.lv_call_num)).getAdapter().getCount());
		// Code 117 detaches the side bar from its parent.
		send(117, null);
		assertNull(side.getParent());
	}

	@Test
	public void secondAndThirdDisplaysShowTheirOwnPrograms()
	{
		int second = addExternalDisplay("w640dp-h360dp");
		int third = addExternalDisplay("w480dp-h270dp");
		JSONObject program = program(text("text1_edit", 0, "first screen"));
		// secondscreen and thirdscreen hold their own programs, each in the same 1920 by 1080
		// size.
		program.put("secondscreen", program(text("text1_edit", 540, "second screen"), item("img_edit", 960, 0, 960, 540, "b.jpg")));
		program.put("thirdscreen", program(date("date_edit", 540, "datestyle", "7", "timezone", "8")));
		push(program);
		idleFor(1000);
		assertEquals("first screen", shown(units().get(0)));
		ViewGroup layout = shows(second, "secondDisplay");
		assertEquals("second screen", shown(layout.getChildAt(0)));
		// The 640-wide display scales 1920 by one third, so y 540 lands at 180.
		assertEquals(180, layout.getChildAt(0).getTop());
		// The image unit on the second display shows b.jpg, 16 px wide.
		assertEquals(16, ((ImageView) find(layout.getChildAt(1), GifImageView.class)).getDrawable().getIntrinsicWidth());
		layout = shows(third, "thirdDisplay");
		assertHour("GMT+8:00", shown(layout.getChildAt(0)));
		// The 480-wide display scales by one quarter, so y 540 lands at 135.
		assertEquals(135, layout.getChildAt(0).getTop());
	}

	@Test
	public void secondDisplayGoesWithAPlanWithoutItAndWithOneScreen()
	{
		int second = addExternalDisplay("w640dp-h360dp");
		JSONObject program = program(text("text1_edit", 0, "first screen"));
		program.put("secondscreen", program(text("text1_edit", 540, "second screen")));
		push(program);
		Presentation shown = ReflectionHelpers.getField(player.get(), "secondDisplay");
		// The set1screen broadcast hides the second display's presentation.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.vsservice.set1screen"));
		idle();
		assertFalse(shown.isShowing());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.vsservice.set2screen"));
		// set2screen shows a presentation again, and the field is read again after this broadcast.
		idleFor(1000);
		assertEquals("second screen", shown(shows(second, "secondDisplay").getChildAt(0)));
		shown = ReflectionHelpers.getField(player.get(), "secondDisplay");
		// A plan without secondscreen dismisses the presentation and clears the field.
		push(program(text("text1_edit", 0, "plan B")));
		assertFalse(shown.isShowing());
		assertNull(ReflectionHelpers.getField(player.get(), "secondDisplay"));
	}

	/**
	 * An external display, as presentation displays are.
	 */
	private static int addExternalDisplay(String qualifiers)
	{
		// The display is registered first. Its type and flags are then changed through
		// ShadowDisplayManager's static changeDisplay, which is called by reflection with an int
		// id and a Consumer.
		int id = ShadowDisplayManager.addDisplay(qualifiers);
		Consumer<DisplayConfig> external = config -> {
			config.type = 2;
			config.flags |= Display.FLAG_PRESENTATION;
		};
		ReflectionHelpers.callStaticMethod(ShadowDisplayManager.class, "changeDisplay", ReflectionHelpers.ClassParameter.from(int.class, id),
				ReflectionHelpers.ClassParameter.from(Consumer.class, external));
		return id;
	}

	/**
	 * The program layout of the player's presentation on that display.
	 */
	private ViewGroup shows(int display, String presentation)
	{
		Presentation shown = ReflectionHelpers.getField(player.get(), presentation);
		// This fails the test if the presentation is on any other display.
		assertEquals(display, shown.getDisplay().getDisplayId());
		return shown.findViewById(R.id.screen2id);
	}

	@Test
	public void apkDownloadShowsItsTextInTheStatusBar()
	{
		// An update command with a high fileVersion, so the download text appears in the first
		// status bar.
		command("ctrl_versionup", "{\"id\":\"1\",\"fileUrl\":\"http://127.0.0.1:9/app.apk\",\"mh\":\"\",\"fileVersion\":999,\"appType\":1}");
		assertEquals("正在下载更新APK", ReflectionHelpers.getField(VSStatusbarMgr.statusbar_layout.get(0), "fStatusText"));
		// The queued APK is cleared so later tests do not find it in Apklist.
		CommonData.Apklist.clear();
	}

	@Test
	public void lunarDates()
	{
		// Each date is built through day, which takes 1-based months.
		assertEquals("甲辰年正月初一", new LunarUtil(day(2024, 2, 10)).toString());
		assertEquals("癸卯年闰二月初一", new LunarUtil(day(2023, 3, 22)).toString());
		assertEquals("癸卯年三月初一", new LunarUtil(day(2023, 4, 20)).toString());
		assertEquals("壬寅年腊月三十", new LunarUtil(day(2023, 1, 21)).toString());
	}

	@Test
	public void webPagesTakeTurns()
	{
		JSONObject web = item("webpage_edit", 0, 0, 960, 540);
		// Two pages, each with long 1 and no toolbar.
		web.put("curimglist", JSONArray.parseArray("[{\"url\":\"http://127.0.0.1:9/a\",\"long\":1,\"tool\":0,\"style\":\"0\"},"
				+ "{\"url\":\"http://127.0.0.1:9/b\",\"long\":1,\"tool\":0,\"style\":\"0\"}]"));
		push(program(web));
		idleFor(1000);
		WebView page = find(units().get(0), WebView.class);
		assertEquals("http://127.0.0.1:9/a", shadowOf(page).getLastLoadedUrl());
		idleFor(60000);
		// Within 60 s the unit must have switched to the second page.
		assertEquals("http://127.0.0.1:9/b", shadowOf(page).getLastLoadedUrl());
	}

	private static void assertScrolls(View strip) throws Exception
	{
		// x is the strip's drawing position, read before and after 200 ms. It must have decreased.
		float x = ReflectionHelpers.getField(strip, "x");
		run(200);
		assertTrue((float) ReflectionHelpers.getField(strip, "x") < x);
	}

	/* ---------------- helpers ---------------- */

	/**
	 * Lets ms pass on the clock the drawing threads read (SystemClock, which the main looper
	 * moves) while they draw.
	 */
	private static void run(int ms) throws Exception
	{
		// ms is taken in 20 ms steps, rounded up. Each step moves the looper clock and then sleeps
		// the same real time so the drawing threads can run and read the moved clock.
		for (int t = 0; t < ms; t += 20)
		{
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/**
	 * Hands a plan with this program to the player as NTClientWorks does; a file that does not
	 * come is reported as downloaded all the same (code 119).
	 */
	private void push(JSONObject program)
	{
		JSONObject plan = new JSONObject();
		// The plan and task ids are made unique with nanoTime, so repeated pushes within a test
		// are not treated as one plan.
		plan.put("playplan_pub_id", "p" + System.nanoTime());
		plan.put("pubstatus_id", "s1");
		plan.put("itemId", "i1");
		plan.put("item", program.toJSONString());
		JSONObject msg = new JSONObject();
		msg.put("taskid", "t" + System.nanoTime());
		msg.put("msgtype", "playplan");
		msg.put("msgbody", plan.toJSONString());
		Message message = Message.obtain();
		// Code 4 carries the whole playplan message as a JSON string under msg.
		message.what = 4;
		message.getData().putString("msg", msg.toJSONString());
		CommonData.handler.sendMessage(message);
		idle();
		// Pending downloads wait in templist. One Media completion is reported for each pass until
		// the list is empty.
		while (CommonData.templist.size() > 0)
		{
			Message done = Message.obtain();
			done.what = 119;
			done.getData().putString("msgbody", "{\"typename\":\"Media\"}");
			CommonData.handler.sendMessage(done);
			idle();
		}
	}

	private static JSONObject program(JSONObject... items)
	{
		JSONObject program = new JSONObject();
		// Every program is 1920 by 1080, twice the 960 by 540 screen. Item coordinates are
		// therefore halved on screen.
		program.put("width", 1920);
		program.put("height", 1080);
		program.put("backcolor", "#000000");
		program.put("datalist", new JSONArray(Arrays.asList((Object[]) items)));
		return program;
	}

	/**
	 * An item as the server sends it, with a curimglist of these files (.mp4 are videos).
	 */
	private static JSONObject item(String from, int x, int y, int width, int height, String... files)
	{
		JSONObject item = JSONObject.parseObject("{\"txtcolor\":\"#FFFFFF\",\"bgcolor\":\"#000000\",\"transparent\":\"0\",\"fontsize\":3,\"style\":\"\"}");
		// The id joins from, x and y. For example, img_edit at 0,0 becomes img_edit00, so two
		// items of one kind at the same place share an id.
		item.put("id", from + x + y);
		item.put("from", from);
		item.put("x", x);
		item.put("y", y);
		item.put("width", width);
		item.put("height", height);
		JSONArray list = new JSONArray();
		for (String file : files)
			list.add(JSONObject.parseObject("{\"source\":\"files/" + file + "\",\"type\":\"" + (file.endsWith(".mp4") ? "video" : "img") + "\",\"long\":5,\"attrid\":\"" + file + "\"}"));
		// An item without files has no curimglist at all, not an empty one.
		if (files.length > 0)
			item.put("curimglist", list);
		return item;
	}

	private static JSONObject text(String from, int y, String text)
	{
		// Text items are 800 by 100 at x 0 and scroll with move type and speed "1".
		JSONObject item = item(from, 0, y, 800, 100);
		item.put("divtext", text);
		item.put("txtmovetype", "1");
		item.put("txtmovespeed", "1");
		return item;
	}

	private static JSONObject date(String from, int y, String... fields)
	{
		JSONObject item = item(from, 0, y, 800, 100);
		// fields are read as name/value pairs, so an odd count throws at fields[i + 1].
		for (int i = 0; i < fields.length; i += 2)
			item.put(fields[i], fields[i + 1]);
		return item;
	}

	/**
	 * The program's units from the top, then from the left.
	 */
	private List<View> units()
	{
		// Child 0 of the screen layout is taken to be the program layout.
		ViewGroup program = (ViewGroup) screen().getChildAt(0);
		List<View> units = new ArrayList<View>();
		for (int i = 0; i < program.getChildCount(); i++)
			units.add(program.getChildAt(i));
		// For example, tops 0, 50 and 100 come out in that order whatever the child order. Units
		// with equal tops go left to right.
		units.sort((a, b) -> a.getTop() != b.getTop() ? a.getTop() - b.getTop() : a.getLeft() - b.getLeft());
		return units;
	}

	/**
	 * A list of units the player's program display keeps.
	 */
	private List<?> programUnits(String list)
	{
		// Both fields are read by reflection: programView from the player, then the named list
		// from it.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(player.get(), "programView"), list);
	}

	/**
	 * The text a unit shows (a TextView's or a ZcTextView's).
	 */
	private static String shown(View unit)
	{
		TextView text = find(unit, TextView.class);
		// A TextView found anywhere in the unit wins over a ZcTextView. The result is trimmed.
		return (text != null ? text.getText().toString() : (String) ReflectionHelpers.getField(find(unit, ZcTextView.class), "_str")).trim();
	}

	/**
	 * The text starts with the hour of that zone now, or of a second ago.
	 */
	private static void assertHour(String zone, String text)
	{
		SimpleDateFormat hour = new SimpleDateFormat("HH");
		hour.setTimeZone(TimeZone.getTimeZone(zone));
		String now = hour.format(new Date());
		// The hour is checked both now and one second ago, so a text written just before an hour
		// boundary still passes.
		String before = hour.format(new Date(System.currentTimeMillis() - 1000));
		assertTrue(text, text.startsWith(now) || text.startsWith(before));
	}

	private static String string(int id)
	{
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static Calendar day(int year, int month, int day)
	{
		Calendar calendar = Calendar.getInstance();
		// Calendar months start at 0, so month 2 becomes 1. The time of day stays at the current
		// time.
		calendar.set(year, month - 1, day);
		return calendar;
	}

	private static void idleFor(int ms)
	{
		// Only the main looper's clock moves. Real time does not pass, unlike in run.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	private void send(int what, String body)
	{
		Message message = Message.obtain();
		message.what = what;
		// The body goes under msgbody as is, and may be null.
		message.getData().putString("msgbody", body);
		CommonData.handler.sendMessage(message);
		idle();
	}

	private void command(String type, String body)
	{
		JSONObject command = new JSONObject();
		command.put("taskid", "c" + type);
		command.put("msgtype", type);
		command.put("msgbody", body);
		Message message = Message.obtain();
		// Code 120 carries a JSON command whose type and body are set here. The taskid is derived
		// from the type, so repeats of one type share it.
		message.what = 120;
		message.getData().putString("msgbody", command.toJSONString());
		CommonData.handler.sendMessage(message);
		idle();
	}

	private ViewGroup screen()
	{
		// The first child of the activity's content view, where the player's layout sits.
		return (ViewGroup) ((ViewGroup) player.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View view, Class<T> type)
	{
		// The search is depth first and checks the view itself before its children. It returns the
		// first match in child order, or null.
		if (type.isInstance(view))
			return (T) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int count(String sql)
	{
		Cursor cursor = CommonData.zcpdb.getRecordSet(sql);
		// A null cursor counts as 0 rows.
		int n = cursor == null ? 0 : cursor.getCount();
		if (cursor != null)
			cursor.close();
		return n;
	}

	private static void write(String path, String text) throws Exception
	{
		// Missing parent directories are created, and an existing file is overwritten.
		new File(path).getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(path))
		{
			out.write(text);
		}
	}

	private static void picture(String name) throws Exception
	{
		// Names starting with b give a 16 px square and all others 8 px. Audio and video names get
		// a picture too, so that the file exists.
		int size = name.startsWith("b") ? 16 : 8;
		try (FileOutputStream out = new FileOutputStream(new File(CommonData.playDir, name)))
		{
			Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}
}
