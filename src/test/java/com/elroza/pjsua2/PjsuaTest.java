/*
 * Drives one SIP account through Pjsua: register, take an incoming call, answer and hang up, then
 * place a call and hang up. Each callback is recorded as text in events, and the final assertion
 * fixes both the order and the content of those callbacks. Each connected call is checked for
 * audio in both directions between the call and the sound devices.
 */
package com.elroza.pjsua2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * SIP calls through the pjsua2 stand-in. Pjsua's static block loads the native libraries;
 * Robolectric makes System.loadLibrary a no-op in the packages it instruments, so the load stays
 * as written for a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.elroza.pjsua2")
public class PjsuaTest
{
	private final List<String> events = new ArrayList<>();
	private Pjsua pjsua;
	private Call incoming;

	@Test
	public void registersCallsAnswersAndHangsUp() throws Exception
	{
		pjsua = new Pjsua(new PjsuaStatus()
		{
			public void onCallState(OnCallStateParam prm)
			{
				// State callbacks describe the incoming call while one is held, otherwise Pjsua's
				// outgoing call; before either exists the entry is just "state".
				Call call = incoming != null ? incoming : pjsua.getMyCall();
				events.add(call == null ? "state" : state(call));
			}

			public void onIncomingCall(Call call)
			{
				incoming = call;
				events.add("incoming " + state(call));
			}

			public void onRegState(OnRegStateParam prm)
			{
				events.add("reg " + prm.getCode().swigValue());
			}
		});
		pjsua.register("1001", "secret", "127.0.0.1");

		// The SIP stack hands an INVITE to the account: it rings (180), then Pjsua answers 200.
		OnIncomingCallParam invite = new OnIncomingCallParam();
		invite.setCallId(0);
		// The INVITE is fed straight to the account, which reports the call as EARLY before the
		// answer.
		pjsua.myAccount.onIncomingCall(invite);
		pjsua.answer(incoming);
		assertAudioConnected(incoming);
		pjsua.hangup(incoming);
		// Cleared so that later state callbacks read the outgoing call.
		incoming = null;

		pjsua.call("1002", "127.0.0.1");
		assertAudioConnected(pjsua.getMyCall());
		pjsua.hangup(pjsua.getMyCall());
		assertEquals("[reg 200, state, incoming EARLY, CONFIRMED, DISCONNECTED, CALLING, CONFIRMED, DISCONNECTED]",
				events.toString());
		pjsua.exit();
	}

	private static String state(Call call)
	{
		try
		{
			// Drops the enum prefix, so the log reads CONFIRMED rather than the full constant
			// name.
			return call.getInfo().getState().name().replace("PJSIP_INV_STATE_", "");
		}
		catch (Exception e)
		{
			return e.getMessage();
		}
	}

	/**
	 * The call's first media must play to the playback device, and the capture device must
	 * transmit into the call.
	 */
	private void assertAudioConnected(Call call) throws Exception
	{
		AudioMedia audio = (AudioMedia) call.getMedia(0);
		AudDevManager dev = pjsua.ep.audDevManager();
		assertTrue(audio.isTransmittingTo(dev.getPlaybackDevMedia()));
		assertTrue(dev.getCaptureDevMedia().isTransmittingTo(audio));
	}
}
