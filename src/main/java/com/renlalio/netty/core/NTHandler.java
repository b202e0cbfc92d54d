/*
 * Abstract handler identified by a short id that dispatches data of type T with its connection,
 * event callback and user data.
 */
package com.renlalio.netty.core;

public abstract class NTHandler<T>
{
	public abstract short getId();

	public abstract void dispatch(
			final NTEventUtil.NTConnectionEvent event,
			final NTConnection connection,
			T data,
			Object UserData
	);
}
