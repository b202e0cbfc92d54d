package com.zalvebex.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MessageDigestUtils {

	
	/**
	 * Hex MD5 of the string's default-charset bytes. If MD5 is unavailable, it returns hashCode as
	 * decimal text.
	 */
	public static String getHashKeyByMD5(String value) {
		String cacheKey=null;
		try {  
	        final MessageDigest mDigest = MessageDigest.getInstance("MD5");  
	        mDigest.update(value.getBytes());  
	        cacheKey = HexDump.toHexString(mDigest.digest());
	    } catch (NoSuchAlgorithmException e) {  
	        e.printStackTrace();
	        cacheKey = String.valueOf(value.hashCode());  
	    }
		return cacheKey;
	}

}
