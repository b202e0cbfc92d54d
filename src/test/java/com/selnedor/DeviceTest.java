/*
 * Checks that Device.getInstance picks a device class from the Build manufacturer, model and
 * product, and that the GuoWei device reaches both the shell and the MCU schedule. Shell commands
 * are caught by ShadowShell. The schedule is read back with posix.getSchedule on the device node.
 * deviceFor clears the static device before each pick, so one test can try several models in turn.
 */
package com.selnedor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.xboot.stdcall.posix;
import com.zalvebex.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * MainActivity.execShell is shadowed to record its commands: "reboot" must not reach this
 * machine's shell.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceTest.ShadowShell.class)
public class DeviceTest
{
	@Implements(MainActivity.class)
	public static class ShadowShell
	{
		/**
		 * This list is static and is never cleared. The exact list asserted below therefore holds
		 * only if no earlier test in the same JVM sent shell commands.
		 */
		static final List<String> commands = new ArrayList<>();

		@Implementation
		protected static void execShell(String cmd)
		{
			commands.add(cmd);
		}
	}

	@Test
	public void picksClassByModelAndReachesShellAndMcu()
	{
		Context ctx = RuntimeEnvironment.getApplication();
		// Robolectric's own Build values match no device class, so getInstance returns null here.
		assertNull(deviceFor("robolectric", "robolectric", "robolectric", ctx));

		Device guowei = deviceFor("unknown", "SoftwinerEvb", "wing_mbox203", ctx);
		assertEquals(DeviceGuoWei.class, guowei.getClass());
		guowei.reboot();
		Device.sleep_native();
		// reboot and sleep_native each add one command, and the commands appear in call order.
		assertEquals("[reboot, input keyevent 26]", ShadowShell.commands.toString());

		// Power-off 2 h 30 min from now, power-on 8 h after it (method 3: timed on and off).
		long off = System.currentTimeMillis() + (150 * 60 + 30) * 1000L;
		guowei.setPowerOffAtTime(off);
		guowei.setPowerOnAtTime(off + 8 * 3600 * 1000L);
		guowei.setPowerOnOff();
		// The expected 8, 0 follow from the 8 h gap, 2, 30 from the off-time offset, and 3 is the
		// method.
		assertArrayEquals(new int[]{8, 0, 2, 30, 3}, posix.getSchedule("/dev/McuCom"));
		guowei.cancelPowerOnOff();
		// After cancelling, the node holds this fixed schedule, not zeros.
		assertArrayEquals(new int[]{0, 5, 0, 5, 0}, posix.getSchedule("/dev/McuCom"));

		Device ds83x = deviceFor("Allwinner", "DS83X", "octopus_perf", ctx);
		assertEquals(Device_ZC_A83_DS83X.class, ds83x.getClass());
		// SmdtManager is not on this system: the backlight call fails and reports false.
		assertFalse(ds83x.sleep());
	}

	private static Device deviceFor(String manufacturer, String model, String product, Context ctx)
	{
		// Without this reset, getInstance would not choose again for the new Build values.
		ReflectionHelpers.setStaticField(Device.class, "mDevice", null);
		ShadowBuild.setManufacturer(manufacturer);
		ShadowBuild.setModel(model);
		ShadowBuild.setProduct(product);
		return Device.getInstance(ctx);
	}
}
