package com.vs.tool;

import com.zalvebex.util.CommonTool;
import com.zalvebex.utils.ShellUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Key/value config files, file copies and deletes, and APK install.
 * The config files are java.util.Properties files: saveConfig takes "key!value%key!value",
 * merges the pairs into what the file already holds and writes it back; loadConfig reads the
 * values back by key.
 */
public class Tool
{
	/**
	 * Values for the keys, in the same order. Returns null when the file is missing or unreadable,
	 * or when any of the keys is absent.
	 */
	public static synchronized String[] loadConfig(String[] keys, String file)
	{
		File f = new File(file);
		if (!f.isFile())
			return null;
		Properties prop = new Properties();
		InputStream in = null;
		try
		{
			in = new FileInputStream(f);
			prop.load(in);
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
			}
			catch (IOException e)
			{
			}
		}
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++)
		{
			values[i] = prop.getProperty(keys[i]);
			if (values[i] == null)
				return null;
		}
		return values;
	}

	/**
	 * Pairs are split on '%', key and value on '!', both trimmed; a part without exactly one '!'
	 * is skipped. Keys already in the file and not named here are kept.
	 */
	public static synchronized boolean saveConfig(String content, String file)
	{
		if (content == null || content.length() < 3)
			return false;
		File f = new File(file);
		Properties prop = new Properties();
		if (f.isFile())
		{
			InputStream in = null;
			try
			{
				in = new FileInputStream(f);
				prop.load(in);
			}
			catch (Exception e)
			{
			}
			finally
			{
				try
				{
					if (in != null)
						in.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		String[] sts = content.split("\\%");
		for (int i = 0; i < sts.length; i++)
		{
			String[] s2 = sts[i].split("\\!");
			if (s2.length == 2)
			{
				prop.setProperty(s2[0].trim(), s2[1].trim());
			}
		}
		File parent = f.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(f);
			prop.store(out, "");
			out.getFD().sync();
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			try
			{
				if (out != null)
					out.close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * Deletes a directory and everything under it (a plain file is deleted as is).
	 */
	public static void deleteDirectory(File dir)
	{
		CommonTool.deleteDirectory(dir);
	}

	/**
	 * Empties a directory and keeps the directory itself.
	 */
	public static void deleteDirectory2(File dir)
	{
		CommonTool.deleteDirectoryFiles(dir);
	}

	/**
	 * Copies src to dst, replacing dst. With delsrc the source is removed after a good copy, so
	 * the call becomes a move. Returns false on any error.
	 */
	public static boolean copyFile(boolean delsrc, String src, File dst)
	{
		File srcFile = new File(src);
		if (!srcFile.isFile())
			return false;
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = new FileInputStream(srcFile);
			out = new FileOutputStream(dst);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, len);
			}
			out.flush();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			}
			catch (IOException e)
			{
			}
		}
		if (delsrc)
			srcFile.delete();
		return true;
	}

	/**
	 * Installs (or reinstalls, keeping data) the APK at path with the package manager shell
	 * command, as root when the device allows it, and waits for it to finish. True when pm
	 * exits with 0.
	 */
	public static boolean install(String path)
	{
		return ShellUtils.execAutoRoot("pm install -r " + path) == 0;
	}
}
