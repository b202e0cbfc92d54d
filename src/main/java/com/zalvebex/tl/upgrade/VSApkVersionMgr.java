/*
 * Runs a single background check of the latest APK version, only over Wi-Fi, and passes the result
 * to sysApp. initApkVersionMgr creates the one instance and queues the check on sysApp.pool. The
 * task calls uninitApkVersionMgr when it ends, so a later init starts a fresh check.
 */
package com.zalvebex.tl.upgrade;

import android.content.Context;

import com.zalvebex.app.sysApp;
import com.zalvebex.tl.wifi.WIFIStatusMgr;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class VSApkVersionMgr
{
	private Context ctx = null;
	/**
	 * Not null while a check is queued or running, which makes a second init do nothing until the
	 * task clears it.
	 */
	private static VSApkVersionMgr ApkVerMgr = null;
	
	public VSApkVersionMgr(Context ctx)
	{
		this.ctx = ctx;
	}
	
	private void init()
	{
		do_checkapkversion();
	}
	
	private void release()
	{
	}

	private Runnable runnable_checkapkversion = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				if(WIFIStatusMgr.isNetworkConnected(ctx))
				{
					boolean isWIFIAvailable = false;
					// An active mobile connection makes this false even if Wi-Fi is also
					// connected.
					if (WIFIStatusMgr.isMobileConnected(ctx))
						isWIFIAvailable = false;
					else if (WIFIStatusMgr.isWifiConnected(ctx))
						isWIFIAvailable = true;
					//仅在wifi可用的情况下才进行版本检测
					if (isWIFIAvailable)
					{
						String url = CommonData.getUpdateServerAddr_Release()+"DownloadFile?filename="+CommonData.getapk_vertxt();
						boolean[] forceupdate = new boolean[1];
						String lastApkVersion = getServerVerCode(url, forceupdate);
						if(lastApkVersion!= null && !"".equals(lastApkVersion))
						{
							// Only a non-empty version name is stored; forceupdate[0] is true only
							// when the reply's ForceUpdate is "1".
							sysApp.setApkLastVersion(lastApkVersion, forceupdate[0]);
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Runs after a successful, failed or skipped check alike, so the instance is released
			// in every case.
			uninitApkVersionMgr();
		}
	};
	
	private synchronized void do_checkapkversion()
	{
		sysApp.pool.execute(runnable_checkapkversion);
	}

	/**
	 * Returns "" on any failure, and forceupdate must have at least one element. A missing
	 * ForceUpdate key also blanks verName, even after verName was read.
	 */
	public static String getServerVerCode(String verjsonPath, boolean[] forceupdate)
	{
		String verName = "";
		try
		{
			String verjson = NetworkTool.getContent(verjsonPath);
			VSLog.Tracelog("i", "apkVer", "verjson:" + verjson);
			JSONArray array = new JSONArray(verjson);
			if (array.length() > 0)
			{
				JSONObject obj = array.getJSONObject(0);
				try
				{
					verName = obj.getString("verName");
					String update = obj.getString("ForceUpdate");
					forceupdate[0] = "1".equals(update);
				}
				catch (Exception e)
				{
					verName = "";
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			verName = "";
		}
		
		return verName;
	}

	public static void initApkVersionMgr(Context ctx)
	{
		if(ApkVerMgr == null)
		{
			ApkVerMgr = new VSApkVersionMgr(ctx);
			ApkVerMgr.init();
		}
	}
	
	public static void uninitApkVersionMgr()
	{
		if(ApkVerMgr != null)
		{
			ApkVerMgr.release();
			ApkVerMgr = null;
		}
	}
}
