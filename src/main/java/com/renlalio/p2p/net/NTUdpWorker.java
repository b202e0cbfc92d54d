package com.renlalio.p2p.net;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 队列工作者: run() takes queued items one at a time, in the order added, and hands each to
 * process(). The subclass starts it on a thread (see NTUdpPresenceWorker).
 */
public abstract class NTUdpWorker<T> implements Runnable
{
	private final LinkedBlockingQueue<T> mQueue = new LinkedBlockingQueue<T>();

	/**
	 * Queues an item for the worker thread; returns at once.
	 */
	public void add(T item)
	{
		mQueue.offer(item);
	}

	/**
	 * Loops until the thread is interrupted.
	 */
	@Override
	public void run()
	{
		while (!Thread.currentThread().isInterrupted())
		{
			T item;
			try
			{
				item = mQueue.take();
			}
			catch (InterruptedException e)
			{
				break;
			}
			process(item);
		}
	}

	public abstract void process(T item);
}
