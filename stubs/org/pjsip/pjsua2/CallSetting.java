/*
 * Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2, a SWIG wrapper over native pjsip).
 * Plain Java, no network: it keeps the state the calls change and raises the callbacks a SIP
 * stack would raise for them.
 */
package org.pjsip.pjsua2;

public class CallSetting
{
	private long audioCount = 1;
	private long videoCount = 0;

	public void setAudioCount(long value)
	{
		audioCount = value;
	}

	public long getAudioCount()
	{
		return audioCount;
	}

	public void setVideoCount(long value)
	{
		videoCount = value;
	}

	public long getVideoCount()
	{
		return videoCount;
	}
}
