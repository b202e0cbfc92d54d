/*
 * Tests the player's network client against a local SignageServer: login, keep-alive, a pushed
 * plan, a queued command with its acknowledgement, a message sent back to the server, and a
 * refused device code. Results show up in two places. One is the messages posted to
 * CommonData.handler, which setUp replaces with a handler that copies each message into posted.
 * The other is the records the server keeps, which are read with records and await.
 */
package com.zalvebex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.zalvebex.standin.SignageServer;
import com.zalvebex.util.CommonData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The player's login path against the in-process stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LinkLoginTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SignageServer server;
	/**
	 * Writes from the handler are synchronized by the list itself. Iteration must still hold the
	 * list's lock, as waitPosted does.
	 */
	private final List<Message> posted = Collections.synchronizedList(new ArrayList<Message>());

	@Before
	public void setUp() throws Exception
	{
		server = new SignageServer(tmp.getRoot(), Arrays.asList("DEV1"), Collections.<String>emptyList());
		server.start(0, 0, 0, 0);
		CommonData.handler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				// The message is copied, because the looper recycles the original once
				// handleMessage returns.
				posted.add(Message.obtain(msg));
			}
		};
		// Both lists are static and would otherwise keep entries from an earlier test. The command
		// test expects msglist to hold exactly one entry.
		CommonData.msglist.clear();
		CommonData.Downlist.clear();
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	private NTClientAction login(String devicecode)
	{
		// as demoService.do_loginServer sets it up
		NTClientAction action = new NTClientAction();
		// The client is configured the same way the player's service configures it, then it logs
		// in. The method returns without waiting for the outcome.
		action.setServerAddr(SignageServer.HOST);
		action.setServerPort(server.httpPort());
		action.setPassword(devicecode);
		action.setServerAccessMode(true);
		action.do_loginServer();
		return action;
	}

	private Message waitPosted(final int what) throws Exception
	{
		// A one-element array lets the anonymous Callable pass back the message it found.
		final Message[] found = new Message[1];
		waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				synchronized (posted)
				{
					for (Message m : posted)
					{
						// The first copy with the wanted code wins. Later messages with the same
						// code are ignored.
						if (m.what == what)
						{
							found[0] = m;
							return true;
						}
					}
				}
				return false;
			}
		});
		// waitFor returns quietly when it times out, so a missing message is reported here,
		// together with its code.
		assertNotNull("handler code " + what, found[0]);
		return found[0];
	}

	private static void waitFor(Callable<Boolean> done) throws Exception
	{
		// Checks the condition for up to ten seconds and runs pending main-looper work between
		// checks, 20 ms apart. It never fails on its own.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call() && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@Test
	public void logsInReceivesAndReplies() throws Exception
	{
		NTClientAction action = login("DEV1");
		// The first message with code 28 must carry online set to true, and the server must have
		// recorded exactly one login.
		assertTrue(waitPosted(28).getData().getBoolean("online"));
		assertEquals(1, server.records("login").size());

		action.sendAlive();
		// Code 9 follows the keep-alive.
		waitPosted(9);
		assertTrue(action.isLogined());

		server.send("{\"msgtype\":\"playplan\",\"taskid\":\"T1\",\"msgbody\":\"{}\"}");
		// A playplan from the server comes back as code 4, with the whole server message under
		// msg.
		assertTrue(waitPosted(4).getData().getString("msg").contains("T1"));
		String command = "{\"msgtype\":\"ctrlcmd\",\"taskid\":\"T2\",\"msgbody\":\"{}\"}";
		server.send(command);
		// The ctrlcmd is not posted like the plan. The test waits until it lands in msglist, whose
		// body is the server's raw text, and then waits for the ack record.
		waitFor(new Callable<Boolean>()
		{
			@Override
			public Boolean call()
			{
				return CommonData.msglist.size() == 1;
			}
		});
		assertEquals(command, CommonData.msglist.get(0).msgbody);
		assertNotNull(server.await("ack", 5000));

		assertTrue(action.do_sendmsg("dev2srv", "{\"msgtype\":\"ctrlcmd\",\"status\":4}", "M1"));
		// The reply is matched by the id M1 passed to do_sendmsg. Its to field and its JSON body
		// come back unchanged.
		SignageServer.Record reply = server.await("message", 5000, "id", "M1");
		assertEquals("dev2srv", reply.get("to"));
		assertEquals(4, JSON.parseObject(reply.get("body")).getIntValue("status"));
		action.do_logout();
	}

	@Test
	public void wrongDeviceCodeIsRefusedAndReported() throws Exception
	{
		login("NOPE");
		// With an unknown code the client posts code 30, carrying the server reply with retCode 1,
		// and the server records no login.
		Message refused = waitPosted(30);
		assertEquals(1, JSON.parseObject(refused.getData().getString("msgbody")).getIntValue("retCode"));
		assertTrue(server.records("login").isEmpty());
	}
}
