/*
 * Runs an AdcPeer against a local SignageServer and checks how program files are fetched, resumed
 * after a reset, throttled and given up on. setUp logs the device in through NTClientDevMgr and
 * only then starts the peer. The peer's callback appends each event to events and its arrival time
 * to times, and steps, timeOf and waitFor read the two lists by shared index. droppingLine places
 * a relay thread between the peer and the server that resets the first transfer of a file from
 * byte 0. tearDown closes that relay and restores both download speeds.
 */
package com.zalvebex.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.renlalio.p2p.peer.AdcPeer;
import com.renlalio.p2p.util.AdcCommonData;
import com.zalvebex.standin.SignageServer;
import com.zalvebex.util.CommonData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Program files reach the player through AdcPeer, set up as demoService sets it up. */
@RunWith(RobolectricTestRunner.class)
public class PeerDownloadTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SignageServer server;
	private ServerSocket proxy;
	/** "code file downlen" of each event, and the time it came */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final List<Long> times = Collections.synchronizedList(new ArrayList<Long>());
	private AdcPeer adcPeer;
	/**
	 * Read when each test instance is built, before setUp changes the speed, so tearDown can put
	 * AdcCommonData.downSpeed back.
	 */
	private final int speed = AdcCommonData.downSpeed;

	@Before
	public void setUp() throws Exception
	{
		server = new SignageServer(tmp.getRoot(), Arrays.asList("DEV1"), Collections.<String>emptyList());
		server.start(0, 0, 0, 0);
		CommonData.init();
		CommonData.handler = new Handler(Looper.getMainLooper());
		CommonData.devmac = CommonData.devmac_true = "aa:bb:cc:00:00:05";
		CommonData.downSpeed = 300;
		// demoService.initadcPeer (at initsystem, before the link login)
		adcPeer = new AdcPeer(new AdcPeer.DownFileEvent()
		{
			@Override
			public boolean do_FileDownEvent(int eventType, java.util.Map<String, Object> param, Object obj)
			{
				// times is appended before events, so every index below events.size() already has
				// its time when timeOf reads it.
				times.add(System.currentTimeMillis());
				events.add(eventType + " " + param.get("file") + " " + param.get("downlen"));
				return false;
			}
		}, null);
		adcPeer.setDownloadDir(CommonData.tempDir, CommonData.playDir);
		adcPeer.setTracker(CommonData.trackerurl);
		adcPeer.setFileFaillimit(10);
		adcPeer.setDownSpeed(CommonData.downSpeed);
		// the link login answers the hole-punch server and tracker; then demoService.do_startup_peer
		NTClientDevMgr link = new NTClientDevMgr(new Handler(Looper.getMainLooper()), null);
		// The login has to succeed before startup, which is then given CommonData.his_ip and
		// his_port.
		assertTrue(link.do_getServerInfo_works(SignageServer.HOST, server.httpPort(), "", "DEV1", new HashMap<String, Object>()));
		link.onDestroy();
		assertTrue(adcPeer.startup(CommonData.his_ip, CommonData.his_port, CommonData.devmac));
	}

	@After
	public void tearDown() throws IOException
	{
		if (proxy != null)
			proxy.close();
		// The relay is closed before the server stops, which ends the relay thread's accept loop.
		server.stop();
		CommonData.downSpeed = 0;
		AdcCommonData.downSpeed = speed;
	}

	private byte[] serverFile(String name, int size) throws IOException
	{
		byte[] data = new byte[size];
		// Seeded with the size, so the content is fixed for a given size. Writing into the
		// server's root makes the file available at /name.
		new Random(size).nextBytes(data);
		Files.write(new File(tmp.getRoot(), name).toPath(), data);
		return data;
	}

	/** "code file" of each event but progress (12), in the order they came. */
	private List<String> steps()
	{
		List<String> list = new ArrayList<String>();
		// Callbacks add events from other threads, and iterating a synchronized list needs its
		// lock held.
		synchronized (events)
		{
			for (String e : events)
				if (!e.startsWith("12 "))
					list.add(e.substring(0, e.lastIndexOf(' ')));
		}
		return list;
	}

	private long timeOf(String prefix)
	{
		synchronized (events)
		{
			// The first match wins, so this is the earliest such event. It returns -1 while none
			// has come.
			for (int i = 0; i < events.size(); i++)
				if (events.get(i).startsWith(prefix))
					return times.get(i);
		}
		return -1;
	}

	private void waitFor(String prefix, long ms) throws InterruptedException
	{
		long end = System.currentTimeMillis() + ms;
		while (timeOf(prefix) < 0 && System.currentTimeMillis() < end)
			Thread.sleep(50);
		// Checked once more after the deadline so the failure message lists every event seen.
		assertTrue("no event " + prefix + " in " + events, timeOf(prefix) >= 0);
	}

	private int droppingLine() throws IOException
	{
		return droppingLine(false);
	}

	/**
	 * A line to the stand-in that drops (resets) the first transfer from byte 0 once the player
	 * has written some of it. With plain, it also takes the Range out of each request and sends
	 * the header names of each answer in lower case, as a server without ranges may.
	 */
	private int droppingLine(final boolean plain) throws IOException
	{
		// Port 0 takes any free port, bound to the server's host only.
		proxy = new ServerSocket(0, 10, InetAddress.getByName(SignageServer.HOST));
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				boolean dropped = false;
				// Runs until tearDown closes proxy; accept then throws, the exception is swallowed
				// and the loop condition ends it.
				while (!proxy.isClosed())
				{
					try (Socket c = proxy.accept(); Socket s = new Socket(SignageServer.HOST, server.httpPort()))
					{
						ByteArrayOutputStream head = new ByteArrayOutputStream();
						InputStream in = c.getInputStream();
						// Reads one byte at a time so nothing past the blank line is consumed.
						// ISO-8859-1 maps each byte to one char, so the head is forwarded byte for
						// byte.
						while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n"))
							head.write(in.read());
						String h = head.toString("ISO-8859-1");
						// (?im) strips every Range line, in any case, together with its CRLF.
						s.getOutputStream().write((plain ? h.replaceAll("(?im)^range:.*\r\n", "") : h).getBytes("ISO-8859-1"));
						// Tested on the unstripped head, so plain mode still picks the first
						// request from byte 0, and only once.
						boolean drop = !dropped && h.contains("bytes=0-");
						if (plain)
						{
							StringBuilder answer = new StringBuilder();
							int ch;
							// Reads the answer head up to the blank line and leaves the body in
							// the stream for the copy loop below.
							while (answer.indexOf("\r\n\r\n") < 0 && (ch = s.getInputStream().read()) >= 0)
								answer.append((char) ch);
							// Matches a name at the start of a line up to its colon, e.g.
							// "Content-Length:" becomes "content-length:". The status line has no
							// colon and stays as it is.
							Matcher m = Pattern.compile("(?m)^([^:\r\n]+):").matcher(answer);
							StringBuffer lower = new StringBuffer();
							while (m.find())
								m.appendReplacement(lower, m.group(1).toLowerCase() + ":");
							m.appendTail(lower);
							c.getOutputStream().write(lower.toString().getBytes("ISO-8859-1"));
						}
						byte[] b = new byte[4096];
						int n;
						long sent = 0;
						// When dropping, copying stops once at least 100000 bytes have passed (the
						// answer head included unless plain). Otherwise it runs until the server
						// closes.
						while ((!drop || sent < 100000) && (n = s.getInputStream().read(b)) > 0)
						{
							c.getOutputStream().write(b, 0, n);
							sent += n;
						}
						if (drop)
						{
							// Waits for a progress event, so part of a.bin is written before the
							// reset.
							waitFor("12 a.bin", 10000);
							// Linger 0 makes the close at the end of the try send a reset instead
							// of a normal close.
							c.setSoLinger(true, 0);
							dropped = true;
						}
					}
					catch (Exception e)
					{
					}
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return proxy.getLocalPort();
	}

	@Test
	public void downloadsResumesAndHoldsTheSpeedLimit() throws Exception
	{
		// Queues nothing until the server has recorded this device's accepted login.
		assertNotNull(server.await("udp-login", 30000, "device", CommonData.devmac, "result", "accepted"));
		byte[] a = serverFile("a.bin", 300000);
		byte[] b = serverFile("b.bin", 200000);
		// a.bin goes through the relay and b.bin goes straight to the server.
		String urlA = "http://" + SignageServer.HOST + ":" + droppingLine() + "/a.bin";
		String urlB = "http://" + SignageServer.HOST + ":" + server.httpPort() + "/b.bin";
		assertEquals(0, adcPeer.putDownFileTask(urlA, "", "{\"typeName\":\"Media\"}", urlA));
		assertEquals(0, adcPeer.putDownFileTask(urlB, "", "{\"typeName\":\"Media\"}", urlB));

		waitFor("14 a.bin", 30000);
		assertArrayEquals(a, Files.readAllBytes(new File(CommonData.playDir, "a.bin").toPath()));
		assertArrayEquals(b, Files.readAllBytes(new File(CommonData.playDir, "b.bin").toPath()));
		// a.bin is dropped, b.bin goes first, then a.bin carries on from where it stopped
		assertEquals(Arrays.asList("13 a.bin", "22 a.bin", "13 b.bin", "14 b.bin", "13 a.bin", "14 a.bin"), steps());
		SignageServer.Record resumed = null;
		// Keeps the last request for /a.bin that asked for a range other than bytes=0-, i.e. the
		// resumed one.
		for (SignageServer.Record r : server.records("file"))
			if ("/a.bin".equals(r.get("uri")) && r.get("range") != null && !"bytes=0-".equals(r.get("range")))
				resumed = r;
		assertEquals("206", resumed.get("status"));
		// 200000 bytes at 300 KB/s take about 650 ms; unthrottled they take a few
		long took = timeOf("14 b.bin") - timeOf("13 b.bin");
		// 400 ms leaves slack below the expected time while staying well above an unthrottled
		// transfer.
		assertTrue("b.bin took " + took + " ms", took > 400);
	}

	@Test
	public void resumesFromAServerThatIgnoresTheRangeAndNamesHeadersInLowerCase() throws Exception
	{
		byte[] a = serverFile("a.bin", 300000);
		// Plain relay: the server gets no Range and its answer names arrive in lower case.
		String urlA = "http://" + SignageServer.HOST + ":" + droppingLine(true) + "/a.bin";
		assertEquals(0, adcPeer.putDownFileTask(urlA, "", "{\"typeName\":\"Media\"}", urlA));

		waitFor("14 a.bin", 30000);
		assertArrayEquals(a, Files.readAllBytes(new File(CommonData.playDir, "a.bin").toPath()));
		// the second try gets the whole file again (200) and writes it from byte 0
		assertEquals(Arrays.asList("13 a.bin", "22 a.bin", "13 a.bin", "14 a.bin"), steps());
	}

	@Test
	public void aFileOverTheFailLimitLeavesTheOtherQueuedFiles() throws Exception
	{
		adcPeer.setFileFaillimit(1);
		byte[] c = serverFile("c.bin", 1000);
		String base = "http://" + SignageServer.HOST + ":" + server.httpPort() + "/";
		// Two missing files are queued ahead of c.bin, each failing under a limit of 1.
		for (String name : Arrays.asList("none1.bin", "none2.bin", "c.bin"))
			assertEquals(0, adcPeer.putDownFileTask(base + name, "", "", base + name));
		// c.bin finishing shows the failed files did not hold up the queue.
		waitFor("14 c.bin", 30000);
		assertArrayEquals(c, Files.readAllBytes(new File(CommonData.playDir, "c.bin").toPath()));
	}

	@Test
	public void missingFileEndsInTheErrorEvent() throws Exception
	{
		adcPeer.setFileFaillimit(1);
		String url = "http://" + SignageServer.HOST + ":" + server.httpPort() + "/none.bin";
		assertEquals(0, adcPeer.putDownFileTask(url, "", "", url));
		waitFor("32 none.bin", 30000);
		// With a fail limit of 1, two 13 events come before the final 32.
		assertEquals(Arrays.asList("13 none.bin", "22 none.bin", "13 none.bin", "32 none.bin"), steps());
		// The task is gone from the peer's task list once the final event has come.
		assertTrue(adcPeer.peerAction.dfTaskList.tasklist.isEmpty());
	}
}
