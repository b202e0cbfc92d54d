package com.renlalio.p2p.peer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 按名称写入的P2P收发日志: each name has its own file "<name>.log" under logDir, one timestamped
 * line per writeLog call.
 */
public class LogInfo
{
	/**
	 * Folder of the log files; the process temp folder unless set before the first write.
	 */
	public static String logDir = System.getProperty("java.io.tmpdir") + File.separator + "p2plog";

	private String logName;

	public LogInfo(String name)
	{
		logName = name;
	}

	/**
	 * 写日志: appends the line; write failures are ignored. Instances of the same name share
	 * one file, so writes are serialized across all instances.
	 */
	public void writeLog(String info)
	{
		synchronized (LogInfo.class)
		{
			append(info);
		}
	}

	private void append(String info)
	{
		File dir = new File(logDir);
		if (!dir.exists())
			dir.mkdirs();
		File file = new File(dir, logName + ".log");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
		BufferedWriter writer = null;
		try
		{
			writer = new BufferedWriter(new FileWriter(file, true));
			writer.write(df.format(new Date()) + "  " + info + "\r\n");
			writer.flush();
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}
}
