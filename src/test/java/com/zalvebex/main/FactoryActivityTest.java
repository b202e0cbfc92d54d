package com.zalvebex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.vs.components.ProgressView;
import com.zalvebex.factory.factoryEmployeeActivity;
import com.zalvebex.standin.SignageServer;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.ProgramUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Factory workstation (runtype 2) against the stand-in server. The factory endpoints are fixed
 * to the host name factory.example on port 80; the JDK resolver reads src/test/resources/hosts
 * (jdk.net.hosts.file), which points that name at 127.0.0.1, where the stand-in's HTTP side
 * listens on port 80.
 */
@RunWith(RobolectricTestRunner.class)
public class FactoryActivityTest
{
	static	// for a run of this class alone; the whole suite needs it set when the JVM starts
	{
		if (System.getProperty("jdk.net.hosts.file") == null)
			System.setProperty("jdk.net.hosts.file", new File("src/test/resources/hosts").getAbsolutePath());
	}

	private static final String TASK = "{\"productTaskId\":\"PT1\",\"tv\":1,\"productId\":\"P1\",\"productName\":\"Pump\","
			+ "\"parentId\":\"U0\",\"deptId\":\"7\",\"process\":{\"processId\":\"PR1\",\"processDesc\":\"Fit base\","
			+ "\"process_idx\":2,\"process_timecost\":60,\"workstation_task_count\":10},"
			+ "\"timeSegs\":[{\"startTime\":\"2026-01-05 08:00:00\",\"endTime\":\"2026-01-09 17:00:00\"}]}";

	private SignageServer server;
	private FactoryActivity screen;

	@Before
	public void setUp() throws Exception
	{
		File files = Files.createTempDirectory("standin").toFile();
		server = new SignageServer(files, Arrays.asList("D1"), Arrays.asList("E7:Ann"));
		server.start(80, 0, 0, 0);
		CommonData.runtype = 2;
		CommonData.init();
		// the network setting as the first-run wizard's caller saves it
		String network = "{\"ip\":\"127.0.0.1\",\"port\":\"80\",\"devicecode\":\"D1\",\"worktype\":0}";
		new File(CommonData.Respath).mkdirs();
		ProgramUtil.writeFileString(CommonData.Respath + "/" + CommonData.netConfig, network);
		if (CommonData.zcpdb != null)	// the program's database outlives a test
		{
			CommonData.zcpdb.insert_deviceinfo("network", network);
			for (String table : new String[] {"AdcFactoryPublish", "AdcFactoryUserInfo", "AdcFactoryUserWork", "AdcFactoryWorkTime"})
				CommonData.zcpdb.ExceSQL("delete from " + table);
		}
	}

	@After
	public void tearDown()
	{
		CommonData.runThread = false;
		server.stop();
	}

