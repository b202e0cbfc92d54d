/*
 * Runs the player activity and pushes plans as handler code 4 messages, the way NTClientWorks
 * hands them over. The test reads each unit's placement from the layout params of the program
 * container's children. Helpers build the plan, program and item JSON, post a message and drain
 * the main looper, and count rows in the Playexec and AdcPlayPlanPublish tables through
 * CommonData.zcpdb. Scene changes and time windows are tested by moving the main looper's clock
 * forward.
 */
package com.zalvebex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalvebex.util.CommonData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The player with the agent it starts; plans come the way NTClientWorks hands them (code 4 with
 * the message). The screen is 960x540 and programs 1920x1080, so every place is halved: x/y
 * rounded down, width/height up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class MainActivityTest extends PlayerScreens
{
	@Before
	public void start() throws Exception
	{
		new File(CommonData.playDir).mkdirs();
		// a.jpg exists for every test. Other pictures are written only where a test needs them.
		writePicture("a.jpg");
	}

	@Test
	public void pushedPlanIsShownAndTheNextReplacesIt()
	{
		JSONObject text = item("text_edit", 300, 601, 101, 99);
		text.put("divtext", "hello");
		push("t1", plan("p1", program(0, item("img_edit", 100, 200, 801, 401, "a.jpg"), text,
				item("date_edit", 1001, 3, 400, 100), item("no_such_edit", 0, 0, 10, 10))));
		// Each value is halved. The image at 100,200 801x401 becomes 50,100 401x201. The text at
		// 300,601 101x99 becomes 150,300 51x50. The date at 1001,3 400x100 becomes 500,1 200x50.
		// The unknown no_such_edit item adds no unit, so three places remain.
		assertEquals(Arrays.asList("500,1 200x50", "50,100 401x201", "150,300 51x50"), places());
		assertNotNull(program().findViewById(R.id.TvDateTime));
		assertNotNull(program().findViewById(R.id.txt_wv));
		assertEquals(View.GONE, standby().getVisibility());

		push("t2", plan("p2", program(0, item("date_edit", 0, 0, 1920, 1080))));
		assertEquals(Arrays.asList("0,0 960x540"), places());
		// After the replacement, p1 keeps downfinish 2 and one play record, and p2 has downfinish
		// 3.
		assertEquals(1, count("select * from Playexec where playplan_pub_id = 'p1'"));
		assertEquals(1, count("select * from AdcPlayPlanPublish where playplan_pub_id = 'p2' and downfinish = 3"));
		assertEquals(1, count("select * from AdcPlayPlanPublish where playplan_pub_id = 'p1' and downfinish = 2"));

		// After a restart the last complete plan is on screen again
		stopPlayer();
		startPlayer();
		assertEquals(Arrays.asList("0,0 960x540"), places());
	}

	@Test
	public void thePlanShowsOnlyInsideItsWindowCheckedEveryMinute()
	{
		JSONObject timed = plan("p1", program(0, item("date_edit", 0, 0, 400, 100)));
		timed.put("beginTime", "00:00:00");
		timed.put("endTime", "23:59:59");
		push("t1", timed);
		assertEquals(Arrays.asList("0,0 200x50"), places());

		// The window closes: the standby picture shows at the next minute, and the plan comes back
		// when its dates hold again
		CommonData.zcpdb.getWritableDatabase().execSQL("update AdcPlayPlanPublish set endTime = '00:00:00', eDate = '2000-01-01'");
		// A full minute of looper time lets the periodic check see the past end date.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals(View.VISIBLE, standby().getVisibility());
		CommonData.zcpdb.getWritableDatabase().execSQL("update AdcPlayPlanPublish set endTime = '', eDate = ''");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		assertEquals(Arrays.asList("0,0 200x50"), places());
	}

	@Test
	public void scenesSwitchByScenetimeAndEachPlayIsRecorded()
	{
		JSONArray scenes = new JSONArray();
		scenes.add(program(5, item("date_edit", 0, 0, 200, 100)));
		scenes.add(program(5, item("date_edit", 0, 0, 400, 100), item("date_edit", 0, 200, 400, 100)));
		push("t1", plan("p1", scenes));
		// Scene one's 200x100 date is halved to 100x50. Both scenes have scenetime 5.
		assertEquals(Arrays.asList("0,0 100x50"), places());

		// At 4 s the first scene is still on. At 5 s the two-unit second scene replaces it. After
		// another 5 s the first scene is back, which makes the second play record for p1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, places().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(Arrays.asList("0,0 200x50", "0,100 200x50"), places());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, places().size());
		assertEquals(2, count("select * from Playexec where playplan_pub_id = 'p1'"));

		// A unit asks for the scene to end early (what its media has left to play)
		post(135, "ms", "1000");
		// The first scene was just shown. With ms set to 1000, the two-unit scene is on one second
		// later, instead of after five.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, places().size());
	}

	@Test
	public void missingFilesAreDownloadedFirstAndAFileThatStaysMissingSkipsItsUnit()
	{
		JSONObject plan = plan("p1", program(0, item("img_edit", 0, 0, 100, 100, "b.jpg"),
				item("img_edit", 100, 0, 100, 100, "c.jpg"), item("date_edit", 0, 200, 100, 100)));
		plan.put("item_url_prefix", "http://127.0.0.1:1/");
		// The agent's download thread stops: this test plays its part (code 119 per file)
		CommonData.runThread = false;
		push("t1", plan);
		// b.jpg and c.jpg are missing, so two downloads are queued. Until the queue is done, only
		// the standby view shows.
		assertEquals(2, CommonData.templist.size());
		assertEquals("http://127.0.0.1:1/files/b.jpg", CommonData.templist.get(0).source);
		assertEquals(2, CommonData.downStatus);
		assertEquals(View.VISIBLE, standby().getVisibility());

		// Each code 119 finishes one queued download. The first shrinks templist to one entry, the
		// second lets the plan play. c.jpg was never written, so its unit is skipped. Only b.jpg
		// at 0,0 and the date at 0,200 remain, halved to 0,0 and 0,100.
		writePicture("b.jpg");
		post(119, "msgbody", "{\"typename\":\"Media\"}");
		assertEquals(1, CommonData.templist.size());
		post(119, "msgbody", "{\"typename\":\"Media\"}");
		assertEquals(Arrays.asList("0,0 50x50", "0,100 50x50"), places());
	}

	@Test
	public void agentRunsBehindThePlayer()
	{
		// The agent's start (151) ran behind the player's handler
		assertTrue(CommonData.runThread);
		assertNotNull(MainActivity.ntClientAction);

		// A server command reaches the agent's message handling (120)
		post(120, "msgbody", "{\"taskid\":\"c1\",\"msgtype\":\"ctrl_cnamechange\",\"msgbody\":\"hall\"}");
		assertEquals("hall", CommonData.dev_name);
	}

	private static JSONObject plan(String id, Object item)
	{
		// Fixed fields for every pushed plan. The program goes under item as a JSON string, not as
		// a nested object.
		JSONObject plan = JSON.parseObject("{\"pubstatus_id\":\"s\",\"itemId\":\"i\",\"createTime\":\"2024-01-01 00:00:00\"}");
		plan.put("playplan_pub_id", id);
		plan.put("item", JSON.toJSONString(item));
		return plan;
	}

	private void push(String taskid, JSONObject plan)
	{
		JSONObject msg = new JSONObject();
		msg.put("taskid", taskid);
		msg.put("msgtype", "playplan");
		msg.put("msgbody", plan.toJSONString());
		// The playplan message becomes the msg string of a code 4 message, the same shape the
		// server's message takes.
		post(4, "msg", msg.toJSONString());
	}

	private static void post(int what, String key, String value)
	{
		Message message = Message.obtain();
		message.what = what;
		message.getData().putString(key, value);
		CommonData.handler.sendMessage(message);
		// Draining the main looper means the handler has run, and the screen is updated, by the
		// time post returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static JSONObject program(int scenetime, JSONObject... items)
	{
		JSONObject program = JSON.parseObject("{\"width\":1920,\"height\":1080,\"backcolor\":\"#000000\"}");
		program.put("scenetime", scenetime);
		program.put("datalist", new JSONArray(Arrays.<Object>asList(items)));
		return program;
	}

	/** An item as the server sends it; the text and date fields are those of TxtItem/WorldDateTimeItem. */
	private static JSONObject item(String from, int x, int y, int width, int height, String... files)
	{
		JSONObject item = JSON.parseObject("{\"txtcolor\":\"#FFFFFF\",\"bgcolor\":\"#000000\",\"transparent\":\"0\","
				+ "\"datestyle\":\"1\",\"timezone\":\"8\",\"fontsize\":3,\"style\":\"\"}");
		// The id joins from, x and y, so two items of one kind at different places get different
		// ids, for example date_edit00 and date_edit0200.
		item.put("id", from + x + y);
		item.put("from", from);
		item.put("x", x);
		item.put("y", y);
		item.put("width", width);
		item.put("height", height);
		JSONArray list = new JSONArray();
		for (String file : files)
			list.add(JSON.parseObject("{\"source\":\"files/" + file + "\",\"type\":\"img\",\"long\":10,\"attrid\":\"" + file + "\"}"));
		// curimglist is set only when files are given. Each entry points at files/ followed by the
		// name, and uses the name as attrid.
		if (files.length > 0)
			item.put("curimglist", list);
		return item;
	}

	private static void writePicture(String name)
	{
		try (FileOutputStream out = new FileOutputStream(new File(CommonData.playDir, name)))
		{
			// A real 8x8 JPEG, written under CommonData.playDir where plans look for their files.
			Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/** "x,y wxh" of each unit on screen, top to bottom, left to right. */
	private List<String> places()
	{
		List<AbsoluteLayout.LayoutParams> lps = new ArrayList<AbsoluteLayout.LayoutParams>();
		for (int i = 0; i < program().getChildCount(); i++)
			lps.add((AbsoluteLayout.LayoutParams) program().getChildAt(i).getLayoutParams());
		// Sorted by y and then x, so the expected lists do not depend on the order in which units
		// were added.
		lps.sort((a, b) -> a.y != b.y ? a.y - b.y : a.x - b.x);
		List<String> places = new ArrayList<String>();
		for (AbsoluteLayout.LayoutParams lp : lps)
			places.add(lp.x + "," + lp.y + " " + lp.width + "x" + lp.height);
		return places;
	}

	private ViewGroup program()
	{
		// The tests treat the screen's first child as the program container and its second child
		// as the standby view.
		return (ViewGroup) screen().getChildAt(0);
	}

	private View standby()
	{
		return screen().getChildAt(1);
	}

	private ViewGroup screen()
	{
		return (ViewGroup) ((ViewGroup) player.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	private static int count(String sql)
	{
		Cursor cursor = CommonData.zcpdb.getRecordSet(sql);
		// A null cursor counts as zero rows.
		int n = cursor == null ? 0 : cursor.getCount();
		if (cursor != null)
			cursor.close();
		return n;
	}
}
