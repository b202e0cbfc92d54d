/*
 * Builds ids by joining the current time in milliseconds and two random numbers with random UUID
 * hex digits.
 */
package com.renlalio.netty.core;

import java.util.UUID;

public class NTCommonTool {
	
    /**
     * 获取文件名guid
     */
    public static String getGUIDFileName() {
    	String s1 = getGUID();
        String s = UUID.randomUUID().toString().replace("-", "");
        // Keeps the result at 32 characters: a 17-character time prefix takes the UUID hex from
        // index 17, adding 15 characters.
        return s1 + s.substring(s1.length());
    }

    public static  String getGUID() {
        return  Long.toString(System.currentTimeMillis()) + ((int)(Math.random() * 100)) + ((int)(Math.random() * 77));
    }
	
}
