package com.zalvebex.util;

import java.security.MessageDigest;

/**
 * MD5 of a string as 32 lower-case hex digits, as request signatures expect.
 */
public class MD5Util
{
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * Digest of the UTF-8 bytes of s; "" if MD5 is unavailable.
	 */
	public static String getMD5String(String s)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes("UTF-8"));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++)
			{
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0F];
				out[i * 2 + 1] = HEX[digest[i] & 0x0F];
			}
			return new String(out);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "";
		}
	}
}
