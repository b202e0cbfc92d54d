/*
 * Wraps android.util.Log so that the four level methods write only when enableDefaultLog is true.
 * Otherwise they return RETURN_NOLOG without logging anything.
 */
package com.qihoo.linker.logcollector;

import android.util.Log;

/**
 * 打Log辅助程序,并根据配置<code>com.qihoo.linker.logcollector.LogCollectorConstants</code>
 * @see LogCollectorConstants
 *
 **/
public class JRLogHelper {

    /**
     * 是否设置输出默认log, 默认不输出
     */
	public static boolean enableDefaultLog = false;

    /**
     * Returned when logging is off, so callers can tell a skipped write from Log's result, which
     * is the number of bytes written.
     */
    private static final int RETURN_NOLOG = -1;

	public static int i(String tag, String message) {
		// A null message becomes an empty string before Log sees it, so a null never reaches the
		// platform logger.
		if (message == null) {
			message = "";
		}


		if(enableDefaultLog) {
			return Log.i(tag, message);
		}
		
		return RETURN_NOLOG;

	}

	public static int d(String tag, String message) {
		if (message == null) {
			message = "";
		}

		if(enableDefaultLog) {
			return Log.d(tag, message);
		}
		return RETURN_NOLOG;
	}

	public static int e(String tag, String message) {
		if (message == null) {
			message = "";
		}

		if(enableDefaultLog) {
			return Log.e(tag, message);
		}

		return RETURN_NOLOG;
	}

	public static int w(String tag, String message) {
		if (message == null) {
			message = "";
		}

		if(enableDefaultLog) {
			return Log.w(tag, message);
		}

		return RETURN_NOLOG;
	}
}
