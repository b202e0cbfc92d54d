/*
 * Stand-in for LogCollector of the log-collector library (com.qihoo.linker.logcollector), whose
 * own source is not part of the project. init keeps the upload address and form fields; upload
 * dumps the device log (logcat) into a file and posts it there as multipart/form-data. Where no
 * logcat can be run (not an Android system) the file holds the reason instead.
 */
package com.qihoo.linker.logcollector;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class LogCollector
{
	private static final String TAG = "LogCollector";
	private static final String BOUNDARY = "----LogCollectorBoundary";

	private static Context sContext;
	private static String sUploadUrl;
	private static HttpParameters sParams;
	private static String sUserName;
	private static int sUserId;

	/**
	 * Debug mode lets JRLogHelper print the collector's own messages.
	 */
	public static void setDebugMode(boolean isDebug)
	{
		LogCollectorConstants.DEBUG = isDebug;
		JRLogHelper.enableDefaultLog = isDebug;
	}

	public static void init(Context c, String uploadUrl, HttpParameters params, String userName, int userId)
	{
		sContext = c;
		sUploadUrl = uploadUrl;
		sParams = params;
		sUserName = userName;
		sUserId = userId;
		JRLogHelper.d(TAG, "init " + uploadUrl);
	}

	/**
	 * Collects and posts the log on a worker thread. Does nothing before init.
	 */
	public static void upload()
	{
		if (sContext == null || sUploadUrl == null)
		{
			JRLogHelper.w(TAG, "upload before init");
			return;
		}
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					File logFile = collect();
					int code = post(logFile);
					JRLogHelper.i(TAG, "upload " + logFile.getName() + " -> " + code);
				}
				catch (IOException e)
				{
					JRLogHelper.e(TAG, "upload failed: " + e.toString());
				}
			}
		}).start();
	}

	/** The file the log is collected into, one per user, overwritten each time. */
	public static File getLogFile()
	{
		File dir = new File(sContext.getCacheDir(), "logcollector");
		dir.mkdirs();
		return new File(dir, sUserId + "_" + sUserName + ".log");
	}

	// Writes the current logcat buffer to the log file.
	private static File collect() throws IOException
	{
		File logFile = getLogFile();
		OutputStream out = new FileOutputStream(logFile);
		Process process;
		try
		{
			process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
		}
		catch (IOException e)
		{
			// No logcat where this runs (not an Android system): the file tells why it holds no log.
			out.write(("logcat: " + e.getMessage() + "\n").getBytes("UTF-8"));
			out.close();
			return logFile;
		}
		InputStream in = process.getInputStream();
		try
		{
			copy(in, out);
		}
		finally
		{
			out.close();
			in.close();
			process.destroy();
		}
		return logFile;
	}

	// Posts the form fields and the file (field "file"); returns the HTTP status.
	private static int post(File logFile) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(sUploadUrl).openConnection();
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		try
		{
			if (sParams != null)
			{
				for (Map.Entry<String, String> entry : sParams.getParams().entrySet())
				{
					out.write(("--" + BOUNDARY + "\r\n"
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
							+ entry.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			out.write(("--" + BOUNDARY + "\r\n"
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + logFile.getName() + "\"\r\n"
					+ "Content-Type: text/plain\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(logFile);
			try
			{
				copy(in, out);
			}
			finally
			{
				in.close();
			}
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.flush();
		}
		finally
		{
			out.close();
		}
		int code = conn.getResponseCode();
		conn.disconnect();
		return code;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0)
		{
			out.write(buffer, 0, n);
		}
	}
}
