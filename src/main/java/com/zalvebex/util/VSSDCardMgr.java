package com.zalvebex.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.text.format.Formatter;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Storage sizes of the internal flash and the SD card, and the SD card mount point.
 * The forms with a Context give text such as "1.5 GB"; the others give bytes.
 */
public class VSSDCardMgr
{
	public VSSDCardMgr()
	{
	}

	/* ---------------- internal flash ---------------- */

	public static long getRomTotalSize()
	{
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	public static long getRomAvailableSize()
	{
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	public static String getRomTotalSize(Context context)
	{
		return Formatter.formatFileSize(context, getRomTotalSize());
	}

	public static String getRomAvailableSize(Context context)
	{
		return Formatter.formatFileSize(context, getRomAvailableSize());
	}

	/* ---------------- SD card ---------------- */

	/**
	 * Bytes of the volume holding path; 0 when no card is mounted (path null or missing).
	 */
	public static long getSDTotalSize(String path)
	{
		if (path == null || !new File(path).exists())
			return 0;
		StatFs stat = new StatFs(path);
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	public static long getSDAvailableSize(String path)
	{
		if (path == null || !new File(path).exists())
			return 0;
		StatFs stat = new StatFs(path);
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	public static String getSDTotalSize(Context context, String path)
	{
		return Formatter.formatFileSize(context, getSDTotalSize(path));
	}

	public static String getSDAvailableSize(Context context, String path)
	{
		return Formatter.formatFileSize(context, getSDAvailableSize(path));
	}

	/* ---------------- mount points ---------------- */

	/**
	 * Path of the first mounted volume that is removable (is_removable true) or not removable
	 * (false); null when there is none.
	 */
	public static String getStoragePath(Context context, boolean is_removable)
	{
		StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		if (sm == null)
			return null;
		try
		{
			if (Build.VERSION.SDK_INT >= 24)
			{
				List<StorageVolume> volumes = sm.getStorageVolumes();
				for (StorageVolume volume : volumes)
				{
					if (volume.isRemovable() != is_removable)
						continue;
					if (!Environment.MEDIA_MOUNTED.equals(volume.getState()))
						continue;
					String path = getVolumePath(volume);
					if (path != null)
						return path;
				}
			}
			else
			{
				// Before API 24 the volume list and its fields are only reachable by reflection.
				Object[] volumes = (Object[]) sm.getClass().getMethod("getVolumeList").invoke(sm);
				for (Object volume : volumes)
				{
					Class<?> c = volume.getClass();
					boolean removable = (Boolean) c.getMethod("isRemovable").invoke(volume);
					if (removable != is_removable)
						continue;
					String path = (String) c.getMethod("getPath").invoke(volume);
					if (path != null && Environment.MEDIA_MOUNTED.equals(Environment.getStorageState(new File(path))))
						return path;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	// StorageVolume.getDirectory() from API 30; the hidden getPath() before it.
	private static String getVolumePath(StorageVolume volume) throws Exception
	{
		if (Build.VERSION.SDK_INT >= 30)
		{
			File dir = volume.getDirectory();
			return dir == null ? null : dir.getAbsolutePath();
		}
		Method getPath = StorageVolume.class.getMethod("getPath");
		return (String) getPath.invoke(volume);
	}

	/**
	 * Looks up the mounted SD card after a mount broadcast. When one is found it becomes
	 * CommonData.extSdDir, MOUNTED_SD turns 1 and message 49 goes to CommonData.handler, the same
	 * as UsbReceiver does below API 28. Returns the path, or null.
	 */
	public static String GetSdPath(Context context)
	{
		String path = getStoragePath(context, true);
		if (path != null)
		{
			CommonData.MOUNTED_SD = 1;
			CommonData.extSdDir = path;
			if (CommonData.handler != null)
				CommonData.handler.obtainMessage(49).sendToTarget();
		}
		return path;
	}
}
