package com.renlalio.netty.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs long-lived workers of the link layer on a shared pool.
 */
public class NTTaskUtil
{
	private static ExecutorService sPool = null;

	private static synchronized ExecutorService getPool()
	{
		if (sPool == null)
		{
			sPool = Executors.newCachedThreadPool();
		}
		return sPool;
	}

	public static void pool(Runnable task)
	{
		getPool().execute(task);
	}
}
