package com.renlalio.netty.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one instance of each registered NTHandler, keyed by its getId().
 */
public class NTHandlerManager
{
	private static NTHandlerManager mInstance = null;

	private final Map<Short, NTHandler> mHandlers;

	private NTHandlerManager()
	{
		mHandlers = new ConcurrentHashMap<Short, NTHandler>();
	}

	public static synchronized NTHandlerManager getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new NTHandlerManager();
		}
		return mInstance;
	}

	/**
	 * Makes an instance with the public no-arg constructor. A later registration with the same
	 * id replaces the earlier one; a class that cannot be made is logged and skipped.
	 */
	public void register(Class<? extends NTHandler> handlerClass)
	{
		try
		{
			NTHandler handler = handlerClass.newInstance();
			mHandlers.put(handler.getId(), handler);
		}
		catch (Exception e)
		{
			NTLog.Tracelog("e", "NTHandlerManager", "register error: " + handlerClass.getName() + " " + e.getMessage());
		}
	}

	public NTHandler find(short id)
	{
		return mHandlers.get(id);
	}
}
