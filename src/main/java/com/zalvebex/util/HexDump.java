package com.zalvebex.util;

/**
 * Byte arrays as upper-case hex text.
 */
public class HexDump
{
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * Two digits per byte, no separators: {0x0a, (byte) 0xff} gives "0AFF".
	 */
	public static String toHexString(byte[] array)
	{
		char[] buf = new char[array.length * 2];
		int j = 0;
		for (int i = 0; i < array.length; i++)
		{
			byte b = array[i];
			buf[j++] = HEX_DIGITS[(b >>> 4) & 0x0F];
			buf[j++] = HEX_DIGITS[b & 0x0F];
		}
		return new String(buf);
	}
}
