/*
 * Contract for entities that decode from and encode to buffers for a given version.
 */
package com.renlalio.netty.core;

public interface NTSerializer
{
	void decode(NTDataBuffer buf, short version);

	NTDataBuffer encode(short version);
}
