/*
 * Logging helpers. writeLog appends timestamped lines to a per-day file under CommonData.LogDir
 * and echoes them to logcat. The Tracelog variants forward messages to android.util.Log at a
 * chosen level, each behind its own disable flag; no flag is assigned anywhere in this class, so
 * every variant forwards.
 */
package com.zalvebex.util;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/*
 * @brief: 日志写入文件
 */
public class VSLog {
	// 0:LOG
	private static boolean m_DisableTracelog = false;
	// 1:LOG2
	private static boolean m_DisableTracelog2 = false;
	// 2:LOG3
	private static boolean m_DisableTracelog3 = false;

	// 3:LOG4
	private static boolean m_DisableTracelog4 = false;
	

	/**
	 * Reset to 0 only when writeLog creates a new day file, so after a restart the count starts
	 * again from 0 even in an existing file.
	 */
	private static int logindex = 0; 
	/**
	 * 获取日志文件名
	 */
	private static String getDate() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// The name is the day's date plus ".log", so a new file starts with the first write of
		// each day.
		return df.format(new Date()) + ".log"; // new Date()为获取当前系统时间
	}

	/**
	 * 获取当前日期 yyyy-MM-dd HH:mm:ss
	 */
	private static String getDateTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return df.format(new Date()); // new Date()为获取当前系统时间
	}

	/**
	 * 写日志
	 * 
	 * @param info
	 *            日志内容
	 */
	public static void writeLog(String info) {
		// Null or empty messages are dropped before any file is touched.
		if (info == null || "".equals(info))
			return;

		File file = new File(CommonData.LogDir+File.separator+getDate());
		if (!file.exists()) {
			try {
				// After the day's file is created, the recursive call finds it existing, so the
				// version header is written once, as logindex 1, and the caller's line follows as
				// 2. Creation errors are swallowed.
				file.createNewFile();
				logindex = 0;
				writeLog("创建日志版本"+CommonData.fileVersion);
			} catch (Exception e) {
			}
		}
		BufferedWriter writer = null;
		try {
			// Opened in append mode and closed after each line; any write error is ignored.
			writer = new BufferedWriter(new FileWriter(file, true));// 第二个参数必须为true,追加文本
			logindex++;
			// Line format is the timestamp, two spaces, the message, "--logindex:" and the count,
			// ending in CRLF; logcat gets the same text without the count.
			writer.write(getDateTime() + "  " + info+"--logindex:"+logindex+ "\r\n");
			Log.v("message",getDateTime() + "  " + info);
			writer.flush();
		} catch (Exception e) {
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}

	}

	
	/**
	 * Tracelog
	 * 
	 * @param msg
	 *            日志
	 */
	public static void Tracelog(String level, String TAG, String msg) {
		if (m_DisableTracelog != true) {
			// Levels are the single letters i, e, v, w and d; any other level is dropped silently.
			if("i".equals(level)){
				Log.i(TAG, msg);
			}else if("e".equals(level)){
				Log.e(TAG, msg);
			}else if("v".equals(level)){
				Log.v(TAG, msg);
			}else if("w".equals(level)){
				Log.w(TAG, msg);
			}else if("d".equals(level)){
				Log.d(TAG, msg);
			}
		}
	}

	/**
	 * Tracelog
	 * 
	 * @param msg
	 *            日志
	 */
	public static void Tracelog(String msg) {
		if (m_DisableTracelog != true) {
			Log.i("", msg);
		}
	}
	
	/**
	 * Tracelog2
	 * 
	 * @param msg
	 *            日志2
	 */
	public static void Tracelog2(String level,String TAG,String msg) {
		if (m_DisableTracelog2 != true) {
		    if("i".equals(level)){
				Log.i(TAG, msg);
			}else if("e".equals(level)){
				Log.e(TAG, msg);
			}else if("v".equals(level)){
				Log.v(TAG, msg);
			}else if("w".equals(level)){
				Log.w(TAG, msg);
			}else if("d".equals(level)){
				Log.d(TAG, msg);
			}
		}
	}
	
	/**
	 * Tracelog3
	 * 
	 * @param msg
	 *            日志3
	 */
	public static void Tracelog3(String level,String TAG,String msg) {
		if (m_DisableTracelog3 != true) {
			if("i".equals(level)){
				Log.i(TAG, msg);
			}else if("e".equals(level)){
				Log.e(TAG, msg);
			}else if("v".equals(level)){
				Log.v(TAG, msg);
			}else if("w".equals(level)){
				Log.w(TAG, msg);
			}else if("d".equals(level)){
				Log.d(TAG, msg);
			}		
		}
	}
	
	/**
	 * Tracelog4
	 * 
	 * @param msg
	 *            日志4
	 */
	public static void Tracelog4(String level,String TAG,String msg) {
		if (m_DisableTracelog4 != true) {
			if("i".equals(level)){
				Log.i(TAG, msg);
			}else if("e".equals(level)){
				Log.e(TAG, msg);
			}else if("v".equals(level)){
				Log.v(TAG, msg);
			}else if("w".equals(level)){
				Log.w(TAG, msg);
			}else if("d".equals(level)){
				Log.d(TAG, msg);
			}		
		}	
	}
}
