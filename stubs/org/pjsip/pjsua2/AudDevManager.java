/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, a SWIG wrapper over native pjsip).
 * Plain Java, no network: it keeps the state the calls change and raises the callbacks a SIP
 * stack would raise for them.
 */
package org.pjsip.pjsua2;

/**
 * The default sound devices, one media port each.
 */
public class AudDevManager
{
	private final AudioMedia playback = new AudioMedia();
	private final AudioMedia capture = new AudioMedia();

	public AudioMedia getPlaybackDevMedia() throws Exception
	{
		return playback;
	}

	public AudioMedia getCaptureDevMedia() throws Exception
	{
		return capture;
	}
}
