package com.zalvebex.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * File, package and view helpers shared by the player, the agent service and the zip tasks.
 */
public class CommonTool
{
	/**
	 * Deletes a directory with everything under it; a plain file is deleted as is. Delete results
	 * are ignored.
	 */
	public static void deleteDirectory(File dir)
	{
		if (dir == null || !dir.exists())
			return;
		if (dir.isDirectory())
		{
			deleteDirectoryFiles(dir);
		}
		dir.delete();
	}

	/**
	 * Deletes everything inside a directory, subdirectories included, and keeps the directory
	 * itself.
	 */
	public static void deleteDirectoryFiles(File dir)
	{
		if (dir == null || !dir.isDirectory())
			return;
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isDirectory())
			{
				deleteDirectory(files[i]);
			}
			else
			{
				files[i].delete();
			}
		}
	}

	/**
	 * Copies srcfile to dstfile; the destination comes first. An existing destination is
	 * overwritten. Errors are thrown to the caller.
	 */
	public static void copyFile(String dstfile, String srcfile) throws IOException
	{
		InputStream in = new FileInputStream(srcfile);
		try
		{
			OutputStream out = new FileOutputStream(dstfile);
			try
			{
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) > 0)
				{
					out.write(buffer, 0, len);
				}
				out.flush();
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Name after the last '/': "a/b.txt" gives "b.txt"; with no '/' the input comes back.
	 */
	public static String getFileNameNoPath(String filePath)
	{
		if (filePath != null && filePath.length() > 0)
		{
			int sep = filePath.lastIndexOf('/');
			if (sep > -1)
			{
				return filePath.substring(sep + 1);
			}
		}
		return filePath;
	}

	/**
	 * Folds runs of separators into one, so "/sdcard//vsplayer/" + "/db" gives
	 * "/sdcard/vsplayer/db".
	 */
	public static String PathCheck(String path)
	{
		if (path == null)
			return null;
		return path.replaceAll("/{2,}", "/");
	}

	/**
	 * True when the package manager knows the package.
	 */
	public static boolean isAppInstalled(Context context, String packageName)
	{
		try
		{
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	/**
	 * True when a running service belongs to the package (its package or its class name starts
	 * with the given name).
	 */
	public static boolean isServiceWork(Context context, String packageName)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null)
			return false;
		List<ActivityManager.RunningServiceInfo> list = am.getRunningServices(200);
		if (list == null)
			return false;
		for (ActivityManager.RunningServiceInfo info : list)
		{
			if (info.service == null)
				continue;
			if (packageName.equals(info.service.getPackageName())
					|| info.service.getClassName().startsWith(packageName))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * versionName of this application, or "" if it cannot be read.
	 */
	public static String getVersionName(Context context)
	{
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			if (info.versionName != null)
				return info.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Detaches the picture from the view and recycles its bitmap.
	 */
	public static void releaseImageView(ImageView imageView)
	{
		if (imageView == null)
			return;
		Drawable drawable = imageView.getDrawable();
		imageView.setImageDrawable(null);
		if (drawable instanceof BitmapDrawable)
		{
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled())
			{
				bitmap.recycle();
			}
		}
	}

	/**
	 * Closes c if it is not null; a failure to close is only printed.
	 */
	public static void closeQuietly(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
