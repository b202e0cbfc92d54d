/*
 * Short handler id constants in three ranges: 1 to 3, then 0x100 (256) and 0x101, then 0x1000
 * (4096).
 */
package com.renlalio.netty.core;

public class NTHandlers
{
	public static final short DEVICEUSER = 1;
	public static final short MESSAGE = 2;
	public static final short EXTRA_O2O = 3;

	public static final short WEBUSER = 0x100;
	public static final short SERVERUSER = 0x101;

	public static final short ROUTE = 0x1000;
}
