package com.zalvebex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.vs.components.ChargingUnit;
import com.vs.components.UartControlUnit;
import com.zalvebex.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The serial units on a pseudo-terminal: the test writes to its master side (through python's
 * pty module) and the unit opens the slave as its device. com.vs.components is instrumented so
 * the units' System.currentTimeMillis follows Robolectric's clock (the test itself stays on the
 * real clock).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.vs.components")
public class SerialUnitsTest
{
	@Test
	public void chargingFrameUpdatesScreenAndBadCrcIsDropped() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		try (Pty pty = new Pty())
		{
			ChargingUnit unit = ChargingUnit.getInstance(activity, pty.slave, 9600);
			TextView total = unit.mRootView.findViewById(R.id.tv_total);
			String before = total.getText().toString();
			// Type 2: status 2, 125 s, 12.34 A, 1.00 kWh, 2.00 + 0.50 = 2.50 yuan, brightness 0x50.
			String body = "FF 02 02 0000007D 000004D2 00000064 000000C8 00000032 000000FA 50";
			String crc = Util.getCRC3(Util.hexStringToBytes(body));

			pty.write(body + (crc.startsWith("00") ? "01" : "00") + crc.substring(2));
			// The reader takes the bytes; the unit's 1 s ticks run past its 3 s quiet time.
			Thread.sleep(500);
			ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
			assertEquals("", pty.read(5, 300));
			assertEquals(before, total.getText().toString());

			// The same frame in two reads: the second chunk is appended to the first.
			pty.write(body.substring(0, 9));
			Thread.sleep(200);
			pty.write(body.substring(9) + crc);
			for (long end = System.currentTimeMillis() + 3000; pty.available() < 5 && System.currentTimeMillis() < end; )
			{
				Thread.sleep(100);
				ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			}
			assertEquals("FF 02 55 80 AF ", pty.read(5, 100));
			assertEquals("2.5元", total.getText().toString());
			assertEquals("2分5秒", ((TextView) unit.mRootView.findViewById(R.id.tv_charg_time)).getText().toString());
			assertEquals(0x50 / 255f, activity.getWindow().getAttributes().screenBrightness, 0.0001f);
			unit.stop();
			// stop ends the unit's 1 s refresh ticks.
			assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		}
	}

	@Test
	public void uartFramePostsCodeAndReplies() throws Exception
	{
		final List<Integer> codes = new ArrayList<>();
		CommonData.handler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				codes.add(msg.what);
			}
		};
		try (Pty pty = new Pty())
		{
			UartControlUnit unit = UartControlUnit.getInstance(RuntimeEnvironment.getApplication(), pty.slave, 9600);
			pty.write("21 00 02 00 00 00");
			assertEquals("23 80 01 02 D0 ", pty.read(5, 2000));
			// A frame split over two reads is put together before it is acted on.
			pty.write("21 00");
			Thread.sleep(200);
			pty.write("08 00 00 00");
			long end = System.currentTimeMillis() + 2000;
			while (codes.size() < 2 && System.currentTimeMillis() < end)
			{
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("[161, 149]", codes.toString());
			assertEquals("", pty.read(1, 200));
			// Two frames in one read are both acted on.
			pty.write("21 00 01 00 00 00 21 00 09 00 00 00");
			assertEquals("23 80 01 01 D0 23 80 01 09 D0 ", pty.read(10, 2000));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("[161, 149, 162]", codes.toString());
			unit.stop();
		}
	}

	/** A pseudo-terminal whose master side the test drives through a python relay. */
	static class Pty implements AutoCloseable
	{
		private static final String RELAY = "import os,pty,tty,select,sys\n"
				+ "m,s=pty.openpty()\n"
				+ "tty.setraw(s)\n"
				+ "sys.stdout.write(os.ttyname(s)+'\\n');sys.stdout.flush()\n"
				+ "while True:\n"
				+ " r=select.select([0,m],[],[])[0]\n"
				+ " if 0 in r:\n"
				+ "  d=os.read(0,1024)\n"
				+ "  if not d:break\n"
				+ "  os.write(m,d)\n"
				+ " if m in r:os.write(1,os.read(m,1024))\n";
		final String slave;
		private final Process process;
		private final InputStream fromDevice;
		private final OutputStream toDevice;

		Pty() throws IOException
		{
			process = new ProcessBuilder("python3", "-c", RELAY).start();
			fromDevice = process.getInputStream();
			toDevice = process.getOutputStream();
			StringBuilder name = new StringBuilder();
			for (int c = fromDevice.read(); c != '\n' && c != -1; c = fromDevice.read())
			{
				name.append((char) c);
			}
			slave = name.toString();
			assertTrue(slave, slave.startsWith("/dev/"));
		}

		void write(String hex) throws IOException
		{
			toDevice.write(Util.hexStringToBytes(hex));
			toDevice.flush();
		}

		int available() throws IOException
		{
			return fromDevice.available();
		}

		/** Up to n bytes the unit wrote to the device within timeoutMs, as hex. */
		String read(int n, long timeoutMs) throws Exception
		{
			ByteArrayOutputStream got = new ByteArrayOutputStream();
			long end = System.currentTimeMillis() + timeoutMs;
			while (got.size() < n && System.currentTimeMillis() < end)
			{
				if (fromDevice.available() > 0)
				{
					got.write(fromDevice.read());
				}
				else
				{
					Thread.sleep(10);
				}
			}
			return Util.byteToHexString(got.toByteArray(), got.size());
		}

		@Override
		public void close() throws IOException
		{
			toDevice.close();
			process.destroy();
		}
	}
}
