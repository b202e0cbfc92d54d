package com.renlalio.netty.core;

import android.support.v4.util.Pools;

import java.nio.charset.Charset;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * Wraps a netty ByteBuf for the link protocol. All numbers are big-endian. A string is an int32
 * count of UTF-8 bytes followed by the bytes (-1 stands for null); a byte array is an int32 count
 * followed by the bytes. writeDataBuffer and readDataBuffer move raw bytes with no prefix.
 */
public class NTDataBuffer
{
	private static final Pools.SynchronizedPool<NTDataBuffer> sPool = new Pools.SynchronizedPool<NTDataBuffer>(10000);
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private ByteBuf mBuffer;

	public NTDataBuffer()
	{
		mBuffer = Unpooled.buffer();
	}

	public NTDataBuffer(int initialCapacity)
	{
		mBuffer = Unpooled.buffer(initialCapacity);
	}

	/**
	 * Wraps the given buffer without copying; reads advance its reader index.
	 */
	public NTDataBuffer(ByteBuf buffer)
	{
		mBuffer = buffer;
	}

	/**
	 * A pooled instance holds no buffer until setBuffer is called.
	 */
	public static NTDataBuffer obtain()
	{
		NTDataBuffer instance = sPool.acquire();
		return (instance != null) ? instance : new NTDataBuffer((ByteBuf) null);
	}

	/**
	 * Drops the wrapped buffer (it is not released) and returns this instance to the pool.
	 */
	public void recycle()
	{
		mBuffer = null;
		sPool.release(this);
	}

	public void setBuffer(ByteBuf buffer)
	{
		mBuffer = buffer;
	}

	public ByteBuf getOrignalBuffer()
	{
		return mBuffer;
	}

	public int readableBytes()
	{
		return mBuffer.readableBytes();
	}

	public int readInt()
	{
		return mBuffer.readInt();
	}

	public void writeInt(int value)
	{
		mBuffer.writeInt(value);
	}

	public short readShort()
	{
		return mBuffer.readShort();
	}

	public void writeShort(short value)
	{
		mBuffer.writeShort(value);
	}

	public long readLong()
	{
		return mBuffer.readLong();
	}

	public void writeLong(long value)
	{
		mBuffer.writeLong(value);
	}

	public byte readByte()
	{
		return mBuffer.readByte();
	}

	public void writeByte(byte value)
	{
		mBuffer.writeByte(value);
	}

	/**
	 * Reads an int32 byte count and that many UTF-8 bytes. A count of -1 gives null.
	 */
	public String readString()
	{
		int len = mBuffer.readInt();
		if (len < 0)
		{
			return null;
		}
		byte[] bytes = new byte[len];
		mBuffer.readBytes(bytes);
		return new String(bytes, UTF8);
	}

	/**
	 * Writes the UTF-8 byte count as int32, then the bytes. null is written as count -1.
	 */
	public void writeString(String value)
	{
		if (value == null)
		{
			mBuffer.writeInt(-1);
			return;
		}
		byte[] bytes = value.getBytes(UTF8);
		mBuffer.writeInt(bytes.length);
		mBuffer.writeBytes(bytes);
	}

	/**
	 * Appends the readable bytes of data without a length prefix. data's reader index is left
	 * unchanged, so the same buffer can be written again.
	 */
	public void writeDataBuffer(NTDataBuffer data)
	{
		ByteBuf src = data.getOrignalBuffer();
		mBuffer.writeBytes(src, src.readerIndex(), src.readableBytes());
	}

	/**
	 * Copies the next len bytes into a new buffer.
	 */
	public NTDataBuffer readDataBuffer(int len)
	{
		NTDataBuffer data = new NTDataBuffer(len);
		data.mBuffer.writeBytes(mBuffer, len);
		return data;
	}

	/**
	 * Copies all remaining bytes into a new buffer.
	 */
	public NTDataBuffer readDataBuffer()
	{
		return readDataBuffer(mBuffer.readableBytes());
	}

	/**
	 * Writes len as int32, then the first len bytes of data.
	 */
	public void writeByteArray_len(byte[] data, int len)
	{
		mBuffer.writeInt(len);
		mBuffer.writeBytes(data, 0, len);
	}

	/**
	 * Reads an int32 count and that many bytes into the start of dst; returns the count. The
	 * count must not exceed dst.length.
	 */
	public int readByteArray_tobuf(byte[] dst)
	{
		int len = mBuffer.readInt();
		mBuffer.readBytes(dst, 0, len);
		return len;
	}
}
