/*
 * Exercises the app's APK upgrade paths against a local SignageServer that serves files from a
 * temp directory. Each test writes a version file with serve() that points at an APK of 70000
 * seeded random bytes. It then drives Appstart's download, the UpdateVersion or
 * UpdateDevAppVersion tasks, or the version helpers directly. until() is the shared wait: it runs
 * the main looper while real download threads work, so dialogs and progress messages are handled
 * as they post. setUp pins the installed version to 1.0.5, the version each comparison is measured
 * against.
 */
package com.zalvebex.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltelin.appstatusbar.VSToast;
import com.zalvebex.app.sysApp;
import com.zalvebex.standin.SignageServer;
import com.zalvebex.tl.upgrade.UpdateDevAppVersion;
import com.zalvebex.tl.upgrade.UpdateVersion;
import com.zalvebex.tl.upgrade.VSApkVersionMgr;
import com.zalvebex.util.CommonData;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** APK upgrade against the stand-in server's DownloadFile. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest
{
	private SignageServer server;
	private File dir;
	private Appstart activity;
	/**
	 * Filled in setUp from Random(1), so every test serves the same bytes and a download can be
	 * checked byte for byte.
	 */
	private final byte[] apk = new byte[70000];

	@Before
	public void setUp() throws Exception
	{
		dir = Files.createTempDirectory("upgrade").toFile();
		server = new SignageServer(dir, Collections.<String>emptyList(), Collections.<String>emptyList());
		server.start(0, 0, 0, 0);
		// Pointing the program's server address and port at the local server makes the update URLs
		// it builds reach that server.
		CommonData.serverAddr = SignageServer.HOST;
		CommonData.serverPort = String.valueOf(server.httpPort());
		activity = Robolectric.buildActivity(Appstart.class).setup().get();
		// One second of looper time lets Appstart post its redirect; the loop then drains it, so
		// later checks see only the activities the test starts.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		while (shadowOf(activity).getNextStartedActivity() != null);	// its redirect
		CommonData.vsToast = new VSToast(activity);	// nothing in the program assigns it
		// the manifest names no version; a build sets one
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "1.0.5";
		new Random(1).nextBytes(apk);
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	private String url(String file)
	{
		// For example url("a.apk") gives the release update address followed by
		// DownloadFile?filename=a.apk.
		return CommonData.getUpdateServerAddr_Release() + "DownloadFile?filename=" + file;
	}

	private void serve(String file, String verName, String force, String apkName) throws Exception
	{
		// The version file is a one-element JSON array; force is the ForceUpdate flag as a string,
		// "1" or "0" here.
		String json = "[{\"verCode\":\"6\",\"verName\":\"" + verName + "\",\"url\":\"" + url(apkName)
				+ "\",\"ForceUpdate\":\"" + force + "\"}]";
		// A null verName writes <html> instead, a body that isn't the JSON the client reads, to
		// simulate a server answering with the wrong content.
		Files.write(new File(dir, file).toPath(), (verName == null ? "<html>" : json).getBytes("UTF-8"));
	}

	private static void until(BooleanSupplier c) throws Exception
	{
		// Gives up after 10 s of wall time; each check runs the pending main-looper work and then
		// sleeps 5 ms so worker threads make progress.
		long end = System.currentTimeMillis() + 10000;
		while (!c.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/**
	 * Depth-first search for the first TextView whose text contains the given text; null if there
	 * is none.
	 */
	private static View find(View v, String text)
	{
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			View r = find(((ViewGroup) v).getChildAt(i), text);
			if (r != null)
				return r;
		}
		return null;
	}

	private static View find(Dialog d, String text)
	{
		return find(d.getWindow().getDecorView(), text);
	}

	private void assertDownloaded(String path) throws Exception
	{
		File f = new File(path);
		until(() -> f.length() == apk.length);	// the code installs on the last progress message
		assertArrayEquals(apk, Files.readAllBytes(f.toPath()));
	}

	@Test
	public void appstartForcedUpdateDownloadsAndInstalls() throws Exception
	{
		serve(CommonData.getapk_vertxt(), "1.0.6", "1", "vsplayer-1.0.6.apk");
		Files.write(new File(dir, "vsplayer-1.0.6.apk").toPath(), apk);
		// With ForceUpdate 1 and 1.0.6 above 1.0.5, do_downloadAPK downloads without asking and
		// then starts an install intent for the file.
		activity.do_downloadAPK();
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertDownloaded(install.getData().getPath());
		assertEquals(1, ShadowDialog.getShownDialogs().size());	// the progress only: nothing asked
	}

	@Test
	public void forcedUpdateReadsVersionPartsAsNumbers() throws Exception
	{
		// Compared as text, 1.0.10 would sort below 1.0.5; compared as numbers, 10 > 5, so the
		// forced download must still happen.
		serve(CommonData.getapk_vertxt(), "1.0.10", "1", "vsplayer-1.0.10.apk");
		Files.write(new File(dir, "vsplayer-1.0.10.apk").toPath(), apk);
		activity.do_downloadAPK();
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertDownloaded(shadowOf(activity).getNextStartedActivity().getData().getPath());
	}

	@Test
	public void newerVersionAsksSameOrOlderAsksNothingAndFailuresReport() throws Exception
	{
		// newer: the question names it; accepting asks the server for the APK, which it lacks
		serve(CommonData.getapk_vertxt(), "1.0.6", "0", "vsplayer-1.0.6.apk");
		// sysApp.getVersionName() reads the 1.0.5 set in setUp.
		UpdateVersion task = new UpdateVersion(activity, sysApp.getVersionName(), false);
		task.execute(url(CommonData.getapk_vertxt()), null, null);
		until(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertNotNull(find(ask, "1.0.6"));
		find(ask, "立即更新").performClick();
		// The APK request must reach the server and be answered 404 within 10 s.
		assertNotNull(server.await("file", 10000, "filename", "vsplayer-1.0.6.apk", "status", "404"));
		ShadowLooper.idleMainLooper();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing() && find(progress, "0%") != null);	// a missing APK: no report, no install
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Equal, older and unreadable versions: each round must show no dialog beyond the question
		// and progress already counted, and must show a toast instead; null stands for the <html>
		// answer.
		for (String v : new String[] { "1.0.5", "1.0.4", null })
		{
			serve(CommonData.getapk_vertxt(), v, "0", "vsplayer.apk");
			UpdateVersion t = new UpdateVersion(activity, sysApp.getVersionName(), false);
			t.execute(url(CommonData.getapk_vertxt()), null, null);
			until(() -> t.getStatus() == AsyncTask.Status.FINISHED);
			ShadowLooper.idleMainLooper();
			assertEquals(2, ShadowDialog.getShownDialogs().size());
			assertEquals(v == null ? "未成功连接到版本管理服务器！" : "当前版本1.0.5已经是最新版本！", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void forceUpdateRule() throws Exception
	{
		serve(CommonData.getapk_vertxt(), "1.0.6", "1", "vsplayer.apk");
		boolean[] force = new boolean[1];
		String last = VSApkVersionMgr.getServerVerCode(url(CommonData.getapk_vertxt()), force);
		assertEquals("1.0.6", last);
		// checkForceUpdate needs both the flag and a version above the installed 1.0.5: 1.0.6
		// forced gives true, 1.0.6 unforced false, 1.0.5 forced false, 1.0.10 forced true.
		sysApp.setApkLastVersion(last, force[0]);
		assertTrue(sysApp.checkForceUpdate());
		sysApp.setApkLastVersion("1.0.6", false);
		assertFalse(sysApp.checkForceUpdate());
		sysApp.setApkLastVersion("1.0.5", true);
		assertFalse(sysApp.checkForceUpdate());
		sysApp.setApkLastVersion("1.0.10", true);
		assertTrue(sysApp.checkForceUpdate());
		serve(CommonData.getapk_vertxt(), null, "1", "vsplayer.apk");
		// An <html> answer yields an empty version string.
		assertEquals("", VSApkVersionMgr.getServerVerCode(url(CommonData.getapk_vertxt()), force));
		// versions as the program's own manifest writes them: a date and a build
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionName = "20230307-913";
		// 20230307-914 differs from the installed 20230307-913 only in the build, one higher, so a
		// forced update applies.
		sysApp.setApkLastVersion("20230307-914", true);
		assertTrue(sysApp.checkForceUpdate());
	}

	@Test
	public void deviceAppDownloadsAndHandsOnTheFile() throws Exception
	{
		// The device app has its own version file; its versions carry a date and a build, here
		// 20240315_01 against the current 20240101_01.
		serve("devapp_ver.txt", "vsplayer_v2.0_20240315_01", "0", "devapp.apk");
		Files.write(new File(dir, "devapp.apk").toPath(), apk);
		final String[] done = new String[2];
		UpdateDevAppVersion task = new UpdateDevAppVersion(activity, "vsplayer_v2.0_20240101_01",
				(dialog, type, filepath, appfilename) -> { done[0] = type + " " + filepath; done[1] = appfilename; });
		task.execute(url("devapp_ver.txt"));
		until(() -> task.getStatus() == AsyncTask.Status.FINISHED);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertNotNull(find(ask, "vsplayer_v2.0_20240315_01"));
		find(ask, "立即下载").performClick();
		until(() -> done[0] != null);
		// The callback gets type 1 and a download path whose file name drops the v2.0 part of the
		// version.
		assertEquals("1 " + CommonData.FILE_DOWNLOAD_PATH + "vsplayer_20240315_01.apk", done[0]);
		assertEquals("vsplayer_v2.0_20240315_01", done[1]);
		assertDownloaded(CommonData.FILE_DOWNLOAD_PATH + "vsplayer_20240315_01.apk");
	}
}
