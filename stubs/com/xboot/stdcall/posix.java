/*
 * Stand-in for com.xboot.stdcall.posix, the board vendor's JNI wrapper over posix open/close and
 * the MCU power on/off schedule ioctl. No device is touched: descriptors are handed out and the
 * last schedule sent to each path is kept.
 */
package com.xboot.stdcall;

import java.util.HashMap;
import java.util.Map;

public class posix
{
	private static int nextFd = 3;
	/** Open descriptors and their paths. */
	private static final Map<Integer, String> openFiles = new HashMap<>();
	/** Last schedule per device path: onHour, onMin, offHour, offMin, method. */
	private static final Map<String, int[]> schedules = new HashMap<>();

	public static synchronized int open(String path, int flags, int mode)
	{
		int fd = nextFd++;
		openFiles.put(fd, path);
		return fd;
	}

	/**
	 * Returns 0, or -1 when fd is not open.
	 */
	public static synchronized int poweronoff(byte onHour, byte onMin, byte offHour, byte offMin, byte method, int fd)
	{
		String path = openFiles.get(fd);
		if (path == null)
		{
			return -1;
		}
		schedules.put(path, new int[]{onHour, onMin, offHour, offMin, method});
		return 0;
	}

	public static synchronized int close(int fd)
	{
		return openFiles.remove(fd) != null ? 0 : -1;
	}

	/** The last schedule sent to path, or null. */
	public static synchronized int[] getSchedule(String path)
	{
		return schedules.get(path);
	}

	public static synchronized boolean isOpen(int fd)
	{
		return openFiles.containsKey(fd);
	}
}