	@Test
	public void taskClockInReportAndClockOutFromTheStart() throws Exception
	{
		Appstart start = Robolectric.buildActivity(Appstart.class).setup().get();
		idle(1000);
		screen = Robolectric.buildActivity(FactoryActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
		assertEquals(screen.getString(R.string.factory_title), text(R.id.tv_title));
		idle(31000);	// the link login starts 30 s after the screen opens
		waitFor(() -> !server.players().isEmpty());

		server.send("{\"taskid\":\"T1\",\"msgtype\":\"factory-task\",\"msgbody\":" + JSON.toJSONString(TASK) + "}");
		waitFor(() -> "Pump".equals(text(R.id.tv_productName)));
		assertEquals("2", text(R.id.tv_process_idx));
		assertEquals("Fit base", text(R.id.tv_processDesc));
		assertEquals("2026-01-05 08:00:00-2026-01-09 17:00:00", text(R.id.tv_timeSegs));

		clockIn("E7", "Ann");
		assertEquals("上班", text(R.id.tv_ustatus));
		assertNotNull(server.await("factory_employee_check.do", 5000, "usercode", "E7", "status", "1", "productTaskId", "PT1"));
		waitFor(() -> count("select * from AdcFactoryUserInfo where userCode='E7' and userName='Ann'") == 1);

		screen.findViewById(R.id.tv_completedDetail).performClick();
		assertEquals("1", text(R.id.tv_completed));
		screen.findViewById(R.id.view_report).performClick();
		assertNotNull(server.await("factory_workstation_progress.do", 5000, "usercode", "E7", "output_count", "1", "task_count", "10"));

		screen.findViewById(R.id.view_record).performClick();
		assertEquals("下班", text(R.id.tv_ustatus));
		assertNotNull(server.await("factory_employee_check.do", 5000, "usercode", "E7", "status", "2"));

		screen.findViewById(R.id.view_set).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	/**
	 * The standard count is the worked time over the process time cost; the offset is the pieces
	 * done less that count; a report tells the server the worker's time per piece and whether it
	 * is slower (-1) or faster (1) than the standard. An empty code and a code the server doesn't
	 * know register no one.
	 */
	@Test
	public void progressFiguresAndRefusedEntries() throws Exception
	{
		screen = Robolectric.buildActivity(FactoryActivity.class).setup().get();
		idle(1000);
		Message task = CommonData.handler.obtainMessage(167);
		Bundle body = new Bundle();
		body.putString("msgbody", TASK.replace("\"process_timecost\":60", "\"process_timecost\":1"));
		task.setData(body);
		task.sendToTarget();
		idle(0);

		clockIn("", "Ann");
		assertEquals(screen.getString(R.string.paramEmpty), ShadowToast.getTextOfLatestToast());
		assertEquals("", text(R.id.tv_ucode));

		clockIn("E7", "Ann");
		Thread.sleep(2100);
		idle(1000);	// the refresh every process time cost
		assertEquals("2", text(R.id.tv_standard));
		assertEquals("-2", text(R.id.tv_offset));
		assertEquals("比计划落后2件", text(R.id.tv_offsetDetail));
		screen.findViewById(R.id.tv_completedDetail).performClick();
		assertEquals("1", text(R.id.tv_completed));
		assertEquals(1, ((ProgressView) screen.findViewById(R.id.view_progress)).getCurrent());
		screen.findViewById(R.id.view_report).performClick();
		assertNotNull(server.await("factory_workstation_progress.do", 5000, "output_count", "1", "piecetime_day", "2", "user_state", "-1"));
		screen.findViewById(R.id.tv_completedDetail).performClick();
		screen.findViewById(R.id.tv_completedDetail).performClick();
		assertEquals("3", text(R.id.tv_completed));
		assertEquals("1", text(R.id.tv_offset));
		assertEquals("比计划领先1件", text(R.id.tv_offsetDetail));

		screen.findViewById(R.id.view_record).performClick();	// clock-out, stored with its own time
		waitFor(() -> count("select * from AdcFactoryWorkTime where userCode='E7' and workStatus=2"
				+ " and workTime > (select workTime from AdcFactoryWorkTime where workStatus=1)") == 1);

		clockIn("X9", "Bob");
		assertNotNull(server.await("factory_employee_check.do", 5000, "usercode", "X9"));
		Thread.sleep(200);
		idle(0);
		assertEquals(0, count("select * from AdcFactoryWorkTime where userCode='X9'"));
	}

	/** A task without a time cost has no standard count; pieces are counted all the same. */
	@Test
	public void taskWithoutTimeCost() throws Exception
	{
		screen = Robolectric.buildActivity(FactoryActivity.class).setup().get();
		idle(1000);
		task(TASK.replace("\"process_timecost\":60", "\"process_timecost\":0"));
		clockIn("E7", "Ann");
		screen.findViewById(R.id.tv_completedDetail).performClick();
		assertEquals("1", text(R.id.tv_completed));
		assertEquals("0", text(R.id.tv_standard));
	}

	/** The workstation's figures count the pieces of its own task, not those of an earlier one. */
	@Test
	public void aNewTaskStartsFromNoPieces() throws Exception
	{
		screen = Robolectric.buildActivity(FactoryActivity.class).setup().get();
		idle(1000);
		task(TASK);
		clockIn("E7", "Ann");
		screen.findViewById(R.id.tv_completedDetail).performClick();
		assertEquals("1", text(R.id.tv_offset));
		screen.findViewById(R.id.view_record).performClick();	// clock-out

		task(TASK.replace("PT1", "PT2"));
		clockIn("E7", "Ann");
		assertEquals("0", text(R.id.tv_offset));
	}

	private void task(String json)
	{
		Message task = CommonData.handler.obtainMessage(167);
		task.getData().putString("msgbody", json);
		task.sendToTarget();
		idle(0);
	}

	private void clockIn(String code, String name)
	{
		screen.findViewById(R.id.view_record).performClick();
		Intent asked = shadowOf(screen).getNextStartedActivity();
		factoryEmployeeActivity form = Robolectric.buildActivity(factoryEmployeeActivity.class, asked).setup().get();
		((EditText) form.findViewById(R.id.edt_name)).setText(name);
		((EditText) form.findViewById(R.id.edt_devicecode)).setText(code);
		form.findViewById(R.id.btn_finish).performClick();
		shadowOf(screen).receiveResult(asked, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		idle(0);
	}

	private String text(int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int count(String sql)
	{
		Cursor c = CommonData.zcpdb.getRecordSet(sql);
		int n = c == null ? 0 : c.getCount();
		if (c != null)
			c.close();
		return n;
	}

	private static void idle(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	/** Runs the main looper until the condition holds, for at most 10 s of real time. */
	private static void waitFor(Callable<Boolean> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle(20);
		}
	}
}
