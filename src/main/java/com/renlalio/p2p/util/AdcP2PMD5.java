package com.renlalio.p2p.util;

import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class AdcP2PMD5
{
	private static final char[] HEX = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	/**
	 * MD5 of the UTF-8 bytes of str as 32 lower-case hex digits; null or a failure gives "".
	 */
	public static String md5(String str)
	{
		if (str == null)
			return "";
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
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
		}
		return "";
	}
}
