/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, a SWIG wrapper over native pjsip).
 * Plain Java, no network: it keeps the state the calls change and raises the callbacks a SIP
 * stack would raise for them.
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

/**
 * A call. Id -1 makes an outgoing call object for makeCall; any other id wraps an incoming call.
 * The far end is taken to accept at once: makeCall goes CALLING, then media, then CONFIRMED;
 * answer with 180 goes EARLY, answer with 200 brings media and CONFIRMED; hangup DISCONNECTED.
 * The callbacks run on the calling thread.
 */
public class Call
{
	private static int nextCallId = 0;

	private int id;
	private pjsip_inv_state state;
	private String remoteUri = "";
	private final CallMediaInfoVector mediaInfo = new CallMediaInfoVector();
	private final List<Media> media = new ArrayList<>();
	private boolean deleted;

	public Call(Account acc, int call_id)
	{
		id = call_id;
		state = call_id == -1 ? pjsip_inv_state.PJSIP_INV_STATE_NULL : pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
		synchronized (Call.class)
		{
			// Keeps new outgoing ids clear of the incoming ids already wrapped.
			if (call_id >= nextCallId)
			{
				nextCallId = call_id + 1;
			}
		}
	}

	public void makeCall(String dst_uri, CallOpParam prm) throws Exception
	{
		if (deleted || state != pjsip_inv_state.PJSIP_INV_STATE_NULL)
		{
			throw new Exception("call already in use");
		}
		synchronized (Call.class)
		{
			id = nextCallId++;
		}
		remoteUri = dst_uri;
		setState(pjsip_inv_state.PJSIP_INV_STATE_CALLING);
		openMedia(prm.getOpt());
		setState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
	}

	public void answer(CallOpParam prm) throws Exception
	{
		if (deleted || (state != pjsip_inv_state.PJSIP_INV_STATE_INCOMING && state != pjsip_inv_state.PJSIP_INV_STATE_EARLY))
		{
			throw new Exception("call is not an incoming call waiting for an answer");
		}
		int code = prm.getStatusCode().swigValue();
		if (code < 200)
		{
			setState(pjsip_inv_state.PJSIP_INV_STATE_EARLY);
		}
		else if (code < 300)
		{
			openMedia(prm.getOpt());
			setState(pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED);
		}
		else
		{
			setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
		}
	}

	public void hangup(CallOpParam prm) throws Exception
	{
		if (deleted || state == pjsip_inv_state.PJSIP_INV_STATE_NULL || state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED)
		{
			throw new Exception("call is not active");
		}
		media.clear();
		mediaInfo.clear();
		setState(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED);
	}

	/**
	 * Releases the call object; an active call ends without a callback.
	 */
	public void delete()
	{
		deleted = true;
		if (state != pjsip_inv_state.PJSIP_INV_STATE_NULL)
		{
			state = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
		}
		media.clear();
		mediaInfo.clear();
	}

	public CallInfo getInfo() throws Exception
	{
		if (deleted)
		{
			throw new Exception("call deleted");
		}
		CallMediaInfoVector copy = new CallMediaInfoVector();
		copy.addAll(mediaInfo);
		return new CallInfo(id, state, remoteUri, copy);
	}

	public Media getMedia(long med_idx) throws Exception
	{
		if (med_idx < 0 || med_idx >= media.size())
		{
			return null;
		}
		return media.get((int) med_idx);
	}

	public void onCallState(OnCallStateParam prm)
	{
	}

	public void onCallMediaState(OnCallMediaStateParam prm)
	{
	}

	private void setState(pjsip_inv_state newState)
	{
		state = newState;
		onCallState(new OnCallStateParam());
	}

	// Audio streams first, then video, as the setting counts them.
	private void openMedia(CallSetting opt)
	{
		media.clear();
		mediaInfo.clear();
		for (long i = 0; i < opt.getAudioCount(); i++)
		{
			media.add(new AudioMedia());
			mediaInfo.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_AUDIO));
		}
		for (long i = 0; i < opt.getVideoCount(); i++)
		{
			media.add(new Media());
			mediaInfo.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_VIDEO));
		}
		onCallMediaState(new OnCallMediaStateParam());
	}
}
