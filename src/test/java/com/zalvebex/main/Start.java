/*
 * Boots the app in Robolectric from Appstart and lets it run on a real-time clock for a set number
 * of seconds, printing each toast and, at the end, the visible screen's texts and optionally a PNG
 * of it. Robolectric only records started activities and services, so follow() builds each one in
 * the app's package and tells the ActivityManager shadow which activity is on top, falling back to
 * the launcher. saveNetwork() runs before Appstart so the program finds a network setting and its
 * database. A crash in the run loop is held until the report is printed, then rethrown.
 */
package com.zalvebex.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.db.ZCcloudDataHelper;
import com.renlalio.adcmq.ADCMQTool;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.ProgramUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the program from Appstart as the launcher does (not a test: surefire runs it only when
 * named, see README "Running the program"). Settings come from the start.* system properties.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	private static final long STEP = 50;	// ms of real time per step of the main looper
	/**
	 * Reported as the top activity when none of the app's activities is still open, so code that
	 * checks the foreground sees the launcher.
	 */
	private static final ComponentName HOME = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");

	/**
	 * Every activity built so far, in start order, finished ones included; shown() takes the last
	 * one not finishing.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();
	/**
	 * Holds only the most recently started service of the app; a later one replaces it.
	 */
	private Service service = null;

	@Test
	public void start() throws Exception
	{
		// Defaults to a 1920x1080 landscape mdpi screen; start.qualifiers overrides it.
		RuntimeEnvironment.setQualifiers(System.getProperty("start.qualifiers", "w1920dp-h1080dp-land-mdpi"));
		// Video units: the host tells the media player each file's duration (10 s, any path)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		CommonData.runtype = Integer.getInteger("start.runtype", 0);
		saveNetwork();

		activities.add(Robolectric.buildActivity(Appstart.class).setup().get());
		follow();
		// The deadline is wall-clock time: start.seconds (default 10) times 1000 ms from now, so a
		// default run takes at most about 10000 / 50 = 200 steps.
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 10);
		Throwable crash = null;
		try
		{
			// toasts counts the toasts already printed and lives across steps, so each step prints
			// only the new ones.
			for (int toasts = 0; System.currentTimeMillis() < end; )
			{
				Thread.sleep(STEP);
				// Each step sleeps STEP ms of real time, then advances the paused main looper by
				// the same amount, so worker threads and the looper's timers move at about the
				// same pace.
				shadowOf(Looper.getMainLooper()).idleFor(STEP, TimeUnit.MILLISECONDS);
				follow();
				// Each toast shown since the last step prints one line, every line with the latest
				// toast's text, then the count catches up.
				for (; toasts < ShadowToast.shownToastCount(); toasts = ShadowToast.shownToastCount())
					System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
		}
		catch (Throwable e)
		{
			// Any Throwable, errors included, ends the run; the report still prints the screen as
			// it stood.
			crash = e;
			System.out.println("crashed: " + e);
		}
		report();
		if (crash != null)
			throw new AssertionError("the program crashed", crash);
	}

	/** Saves the network setting as the first-run wizard's caller does: DeviceInfo row and file. */
	private void saveNetwork() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// Runs before any CommonData field below is read.
		CommonData.init();
		HashMap<String, Object> networkparams = new HashMap<String, Object>();
		networkparams.put("ip", System.getProperty("start.server", "127.0.0.1"));
		networkparams.put("port", System.getProperty("start.port", "8080"));
		networkparams.put("devicecode", System.getProperty("start.device", ""));
		networkparams.put("devicename", app.getString(R.string.noname));
		networkparams.put("userchange", CommonData.userchange);
		networkparams.put("worktype", Integer.getInteger("start.worktype", 0));
		String network = ADCMQTool.map2JSON(networkparams);
		// the base database the program copies from its assets on first run
		Files.createDirectories(Paths.get(CommonData.FILE_DB_ZCP_PATH));
		// The asset copy happens only when the database file is missing, so a database left by an
		// earlier run is kept.
		if (!Files.exists(Paths.get(CommonData.FILE_DB_ZCP)))
			try (InputStream in = app.getAssets().open(CommonData.dbpath))
			{
				Files.copy(in, Paths.get(CommonData.FILE_DB_ZCP));
			}
		// The same JSON goes to the deviceinfo table under the key network and to the netConfig
		// file in Respath.
		ZCcloudDataHelper.getInstance(app).insert_deviceinfo("network", network);
		ProgramUtil.writeFileString(CommonData.Respath + "/" + CommonData.netConfig, network);
		System.out.println("network: " + network);
	}

	/** Creates what the program started (Robolectric only records it) and keeps the task list on it. */
	private void follow() throws Exception
	{
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Each recorded start is consumed once; intents naming another package or no component are
		// dropped.
		for (Intent intent; (intent = app.getNextStartedActivity()) != null; )
			if (ours(intent))
				activities.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).setup().get());
		for (Intent intent; (intent = app.getNextStartedService()) != null; )
			if (ours(intent))
				service = Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
						.asSubclass(Service.class), intent).create().startCommand(0, 1).get();
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		// The task list always holds exactly one entry: the top unfinished activity, or HOME.
		top.topActivity = shown() != null ? shown().getComponentName() : HOME;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(top));
	}

	/**
	 * True only for an explicit intent whose component lies in the app's own package.
	 */
	private static boolean ours(Intent intent)
	{
		return intent.getComponent() != null
				&& intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName());
	}

	/**
	 * Returns the latest activity that is not finishing, or null when every one is finishing or
	 * none was built.
	 */
	private Activity shown()
	{
		Activity shown = null;
		for (Activity a : activities)
			if (!a.isFinishing())
				shown = a;
		return shown;
	}

	/**
	 * Prints the top screen's class, its decor size and texts; a PNG is written only when
	 * start.png names a path and the decor has a non-zero size.
	 */
	private void report() throws Exception
	{
		Activity shown = shown();
		if (shown == null)
		{
			System.out.println("screen: none" + (service != null ? ", service " + service.getClass().getName() + " running" : ""));
			return;
		}
		View decor = shown.getWindow().getDecorView();
		System.out.println("screen: " + shown.getClass().getName() + " " + decor.getWidth() + "x" + decor.getHeight());
		texts(decor);
		String png = System.getProperty("start.png", "");
		if (!png.isEmpty() && decor.getWidth() > 0 && decor.getHeight() > 0)
		{
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			// The class runs in NATIVE graphics mode, so drawing fills the bitmap with rendered
			// pixels.
			decor.draw(new Canvas(bitmap));
			try (OutputStream out = new FileOutputStream(png))
			{
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("png: " + png);
		}
	}

	/** Prints each shown TextView (Buttons, EditTexts too) with its place on the screen. */
	private static void texts(View view)
	{
		// A view that isn't shown hides its whole subtree, so the walk stops there.
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			int[] xy = new int[2];
			view.getLocationOnScreen(xy);
			System.out.println("  " + view.getClass().getSimpleName() + " " + xy[0] + "," + xy[1] + " "
					+ view.getWidth() + "x" + view.getHeight() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i));
	}
}
