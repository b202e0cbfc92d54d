package com.zalvebex.utils;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Runs shell commands, through su when the device grants root.
 */
public class ShellUtils
{
	private static final String TAG = "ShellUtils";
	private static final String COMMAND_SU = "su";
	private static final String COMMAND_SH = "sh";

	/**
	 * True when "su" runs a command and exits with 0.
	 */
	public static boolean checkRootPermission()
	{
		return execCommand("echo root", true) == 0;
	}

	/**
	 * Runs the command as root when root is granted, otherwise in a plain shell. Returns the
	 * exit value, or -1 when the shell could not be started.
	 */
	public static int execAutoRoot(String command)
	{
		return execCommand(command, checkRootPermission());
	}

	/**
	 * Writes the command to su or sh, waits for the shell to end and returns its exit value
	 * (-1 when it could not run).
	 */
	private static int execCommand(String command, boolean isRoot)
	{
		Process process = null;
		DataOutputStream os = null;
		int result = -1;
		try
		{
			process = new ProcessBuilder(isRoot ? COMMAND_SU : COMMAND_SH).redirectErrorStream(true).start();
			os = new DataOutputStream(process.getOutputStream());
			os.write(command.getBytes());
			os.writeBytes("\n");
			os.writeBytes("exit\n");
			os.flush();
			drain(process.getInputStream());
			drain(process.getErrorStream());
			result = process.waitFor();
		}
		catch (Exception e)
		{
			Log.e(TAG, "execCommand: " + command + " " + e.toString());
		}
		finally
		{
			try
			{
				if (os != null)
					os.close();
			}
			catch (IOException e)
			{
			}
			if (process != null)
				process.destroy();
		}
		return result;
	}

	// Reads a stream to its end so the shell never blocks on a full pipe.
	private static void drain(InputStream in) throws IOException
	{
		byte[] buffer = new byte[1024];
		while (in.read(buffer) > 0)
		{
		}
	}
}
