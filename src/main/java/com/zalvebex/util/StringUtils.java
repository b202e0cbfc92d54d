package com.zalvebex.util;

/**
 * String helpers for key material.
 */
public class StringUtils
{
	/**
	 * Two lower-case hex digits per byte, no separators: {0x0a, (byte) 0xff} gives "0aff".
	 */
	public static String bytesToHexStr(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++)
		{
			String hex = Integer.toHexString(bytes[i] & 0xFF);
			if (hex.length() == 1)
				sb.append('0');
			sb.append(hex);
		}
		return sb.toString();
	}
}
