package com.vs.tool;

import android.content.Context;
import android.os.Environment;

import com.zalvebex.util.CommonData;

import java.io.File;

/**
 * Sets the storage root and the key/value config files that Tool.loadConfig and Tool.saveConfig
 * use.
 */
public class Inifiles
{
	/**
	 * CommonData.sdcardDir becomes the external storage root (the app files dir when no external
	 * storage is mounted); config, config2 and config3 are the ini files in it. The temp directory
	 * that the service APK is copied into is created here.
	 */
	public void ConfigInit(Context ctx)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			CommonData.sdcardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
		else
			CommonData.sdcardDir = ctx.getFilesDir().getAbsolutePath();
		CommonData.config = CommonData.sdcardDir + "/config.ini";
		CommonData.config2 = CommonData.sdcardDir + "/config2.ini";
		CommonData.config3 = CommonData.sdcardDir + "/config3.ini";
		File temp = new File(CommonData.sdcardDir + "/temp");
		if (!temp.exists())
			temp.mkdirs();
	}
}
