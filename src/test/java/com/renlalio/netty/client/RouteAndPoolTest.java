/*
 * Runs ZyworldRouteClient and ZyworldClientMgr against SignageServer on its route and link ports.
 * Both depend on the event callback they are given: command 38 hands the new NTConnection to the
 * client object, and command 17 marks a finished login. The tests wait on that login through a
 * latch or a semaphore before sending anything. The second test stops the server under a
 * one-client pool and checks that checkObjsConnected brings the client back.
 */
package com.renlalio.netty.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renlalio.netty.core.NTConnection;
import com.renlalio.netty.core.NTEventUtil;
import com.renlalio.netty.core.NTRequest;
import com.renlalio.netty.model.NTClientType;
import com.zalvebex.standin.SignageServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** The route client and the client pool, used as their code intends, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RouteAndPoolTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void routeClientAndPoolLogInAndSend() throws Exception
	{
		// the pool logs in as "bbb"
		SignageServer server = new SignageServer(tmp.getRoot(), Arrays.asList("bbb"), Collections.<String>emptyList());
		server.start(0, 0, 0, 0);
		try
		{
			final CountDownLatch routeLogin = new CountDownLatch(1);
			NTEventUtil.NTConnectionEvent routeEvent = new NTEventUtil.NTConnectionEvent()
			{
				@Override
				public boolean do_ConnectionEvent(int cmd, NTConnection connection, NTRequest request, Object obj)
				{
					// Command 38 carries the new connection, which the route client is given to
					// keep.
					if (cmd == 38)
					{
						((ZyworldRouteClient) obj).setConnection(connection);
					}
					else if (cmd == 17)
					{
						((ZyworldRouteClient) obj).setLogined(true);
						routeLogin.countDown();
					}
					return true;
				}
			};
			ZyworldRouteClient route = new ZyworldRouteClient(SignageServer.HOST, server.routePort(), routeEvent, 60, true);
			route.run();
			assertTrue(routeLogin.await(5, TimeUnit.SECONDS));
			// The server saw a login whose clientType is ROUTECLIENT's value as text.
			assertEquals(String.valueOf(NTClientType.ROUTECLIENT.value()),
					server.await("route-login", 5000).get("clientType"));
			route.sendmsg("DEV1", "hello");
			SignageServer.Record msg = server.await("route-message", 5000, "to", "DEV1");
			assertEquals("hello", msg.get("body"));
			assertEquals("5", msg.get("routeType"));
			route.SendBye();
			assertNotNull(server.await("bye", 5000));

			Semaphore poolLogins = new Semaphore(0);
			ZyworldClientMgr pool = pool(poolLogins);
			// Two clients each log in once, so two permits must arrive within five seconds.
			assertTrue(pool.initObjlist(2, SignageServer.HOST, server.linkPort()));
			assertTrue(poolLogins.tryAcquire(2, 5, TimeUnit.SECONDS));
			// The server records the message under id P1, the last argument, with its body
			// unchanged.
			assertTrue(pool.sendmsg((byte) 1, "DEV1", "from pool", "P1"));
			assertEquals("from pool", server.await("message", 5000, "id", "P1").get("body"));
			pool.releaseObjlist();
			pool.onDestroy();
		}
		finally
		{
			server.stop();
		}
	}

	@Test
	public void thePoolConnectsADroppedClientAgain() throws Exception
	{
		SignageServer server = new SignageServer(tmp.newFolder("a"), Arrays.asList("bbb"), Collections.<String>emptyList());
		server.start(0, 0, 0, 0);
		Semaphore logins = new Semaphore(0);
		ZyworldClientMgr pool = pool(logins);
		try
		{
			assertTrue(pool.initObjlist(1, SignageServer.HOST, server.linkPort()));
			assertTrue(logins.tryAcquire(5, TimeUnit.SECONDS));
			// the server goes away and comes back on the same port; the pool's check closes the
			// dropped client and runs it again
			int port = server.linkPort();
			server.stop();
			server = new SignageServer(tmp.newFolder("b"), Arrays.asList("bbb"), Collections.<String>emptyList());
			server.start(0, port, 0, 0);
			// Up to 50 tries of 100 ms each, about five seconds in all, calling checkObjsConnected
			// between tries until the client logs in again.
			for (int i = 0; i < 50 && !logins.tryAcquire(100, TimeUnit.MILLISECONDS); i++)
			{
				pool.checkObjsConnected();
			}
			// The replacement server must have seen the new login.
			assertNotNull(server.await("login", 1000));
		}
		finally
		{
			pool.releaseObjlist();
			pool.onDestroy();
			server.stop();
		}
	}

	/** A pool whose clients take their connection (38) and count each login (17) on logins. */
	private static ZyworldClientMgr pool(final Semaphore logins)
	{
		return new ZyworldClientMgr(new NTEventUtil.NTConnectionEvent()
		{
			@Override
			public boolean do_ConnectionEvent(int cmd, NTConnection connection, NTRequest request, Object obj)
			{
				if (cmd == 38)
				{
					((ZyworldClient) obj).setConnection(connection);
				}
				else if (cmd == 17)
				{
					// Only counts logins; unlike the route callback, nothing is marked logged in.
					logins.release();
				}
				return true;
			}
		}, 60);
	}
}
