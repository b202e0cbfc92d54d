/*
 * Runs the first-run guide from start to finish. A broadcast makes the player start GuideActivity
 * for a result, and the test fills in the wizard's fields. It then hands the wizard's result back
 * to the player and checks two things: the player logs in to a local SignageServer with the typed
 * device code, and the typed address is stored as the player's network setting.
 */
package com.zalvebex.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.zalvebex.standin.SignageServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

/** The first-run wizard, opened by the companion's guide broadcast on the player. */
@RunWith(RobolectricTestRunner.class)
public class GuideWizardTest extends PlayerScreens
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private SignageServer server;

	@After
	public void stopServer()
	{
		if (server != null)
			server.stop();
	}

	/**
	 * An empty address is refused; the address and device code typed are saved as the network
	 * setting and the player logs in there.
	 */
	@Test
	public void wizardSetsTheServerThePlayerLogsInTo() throws Exception
	{
		// DEV1 is the one device code given to the server, and the wizard types the same code
		// below.
		server = new SignageServer(tmp.getRoot(), Arrays.asList("DEV1"), Collections.<String>emptyList());
		server.start(0, 0, 0, 0);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.setting.guide"));
		idle();
		// The player starts the guide for a result with request code 37. Robolectric only records
		// that start, so the guide is built from the recorded intent.
		ShadowActivity.IntentForResult started = shadowOf(player.get()).getNextStartedActivityForResult();
		assertEquals(37, started.requestCode);
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, started.intent).setup().get();

		guide.findViewById(R.id.btn_setHost).performClick();
		// Pressing next while the host fields are still empty must raise the paramEmpty toast.
		guide.findViewById(R.id.btn_nextStep).performClick();
		idle();
		assertEquals(guide.getString(R.string.paramEmpty), toast());
		((EditText) guide.findViewById(R.id.edt_ip)).setText("127.0.0.1");
		((EditText) guide.findViewById(R.id.edt_port)).setText(String.valueOf(server.httpPort()));
		guide.findViewById(R.id.btn_nextStep).performClick();
		((EditText) guide.findViewById(R.id.edt_devicecode)).setText("DEV1");
		guide.findViewById(R.id.btn_finish).performClick();
		assertTrue(guide.isFinishing());

		// The guide's result code and intent are handed to the player by hand, because nothing
		// delivers them on their own. The login is awaited only after this handover.
		shadowOf(player.get()).receiveResult(started.intent, shadowOf(guide).getResultCode(), shadowOf(guide).getResultIntent());
		waitFor(() -> !server.records("login").isEmpty());
		assertEquals("accepted", server.records("login").get(0).get("result"));
		// The login record's password field holds the device code typed into the wizard.
		assertEquals("DEV1", server.records("login").get(0).get("password"));
		assertEquals("127.0.0.1", JSON.parseObject(deviceInfo("network")).getString("ip"));
	}
}
