/*
 * Supplies a fixed version string; getVersion returns the same constant on every call.
 */
package com.renlalio.netty.core;

public class NTVersion
{
	public static String getVersion()
	{
		return "zalvebex.NT.Version.0001";
	}
}
