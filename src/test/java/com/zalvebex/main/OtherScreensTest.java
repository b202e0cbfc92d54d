/*
 * Opens each screen the player shows besides its program, through the same path the player takes
 * to reach it: the back key leads to Exit, a code 120 parking message to ParkActivity, code 1001
 * to the lock screen, a touched picture to the viewer, code 85 to FullScreenActivity, and
 * DebugDialog's buttons to key injection. Activities the player starts are built from the intent
 * Robolectric recorded. Timeouts are driven by moving the main looper's clock forward. The helpers
 * at the end push a plan with one full-screen item, and find units, bitmaps, texts and buttons.
 */
package com.zalvebex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvebex.allwin.AllWinQrCodeActivity;
import com.zalvebex.util.CommonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The screens the player opens besides its program, each from where the program opens it:
 * the back key, a server message, the handler codes, a touch on a unit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class OtherScreensTest extends PlayerScreens
{
	@Test
	public void backKeyAsksAndExitClosesThePlayerWhileATouchOutsideKeepsIt()
	{
		// An error date is stored first, so the test can see the exit path clear it.
		RuntimeEnvironment.getApplication().getSharedPreferences("Error_info", 0).edit().putString("ErrorDate", "2024-01-01").commit();
		ShadowActivity.IntentForResult asked = back();
		Exit exit = Robolectric.buildActivity(Exit.class, asked.intent).setup().get();
		// Touching outside the dialog ends it with result code 2, and once that result is
		// delivered the player stays open.
		exit.onTouchEvent(null);
		// Results are handed back to the player by hand, because the recorded start does not
		// deliver them.
		shadowOf(player.get()).receiveResult(asked.intent, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
		assertEquals(2, shadowOf(exit).getResultCode());
		assertFalse(player.get().isFinishing());

		asked = back();
		exit = Robolectric.buildActivity(Exit.class, asked.intent).setup().get();
		// The exit button is found by its label text anywhere in the dialog's view tree.
		button(exit.findViewById(android.R.id.content), exit.getString(R.string.exit)).performClick();
		shadowOf(player.get()).receiveResult(asked.intent, shadowOf(exit).getResultCode(), shadowOf(exit).getResultIntent());
		// Choosing exit returns code 0 in the result intent, empties ErrorDate and finishes the
		// player.
		assertEquals(0, shadowOf(exit).getResultIntent().getIntExtra("code", -1));
		assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("Error_info", 0).getString("ErrorDate", null));
		assertTrue(player.get().isFinishing());
	}

	@Test
	public void parkingMessageShowsItsQrCodeAndLinesThenClosesAfterItsTimeout()
	{
		// The body uses timeout 3. After 2 s the label shows one second left, and at 3 s the page
		// finishes.
		ParkActivity park = park("{\"disno\":\"2\",\"qrcode\":\"http://127.0.0.1/pay?car=A1\",\"line1\":\"A12345\","
				+ "\"line2\":\"2h 10m\",\"line3\":\"Fee 12.00\",\"audio\":\"A12345\",\"timeout\":3}");
		assertEquals("A12345", text(park, R.id.text_line1));
		assertEquals("2h 10m", text(park, R.id.text_line2));
		assertEquals("Fee 12.00", text(park, R.id.text_line3));
		// The QR code bitmap is 850 pixels wide.
		assertEquals(850, bitmap(park.findViewById(R.id.image_qrcode)).getWidth());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("显示:1秒", text(park, R.id.tv_timeout));
		assertFalse(park.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(park.isFinishing());

		// No QR text: the lines are there without a code
		park = park("{\"disno\":\"2\",\"qrcode\":\"\",\"line1\":\"B7\",\"line2\":\"\",\"line3\":\"\",\"audio\":\"\",\"timeout\":\"5\"}");
		assertEquals("B7", text(park, R.id.text_line1));
		assertNull(bitmap(park.findViewById(R.id.image_qrcode)));
	}

	@Test
	public void gameLockScreenShowsTheRemoteCodeAndUnlocksWithItsAnimation()
	{
		CommonData.SN = "SN0001";
		// The static flags the lock screen reads are set before it opens. The values carry over
		// into the second lock screen below.
		CommonData.online = false;
		CommonData.remote_qrcode = 1;
		CommonData.remote_qrcode_url = "http://127.0.0.1/unlock";
		ActivityController<AllWinQrCodeActivity> screen = lock();
		AllWinQrCodeActivity lock = screen.get();
		assertNotNull(bitmap(lock.findViewById(R.id.image_qrcode)));
		assertEquals("SN0001", text(lock, R.id.tv_sn));
		assertEquals(lock.getString(R.string.status_disconnected), text(lock, R.id.tv_online));
		CommonData.online = true;
		// The link state is read again while the screen is up, so within a second of online
		// turning true the label changes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(lock.getString(R.string.status_connected), text(lock, R.id.tv_online));
		assertFalse(text(lock, R.id.tv_time).isEmpty());
		assertFalse(text(lock, R.id.tv_nongli).isEmpty());
		// The back key does not leave it
		assertTrue(lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

		// Code 1000 hides the QR code at once, and the screen finishes about two seconds later.
		CommonData.handler.sendEmptyMessage(1000);
		idle();
		assertEquals(View.GONE, lock.findViewById(R.id.image_qrcode).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(lock.isFinishing());
		// The first lock screen is driven through its whole lifecycle before the second one opens.
		screen.pause().stop().destroy();

		// Remote code off: the clock, serial and link state without a code
		CommonData.remote_qrcode = 0;
		lock = lock().get();
		assertNull(bitmap(lock.findViewById(R.id.image_qrcode)));
		assertEquals("SN0001", text(lock, R.id.tv_sn));
	}

	// Native graphics: a picture that is not on disk decodes to nothing
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void touchedPictureOpensTheViewerThatShowsTheOthersWhenOneIsGone() throws Exception
	{
		new File(CommonData.playDir).mkdirs();
		picture("a.jpg");
		picture("b.jpg");
		// With this flag set, a click on the picture opens ShowBigPictureActivity and passes all
		// of the unit's pictures.
		CommonData.isTouchImg_fullscreen = true;
		play(item("img_edit", "img1", "a.jpg", "b.jpg"));
		View image = find(unit(), ImageView.class);
		image.performClick();
		Intent opened = shadowOf(player.get()).getNextStartedActivity();
		assertEquals(ShowBigPictureActivity.class.getName(), opened.getComponent().getClassName());
		// The viewer receives the full paths of both pictures, in playlist order.
		assertEquals(Arrays.asList(CommonData.playDir + "/a.jpg", CommonData.playDir + "/b.jpg"), opened.getSerializableExtra("imglist"));

		// a.jpg is deleted after the click but before the viewer is built, so one page has nothing
		// to decode.
		new File(CommonData.playDir, "a.jpg").delete();
		ShowBigPictureActivity viewer = Robolectric.buildActivity(ShowBigPictureActivity.class, opened).setup().get();
		ViewPager pages = (ViewPager) viewer.findViewById(R.id.viewPager_show_bigPic);
		assertEquals(2, pages.getAdapter().getCount());
		// The starting page is the position of the clicked path in imglist.
		assertEquals(((List<?>) opened.getSerializableExtra("imglist")).indexOf(opened.getStringExtra("click")), pages.getCurrentItem());
		int shown = 0;
		for (int i = 0; i < pages.getChildCount(); i++)
			shown += bitmap(pages.getChildAt(i).findViewById(R.id.scale_pic_item)) != null ? 1 : 0;
		// Both pages are created as children, but only b.jpg yields a bitmap.
		assertEquals(2, pages.getChildCount());
		assertEquals(1, shown);
		viewer.findViewById(R.id.close).performClick();
		assertTrue(viewer.isFinishing());
	}

	@Test
	public void touchOnAnItemShowsItFullScreenUntilItsRestoreTime()
	{
		JSONObject text = item("text1_edit", "t1");
		text.put("divtext", "Welcome");
		text.put("divContent", "Welcome");
		text.put("txtmovetype", "0");
		// One touch entry that targets this item, with fullscreen_restoretime set to 5.
		text.put("touchlist", JSON.parseArray("[{\"tTargetId\":\"t1\",\"fullscreen_restoretime\":5}]"));
		play(text);
		Message touch = Message.obtain(CommonData.handler, 85);
		// The touchlist is wrapped in an object under a single-quoted key and sent as a string
		// with code 85.
		touch.getData().putString("touchlist", "{'touchlist':" + text.getJSONArray("touchlist").toJSONString() + "}");
		touch.sendToTarget();
		idle();
		Intent opened = shadowOf(player.get()).getNextStartedActivity();
		assertEquals(1, opened.getIntExtra("type", -1));
		FullScreenActivity full = Robolectric.buildActivity(FullScreenActivity.class, opened).setup().get();
		assertNotNull(full.findViewById(R.id.txt_wv));
		// After 4 s the full-screen copy is still open. At 5 s, the restore time, it finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(full.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(full.isFinishing());
	}

	@Test
	public void debugMenuKeysAreInjectedOffTheMainThread() throws Exception
	{
		// DebugDialog is hosted by a plain FragmentActivity instead of the player.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		DebugDialog debug = new DebugDialog();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, debug).commitNow();
		View menu = debug.getView().findViewById(R.id.menuBtn);
		menu.performClick();
		// The menu button reveals btnGroup before the back button is used.
		assertEquals(View.VISIBLE, debug.getView().findViewById(R.id.btnGroup).getVisibility());
		debug.getView().findViewById(R.id.back).performClick();
		idle();
		// The injection ran on the key thread, which is still alive to take the next one
		final CountDownLatch next = new CountDownLatch(1);
		// A runnable posted afterwards must still run within five seconds, which shows the key
		// thread kept running after the injection.
		CommonData.shandler.post(next::countDown);
		assertTrue(next.await(5, TimeUnit.SECONDS));
		assertFalse(CommonData.shandler.getLooper() == Looper.getMainLooper());
	}

	/* ---------------- the program's paths ---------------- */

	private ShadowActivity.IntentForResult back()
	{
		// A single key-down is enough for the player to start Exit for a result. The returned
		// record lets callers build Exit and send its result back.
		player.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		ShadowActivity.IntentForResult asked = shadowOf(player.get()).getNextStartedActivityForResult();
		assertEquals(Exit.class.getName(), asked.intent.getComponent().getClassName());
		return asked;
	}

	/** A parking message as the server sends it, through the agent's message handling. */
	private ParkActivity park(String body)
	{
		// The body is inserted into the message text as is, so it must be valid JSON on its own.
		Message message = Message.obtain(CommonData.handler, 120);
		message.getData().putString("msgbody", "{\"taskid\":\"k1\",\"msgtype\":\"parking\",\"msgbody\":" + body + "}");
		message.sendToTarget();
		idle();
		Intent opened = shadowOf(player.get()).getNextStartedActivity();
		return Robolectric.buildActivity(ParkActivity.class, opened).setup().get();
	}

	/** The screen-off code of a game machine. */
	private ActivityController<AllWinQrCodeActivity> lock()
	{
		// Returns the controller rather than the activity, so the caller can finish the lifecycle.
		CommonData.handler.sendEmptyMessage(1001);
		idle();
		Intent opened = shadowOf(player.get()).getNextStartedActivity();
		return Robolectric.buildActivity(AllWinQrCodeActivity.class, opened).setup();
	}

	/** A plan of one full-screen item, pushed as NTClientWorks hands it over (code 4). */
	private void play(JSONObject item)
	{
		// A plan of one item, with scenetime 0 and without createTime.
		JSONObject program = JSON.parseObject("{\"width\":1920,\"height\":1080,\"backcolor\":\"#000000\",\"scenetime\":0}");
		program.put("datalist", new JSONArray(Arrays.<Object>asList(item)));
		JSONObject plan = JSON.parseObject("{\"pubstatus_id\":\"s\",\"itemId\":\"i\",\"playplan_pub_id\":\"p1\"}");
		plan.put("item", program.toJSONString());
		JSONObject msg = new JSONObject();
		msg.put("taskid", "t1");
		msg.put("msgtype", "playplan");
		msg.put("msgbody", plan.toJSONString());
		Message message = Message.obtain(CommonData.handler, 4);
		message.getData().putString("msg", msg.toJSONString());
		message.sendToTarget();
		idle();
	}

	private static JSONObject item(String from, String id, String... files)
	{
		// Every item fills the whole 1920x1080 program. Font size and colours give the text units
		// the fields they read.
		JSONObject item = JSON.parseObject("{\"x\":0,\"y\":0,\"width\":1920,\"height\":1080,\"style\":\"\",\"txtcolor\":\"#FFFFFF\","
				+ "\"bgcolor\":\"#000000\",\"transparent\":\"0\",\"fontsize\":30}");
		item.put("from", from);
		item.put("id", id);
		JSONArray list = new JSONArray();
		for (String file : files)
			list.add(JSON.parseObject("{\"source\":\"files/" + file + "\",\"type\":\"img\",\"long\":10}"));
		if (files.length > 0)
			item.put("curimglist", list);
		return item;
	}

	private View unit()
	{
		// The first child of the program container is the unit from the one-item plan pushed by
		// play.
		ViewGroup screen = (ViewGroup) ((ViewGroup) player.get().findViewById(android.R.id.content)).getChildAt(0);
		return ((ViewGroup) screen.getChildAt(0)).getChildAt(0);
	}

	private static void picture(String name) throws Exception
	{
		// The stream is closed by try-with-resources. A write failure reaches the test as a thrown
		// exception.
		try (FileOutputStream out = new FileOutputStream(new File(CommonData.playDir, name)))
		{
			Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static Bitmap bitmap(View image)
	{
		// Returns null when the view has no drawable. A drawable that is not a BitmapDrawable
		// throws ClassCastException.
		BitmapDrawable drawable = (BitmapDrawable) ((ImageView) image).getDrawable();
		return drawable == null ? null : drawable.getBitmap();
	}

	private static String text(android.app.Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static View button(View v, String label)
	{
		// Depth-first search: returns the first TextView, in child order, whose text equals the
		// label, or null when none does.
		if (v instanceof TextView && label.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			View found = button(((ViewGroup) v).getChildAt(i), label);
			if (found != null)
				return found;
		}
		return null;
	}
}
