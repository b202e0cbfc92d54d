package com.zalvebex.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnedor.Device;
import com.zalvebex.standin.CompanionService;
import com.zalvebex.tl.wifi.WifiAdmin;
import com.zalvebex.util.CommonData;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The player with its agent as Appstart starts them, the stand-in companion service, and what a
 * person does on the settings screens: the menu key, a row of a list, a button, a field.
 */
public abstract class PlayerScreens
{
	protected ActivityController<MainActivity> player;
	protected ServiceController<demoService> agent;
	CompanionService companion;

	@Before
	public void startAll()
	{
		CommonData.init();
		forgetSettings();
		startPlayer();
		companion = CompanionService.register(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopAll()
	{
		stopPlayer();
		forgetSettings();
	}

	/**
	 * Settings and plans outlive a test in CommonData and in the database the program keeps open;
	 * the device and Wi-Fi wrappers keep the first test's objects.
	 */
	private static void forgetSettings()
	{
		CommonData.Downlist.clear();
		CommonData.planlist.clear();
		CommonData.templist.clear();
		CommonData.downStatus = 0;
		ReflectionHelpers.setStaticField(Device.class, "mDevice", null);
		ReflectionHelpers.setStaticField(WifiAdmin.class, "instance", null);
		if (CommonData.zcpdb != null)
		{
			CommonData.zcpdb.ExceSQL("delete from DeviceInfo");
			CommonData.zcpdb.delete_AllProgram();
		}
		CommonData.isUsePwd = "0";
		CommonData.pwd = "";
		CommonData.volume = 100;
		CommonData.timing = "";
		CommonData.wifiStatus = 0;
		CommonData.usbImgTime = "10";
		CommonData.useUsb_Text = "0";
		CommonData.network = "";
		CommonData.userchange = 0;
		CommonData.serverAddr = CommonData.defaultserverAddr;
		CommonData.serverPort = CommonData.defaultserverPort;
		CommonData.devicecode = CommonData.defaultDevicecode;
		CommonData.worktype = CommonData.defaultworktype;
	}

	protected void startPlayer()
	{
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(top));
		player = Robolectric.buildActivity(MainActivity.class).setup();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		agent = Robolectric.buildService(demoService.class, started).create();
		idle();
	}

	protected void stopPlayer()
	{
		player.pause().stop().destroy();
		agent.destroy();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The menu key on the player's remote: the settings hub (or its password prompt). */
	PopupWindow menu()
	{
		player.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		player.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		idle();
		return popup();
	}

	/** Runs the main looper while the program's own threads work, up to 10 s. */
	static void waitFor(Callable<Boolean> done) throws Exception
	{
		long end = System.currentTimeMillis() + 10000;
		while (!done.call() && System.currentTimeMillis() < end)
		{
			idle();
			Thread.sleep(20);
		}
	}

	/** The saved value of a DeviceInfo row, or null. */
	static String deviceInfo(String name)
	{
		Cursor cursor = CommonData.zcpdb.getReadableDatabase().rawQuery("select param from DeviceInfo where name = ?", new String[]{name});
		String param = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return param;
	}

	static PopupWindow popup()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Picks the row whose text starts with name in the popup's list; the popup it opens. */
	static PopupWindow row(PopupWindow window, String name)
	{
		ListView list = find(window.getContentView(), ListView.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			if (find(row, TextView.class).getText().toString().startsWith(name))
			{
				list.performItemClick(row, i, i);
				idle();
				return popup();
			}
		}
		throw new AssertionError("no row " + name);
	}

	static void click(PopupWindow window, int id)
	{
		window.getContentView().findViewById(id).performClick();
		idle();
	}

	static void type(PopupWindow window, int id, String text)
	{
		((EditText) window.getContentView().findViewById(id)).setText(text);
	}

	static String toast()
	{
		return ShadowToast.getTextOfLatestToast();
	}

	@SuppressWarnings("unchecked")
	static <T> T find(View v, Class<T> type)
	{
		if (type.isInstance(v))
			return (T) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}
}
