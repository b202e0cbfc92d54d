/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, a SWIG wrapper over native pjsip).
 * Plain Java, no network: it keeps the state the calls change and raises the callbacks a SIP
 * stack would raise for them.
 */
package org.pjsip.pjsua2;

/**
 * Snapshot of a call, taken by Call.getInfo.
 */
public class CallInfo
{
	private final int id;
	private final pjsip_inv_state state;
	private final String remoteUri;
	private final CallMediaInfoVector media;

	CallInfo(int id, pjsip_inv_state state, String remoteUri, CallMediaInfoVector media)
	{
		this.id = id;
		this.state = state;
		this.remoteUri = remoteUri;
		this.media = media;
	}

	public int getId()
	{
		return id;
	}

	public pjsip_inv_state getState()
	{
		return state;
	}

	public String getRemoteUri()
	{
		return remoteUri;
	}

	public CallMediaInfoVector getMedia()
	{
		return media;
	}
}
