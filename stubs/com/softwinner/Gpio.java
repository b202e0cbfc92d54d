/*
 * Stand-in for com.softwinner.Gpio, the board vendor's JNI access to the SoC's GPIO pins.
 * No pin is driven: each write is recorded and reported as done (0).
 */
package com.softwinner;

import java.util.ArrayList;
import java.util.List;

public class Gpio
{
	/** Every write so far, in order, as "group,num,value" (e.g. "C,0,130"). */
	private static final List<String> writes = new ArrayList<>();

	public static synchronized int writeGpio(char group, int num, int value)
	{
		writes.add(group + "," + num + "," + value);
		return 0;
	}

	public static synchronized List<String> getWrites()
	{
		return new ArrayList<>(writes);
	}

	/** The last write, or null before any. */
	public static synchronized String getLastWrite()
	{
		return writes.isEmpty() ? null : writes.get(writes.size() - 1);
	}
}
