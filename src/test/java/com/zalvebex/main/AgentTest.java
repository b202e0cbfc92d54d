package com.zalvebex.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.db.VSDBHelper;
import com.db.ZCcloudDataHelper;
import com.renlalio.p2p.util.AdcCommonData;
import com.xboot.stdcall.posix;
import com.zalvebex.standin.SignageServer;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.ProgramUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The agent (runtype 1) started from Appstart against the stand-in server; each command
 * family typed on the stand-in runs through demoService's handler.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Started in setUp for each test; every address the agent is given is built from its host and
	 * HTTP port.
	 */
	private SignageServer server;
	/**
	 * Set only by start; it stays null in tests that never start the agent, which tearDown checks.
	 */
	private ServiceController<demoService> agent;
	/**
	 * The Robolectric application that every shadow lookup and broadcast in this class goes
	 * through.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception
	{
		// singletons and the link of an earlier test
		ReflectionHelpers.setStaticField(VSDBHelper.class, "mInstance", null);
		ReflectionHelpers.setStaticField(ZCcloudDataHelper.class, "mInstance", null);
		demoService.ntClientAction = null;
		CommonData.msglist.clear();
		CommonData.planlist.clear();
		CommonData.templist.clear();
		// The shared lists and the download state live in static fields that outlive a test.
		CommonData.downStatus = 0;
		// DEV1 matches the devicecode that start writes into the saved network setting.
		server = new SignageServer(tmp.getRoot(), Arrays.asList("DEV1"), Collections.<String>emptyList());
		server.start(0, 0, 0, 0);
	}

	@After
	public void tearDown() throws Exception
	{
		// Only tests that ran start have a service, a peer and a client to stop.
		if (agent != null)
		{
			// The peer is stopped and the link logged out before the service is destroyed.
			agent.get().adcPeer.stop();
			demoService.ntClientAction.do_logout();
			agent.destroy();
			// its download and message threads see runThread and end within a second
			waitFor("agent threads", () -> {
				// The wait is done once no live thread has a frame in a class nested inside
				// demoService.
				for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
					for (StackTraceElement frame : stack)
						if (frame.getClassName().startsWith(demoService.class.getName() + "$"))
							return false;
				return true;
			});
		}
		// Stopped last, once the agent no longer talks to it.
		server.stop();
	}

	/** Saves the network setting, starts Appstart with runtype 1 and the service it starts. */
	private demoService start(String port) throws Exception
	{
		// runtype is set before init, so init runs for the agent.
		CommonData.runtype = 1;
		CommonData.init();
		ProgramUtil.writeFileString(CommonData.Respath + "/" + CommonData.netConfig,
				"{\"ip\":\"" + SignageServer.HOST + "\",\"port\":\"" + port + "\",\"devicecode\":\"DEV1\",\"worktype\":0}");
		Robolectric.buildActivity(Appstart.class).setup();
		// One second of looper time lets Appstart start the service before the started-service
		// queue is read.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(demoService.class.getName(), started.getComponent().getClassName());
		// The home screen is put on top before the service is created; the watchdog test relies on
		// this.
		top("com.android.launcher3");
		// The service is built from the very intent Appstart sent, so that intent's extras reach
		// onCreate.
		agent = Robolectric.buildService(demoService.class, started).create();
		shadowOf(Looper.getMainLooper()).idle();
		return agent.get();
	}

	private demoService startLoggedIn() throws Exception
	{
		demoService svc = start(String.valueOf(server.httpPort()));
		await("login");
		return svc;
	}

	private void top(String pkg)
	{
		// Replaces the whole task list with a single task whose top activity is pkg's Main.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Runs the main looper (50 ms a step) until done. */
	private static void waitFor(String what, Callable<Boolean> done) throws Exception
	{
		// The deadline is 20 s of real time, while the looper's own clock moves 50 ms a round.
		long end = System.currentTimeMillis() + 20000;
		while (!done.call() && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		// The condition is checked once more, so one that turns true at the deadline still passes;
		// otherwise the test fails with the message what.
		assertTrue(what, done.call());
	}

	private SignageServer.Record await(final String kind, final String... nameValues) throws Exception
	{
		final SignageServer.Record[] r = new SignageServer.Record[1];
		// With timeout 0, server.await only looks and does not wait; waitFor supplies the polling
		// and the looper steps. The array carries the found record out of the lambda.
		waitFor("no " + kind + " " + Arrays.toString(nameValues), () -> (r[0] = server.await(kind, 0, nameValues)) != null);
		return r[0];
	}

	/** Types a command on the stand-in; quotes in the body may be written as '. */
	private void send(String msgtype, String taskid, String msgbody)
	{
		JSONObject m = new JSONObject();
		m.put("msgtype", msgtype);
		m.put("taskid", taskid);
		// Only the body has ' turned into "; msgtype and taskid go as given. For example,
		// {'a':'1'} is sent as {"a":"1"}.
		m.put("msgbody", msgbody.replace('\'', '"'));
		server.send(m.toJSONString());
	}

	/** The status of each link message the agent sent with this id. */
	private List<Integer> statuses(String id)
	{
		List<Integer> list = new ArrayList<Integer>();
		for (SignageServer.Record r : server.records("message"))
			if (id.equals(r.get("id")))
				list.add(JSON.parseObject(r.get("body")).getInteger("status"));
		return list;
	}

	/** The first column of the query's first row, or null. */
	private static String one(String sql)
	{
		// getRecordSet may give null, which is treated here as no row.
		Cursor row = CommonData.zcpdb.getRecordSet(sql);
		String value = row == null ? null : row.getString(0);
		if (row != null)
			row.close();
		return value;
	}

	private Intent broadcast(String action)
	{
		// Returns the first matching broadcast among all those sent during the test, or null.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (action.equals(i.getAction()))
				return i;
		return null;
	}

	/** The activities started since the last call. */
	private List<ComponentName> started()
	{
		List<ComponentName> list = new ArrayList<ComponentName>();
		// getNextStartedActivity takes each intent off the queue, so a second call sees only later
		// starts.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
			list.add(i.getComponent());
		return list;
	}

	private static PackageInfo pkg(String name)
	{
		// Both the package and its applicationInfo carry the name.
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		return info;
	}

	@Test
	public void apkDownloadEndsOnDiskWithItsStatusPosted() throws Exception
	{
		startLoggedIn();
		// 150000 bytes from a fixed seed, so the content is the same on every run.
		byte[] apk = new byte[150000];
		new Random(1).nextBytes(apk);
		Files.write(new File(tmp.getRoot(), "app.apk").toPath(), apk);
		String url = "http://" + SignageServer.HOST + ":" + server.httpPort() + "/app.apk";
		// not newer than the running version: done (4) at once, nothing downloaded
		send("ctrl_versionup", "U0", "{'id':'1','fileUrl':'" + url + "','mh':'','fileVersion':0,'appType':1}");
		// Waits for both messages before comparing, since the second comes after the first.
		waitFor("U0 status", () -> statuses("U0").size() == 2);
		assertEquals(Arrays.asList(2, 4), statuses("U0"));
		send("ctrl_versionup", "U1", "{'id':'1','fileUrl':'" + url + "','mh':'','fileVersion':999,'appType':1}");
		await("handle_dev_taskid_status.do", "taskid", "U1", "status", "4");
		// The download lands under playDir with the URL's file name, and its path is handed on in
		// the install broadcast.
		File saved = new File(CommonData.playDir, "app.apk");
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		assertEquals(saved.getPath(), broadcast("android.intent.action.saic_install").getStringExtra("pkg_path"));
	}

	@Test
	public void screenshotRequestPostsAPicture() throws Exception
	{
		startLoggedIn();
		// the companion service takes the screenshot and answers with its file
		CommonData.isInstallServices = 1;
		final File shot = new File(tmp.getRoot(), "shot.png");
		// This receiver plays the companion: it writes a 640×360 PNG and answers with its path,
		// echoing back the request's data extra.
		app.registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				try (FileOutputStream out = new FileOutputStream(shot))
				{
					Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
				context.sendBroadcast(new Intent("com.vsservice.TAKESCREENSHOT_RECEIVE").putExtra("is_success", true)
						.putExtra("path", shot.getPath()).putExtra("data", intent.getStringExtra("data")));
			}
		}, new IntentFilter("com.vsservice.TAKESCREENSHOT"), Context.RECEIVER_EXPORTED);
		send("monitorclient", "S1", "{'taskid':'S1','url':'http://" + SignageServer.HOST + ":" + server.httpPort() + "/adc/'}");
		// The posted picture's path is kept under the taskid key, S1 here.
		SignageServer.Record posted = await("monitor_client", "taskid", "S1");
		assertEquals("S1", JSON.parseObject(posted.get("clientstatus")).getString("taskid"));
		// A width of 640 shows that the companion's picture was posted, not the 64-wide
		// placeholder.
		assertEquals(640, BitmapFactory.decodeFile(posted.get("S1")).getWidth());
	}

	@Test
	public void screenshotRequestWithoutCompanionPostsThePlaceholder() throws Exception
	{
		startLoggedIn();
		send("monitorclient", "S2", "{'taskid':'S2','url':'http://" + SignageServer.HOST + ":" + server.httpPort() + "/adc/'}");
		SignageServer.Record posted = await("monitor_client", "taskid", "S2");
		// A width of 64 is the placeholder the agent posts when no companion picture is used.
		assertEquals(64, BitmapFactory.decodeFile(posted.get("S2")).getWidth());
	}

	@Test
	public void appListQueryPostsTheListAndUnknownCommandsAreOnlyLogged() throws Exception
	{
		// Installed before start, so the list the query posts holds exactly this one package.
		shadowOf(app.getPackageManager()).installPackage(pkg("com.example.shop"));
		startLoggedIn();
		// The unknown command goes first, so the list arriving shows the handler kept running past
		// it.
		send("ctrl_nosuch", "X1", "nosuch-body");
		send("ctrl_queryapklist", "Q1", "");
		String list = await("dev_applist_submit.do").get("apklist");
		assertEquals("com.example.shop", JSON.parseArray(list).getJSONObject(0).getString("packagename"));
		assertEquals(1, JSON.parseArray(list).size());
		// the unknown command: taken off the link (acknowledged) and logged, nothing else
		assertEquals(2, server.records("ack").size());
		assertTrue(statuses("X1").isEmpty());
		String log = "";
		// Every file in LogDir is read, since the test does not fix which one holds the entry.
		for (File f : new File(CommonData.LogDir).listFiles())
			log += new String(Files.readAllBytes(f.toPath()), "UTF-8");
		assertTrue(log.contains("nosuch-body"));
	}

	@Test
	public void rebootCommandIsAcknowledgedThenTheDeviceReboots() throws Exception
	{
		startLoggedIn();
		// The url names where the agent posts its acknowledgement, with the timeout copied into
		// clientstatus.
		send("ctrl_reboot", "R1", "{'taskid':'R1','timeout':'30','url':'http://" + SignageServer.HOST + ":" + server.httpPort() + "/adc/reboot_client'}");
		SignageServer.Record ack = await("reboot_client", "taskid", "R1");
		assertEquals("30", JSON.parseObject(ack.get("clientstatus")).getString("timeout"));
		// Checked after the acknowledgement; waitFor keeps the looper running until the broadcast
		// appears.
		waitFor("reboot broadcast", () -> broadcast("android.intent.action.saic_reboot") != null);
	}

	@Test
	public void hsinfoRequestPostsTheDeviceInfo() throws Exception
	{
		// the host's storage (Robolectric reports none)
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
		startLoggedIn();
		send("devhsinfo", "H1", "");
		SignageServer.Record info = await("dev_hsinfo.do");
		// HW is Build.MODEL as Robolectric reports it.
		assertEquals(Build.MODEL, JSON.parseObject(info.get("hsinfo")).getString("HW"));
		assertEquals("40%", JSON.parseObject(info.get("hsinfo")).getString("FreeSpace"));
	}

	@Test
	public void emptyServerPortInTheSavedSettingDoesNotStopTheStart() throws Exception
	{
		// This calls start, not startLoggedIn: with an empty port, no login record ever comes.
		start("");
		// Two seconds of looper time give the rest of the start its chance to run.
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		// the rest of the start ran (the camera check after the login) and no server was asked
		assertNotNull(broadcast("com.vsservice.CHECK_CAMERA"));
		assertTrue(server.records("linksrv_getServerInfo.do").isEmpty());
	}

	@Test
	public void nameChangeIsSavedAndSentWithANewLogin() throws Exception
	{
		startLoggedIn();
		// The new name leads to a second login whose affixBody carries it as cName.
		send("ctrl_cnamechange", "N1", "Lobby");
		waitFor("second login", () -> server.records("login").size() == 2);
		assertEquals("Lobby", JSON.parseObject(server.records("login").get(1).get("affixBody")).getString("cName"));
		assertEquals(Arrays.asList(2), statuses("N1"));
		// the setting the next start reads
		Cursor row = CommonData.zcpdb.getRecordSet("select param from DeviceInfo where name = 'network'");
		assertEquals("Lobby", JSON.parseObject(row.getString(0)).getString("devicename"));
		row.close();
	}

	@Test
	public void watchdogStartsTheWatchedAppOnlyWhenItIsNotOnTop() throws Exception
	{
		String watched = "cn.shcab.onekeypassenger";
		ComponentName main = new ComponentName(watched, watched + ".Main");
		shadowOf(app.getPackageManager()).installPackage(pkg(watched));
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		// An activity with a MAIN/LAUNCHER filter lets the package manager resolve a launch intent
		// for the watched package.
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
		startLoggedIn();
		// at the start the home screen is on top: the watched app is started
		assertTrue(started().contains(main));
		// This broadcast opens the watchdog; it is sent after started() has drained the start-time
		// launch.
		app.sendBroadcast(new Intent("com.action.watchdog.open"));
		// it checks each 60 ticks of its timer (a tick takes 1 to 2 s of the looper's clock here)
		top(watched);
		// 130 s is more than 60 ticks even at 2 s a tick (120 s), so at least one check falls in
		// each wait.
		shadowOf(Looper.getMainLooper()).idleFor(130, TimeUnit.SECONDS);
		// With the watched app on top, the check starts nothing.
		assertTrue(started().isEmpty());
		top("com.android.launcher3");
		shadowOf(Looper.getMainLooper()).idleFor(130, TimeUnit.SECONDS);
		assertTrue(started().contains(main));
	}

	@Test
	public void settingCommandsTakeEffectWithoutThePlayer() throws Exception
	{
		// A board with the MCU power timer
		ShadowBuild.setManufacturer("unknown");
		// Model and product name a board whose power timer is read back through /dev/McuCom below.
		ShadowBuild.setModel("SoftwinerEvb");
		ShadowBuild.setProduct("wing_mbox203");
		startLoggedIn();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// a body that can't be read is logged and the next command still runs
		send("ctrl_volume", "V0", "loud");
		// Sent right after the unreadable one; the wait below reads the music stream until it
		// shows 9.
		send("ctrl_volume", "V1", "60");
		waitFor("volume 9/15", () -> audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 9);
		// Kept to compare by reference: the wait ends once getSchedule returns a different array,
		// whatever its contents.
		int[] before = posix.getSchedule("/dev/McuCom");
		send("ctrl_lcd_onoff", "L1", "{'onoff':'0'}");
		send("ctrl_onoff", "O1", "17895697_1_07:30^17895697_0_21:00");
		waitFor("power timer", () -> posix.getSchedule("/dev/McuCom") != before);
		assertEquals(3, posix.getSchedule("/dev/McuCom")[4]);
		// The LCD setting is stored as a DeviceInfo row whose param holds the body as a string,
		// and is also held on ZCScreenCtrl.instance.
		assertEquals("{\"onoff\":\"0\"}", JSON.parseObject(one("select param from DeviceInfo where name = 'lcd_onoff_cfg'")).getString("param"));
		assertEquals("{\"onoff\":\"0\"}", ReflectionHelpers.getField(ZCScreenCtrl.instance, "lcd_onoff_cfg"));
		// unInit on the shared instance ends this test's use of the screen controller.
		ZCScreenCtrl.instance.unInit();
	}

	@Test
	public void pushedPlanHasItsFilesFetchedWithoutThePlayer() throws Exception
	{
		Files.write(new File(tmp.getRoot(), "b.jpg").toPath(), new byte[]{1, 2, 3});
		startLoggedIn();
		// the download thread takes files once its peer has logged in
		await("udp-login");
		// item is a JSON string inside the plan, holding one img_edit entry with b.jpg as its only
		// image.
		JSONObject plan = JSON.parseObject("{'playplan_pub_id':'p1','pubstatus_id':'s','itemId':'i',"
				+ "'item':'{\"datalist\":[{\"from\":\"img_edit\",\"curimglist\":[{\"source\":\"b.jpg\",\"type\":\"img\"}]}]}'}");
		// Files are fetched from this prefix plus each source name.
		plan.put("item_url_prefix", "http://" + SignageServer.HOST + ":" + server.httpPort() + "/");
		// An unreadable plan goes first; the second one still being fetched shows the first was
		// passed over.
		send("playplan", "T0", "not json");
		send("playplan", "T1", plan.toJSONString());
		assertEquals("200", await("file", "uri", "/b.jpg").get("status"));
		waitFor("plan complete", () -> one("select * from AdcPlayPlanPublish where playplan_pub_id = 'p1' and downfinish = 3") != null);
		// The fetched bytes in playDir are compared with the served ones.
		assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(CommonData.playDir, "b.jpg").toPath()));
	}

	@Test
	public void logUploadCommandPostsTheLogToTheServerTheDeviceIsSetTo() throws Exception
	{
		startLoggedIn();
		// cmdbody isn't JSON, and the log is still posted.
		send("ctrl_csc", "C1", "{'cmdtype':'uploadclientlog','cmdbody':'not json'}");
		// Any POST to UploadFile counts; its stored file must be non-empty.
		assertTrue(new File(await("UploadFile", "method", "POST").get("file")).length() > 0);
	}

	@Test
	public void serialNumberAndLogoAreSaved() throws Exception
	{
		startLoggedIn();
		send("dev_serialnumber", "SN1", "{'cn':'SN-0042'}");
		send("ctrl_playlogo", "G1", "{'logo':'a.png'}");
		// The test waits for the logo row; the serial number, sent first, is checked only
		// afterwards.
		waitFor("logo row", () -> one("select param from DeviceInfo where name = 'PlayLogo'") != null);
		assertEquals("{\"logo\":\"a.png\"}", one("select param from DeviceInfo where name = 'PlayLogo'"));
		assertEquals("SN-0042", one("select param from DeviceInfo where name = 'SN'"));
		// The serial number is also held in CommonData.SN, not only stored.
		assertEquals("SN-0042", CommonData.SN);
	}

	@Test
	public void downloadLimitEndsAtTheDayEndAndADueRebootTimerReboots() throws Exception
	{
		demoService svc = startLoggedIn();
		// pDate is used again below to find the DownSpeed row.
		send("devdlbw", "B1", "{'iSpeed':64,'pDate':'2000-01-01 00:00:00'}");
		// The limit reaches the peer through AdcCommonData.downSpeed.
		waitFor("limit handed to the peer", () -> AdcCommonData.downSpeed == 64);
		assertEquals("64", one("select iSpeed from DownSpeed where pDate = '2000-01-01 00:00:00'"));
		// the daily timer's next tick ends the day, and the reboot it sets is due at once
		ReflectionHelpers.setField(svc, "todaysec", 1L);
		ReflectionHelpers.setField(svc, "rebootsec", -1L);
		waitFor("reboot broadcast", () -> broadcast("android.intent.action.saic_reboot") != null);
		// Ending the day clears the limit in both the peer's copy and the agent's copy.
		assertEquals(0, AdcCommonData.downSpeed);
		assertEquals(0, CommonData.downSpeed);
	}
}
