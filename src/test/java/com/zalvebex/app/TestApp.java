package com.zalvebex.app;

/**
 * The program's application, less the System.exit that sysApp.onTerminate runs when Robolectric
 * tears a test down (it would end the test JVM).
 */
public class TestApp extends sysApp
{
	@Override
	public void onTerminate()
	{
	}
}
