/*
 * Holds a volatile run flag, initially true, so a change made by stopRun or startRun is visible to
 * threads polling getEnableRun.
 */
package com.renlalio.netty.core;

public class NTObjRunMonitor
{
	private volatile boolean EnableRun = true;

	public void stopRun()
	{
		EnableRun = false;
	}

	public void startRun()
	{
		EnableRun = true;
	}

	public boolean getEnableRun()
	{
		return EnableRun;
	}

}
