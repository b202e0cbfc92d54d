package com.zalvebex.util;

import com.renlalio.p2p.util.AdcP2PMD5;

/**
 * MD5 of a string as 32 lower-case hex digits, as request signatures expect.
 */
public class MD5Util
{
	/**
	 * Digest of the UTF-8 bytes of s; "" if MD5 is unavailable.
	 */
	public static String getMD5String(String s)
	{
		return AdcP2PMD5.md5(s);
	}
}
