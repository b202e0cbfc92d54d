/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, a SWIG wrapper over native pjsip).
 * Plain Java, no network: it keeps the state the calls change and raises the callbacks a SIP
 * stack would raise for them.
 */
package org.pjsip.pjsua2;

import java.util.ArrayList;
import java.util.List;

/**
 * An audio port of the conference bridge. startTransmit records the sink it now feeds.
 */
public class AudioMedia extends Media
{
	private final List<AudioMedia> sinks = new ArrayList<>();

	public static AudioMedia typecastFromMedia(Media media)
	{
		return (AudioMedia) media;
	}

	public void startTransmit(AudioMedia sink) throws Exception
	{
		if (!sinks.contains(sink))
		{
			sinks.add(sink);
		}
	}

	/**
	 * Whether this port transmits to sink (state kept by the stand-in).
	 */
	public boolean isTransmittingTo(AudioMedia sink)
	{
		return sinks.contains(sink);
	}
}
