/*
 * Launch activity shown at startup. It checks whether a separate service package is running and
 * starts it if it is installed, then initialises CommonData. After a short delay it requests
 * missing runtime permissions, sends a broadcast and routes by CommonData.runtype to the main
 * screen, the background service or the factory screen. A Runnable and a Handler implement a
 * forced-update check: its result either redirects the same way or downloads a new APK through
 * UpdateVersion. The poster image is released on destroy.
 */
package com.zalvebex.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalvebex.app.sysApp;
import com.zalvebex.tl.upgrade.UpdateVersion;
import com.zalvebex.tl.upgrade.VSApkVersionMgr;
import com.zalvebex.tl.utilbitmap.BitmapWorkerTask;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.CommonTool;
import com.zalvebex.util.VSLog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Date;

public class Appstart extends Activity
{
	private String TAG = "Appstart";
	
	private ImageView imageview_poster =null;	
	
	private static final int MSG_GET_SERVER_DATA_SUCCESS = 0x01;
	private static final int MSG_GET_SERVER_DATA_FAILED = 0x02;		//没有获取到服务器的数据
	private static final int MSG_FORCEAPKUPDATE_REDIRECT = 0x03;	//不需要升级
	private static final int MSG_FORCEAPKUPDATE_DOWNLOAD = 0x04;	//需要升级
	
	//定义一个权限请求码常量
	final int REQUEST_WRITE = 1;
	
	private String TAG1 = "Appstart";

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appstart);
		Log.d(TAG1, "onCreate:" + System.currentTimeMillis());
		initView();
		
		runServer(this); //运行server程序

		
		CommonData.init();
		do_redirect();
	}
	
	//运行server程序
	private void runServer(Context context)
	{
		// isInstallServices starts at 1 and drops to 0 only when the package is neither running
		// nor installed; if it is already running, nothing is launched.
		CommonData.isInstallServices=1;
		String packName = "com.linux.basics";
		if (!CommonTool.isServiceWork(context, packName))
		{
			if (CommonTool.isAppInstalled(context, packName))
			{
				PackageManager packageManager = getPackageManager();
				Intent openQQ = packageManager.getLaunchIntentForPackage(packName);
				startActivity(openQQ);
			}
			else
			{
				CommonData.isInstallServices=0;
				Toast.makeText(context, getResources().getString(R.string.noservice), Toast.LENGTH_LONG).show(); 
				//uninstalled
			}
		}		
	}
	
	
	private void initView()
	{
		imageview_poster = (ImageView)findViewById(R.id.appstart_poster_imageview);	
	}
	
	private void  loadLocalPoster()
	{
		File posterfile = new File(CommonData.Main_Poster_path);
		// A missing file leaves the image view unchanged, and any read or decode error is ignored.
		if(posterfile.exists())	//文件存在
		{
			FileInputStream fis;
			try
			{
				fis = new FileInputStream(CommonData.Main_Poster_path);
				Bitmap bitmap = BitmapFactory.decodeStream(fis);
				imageview_poster.setImageBitmap(bitmap);
				
				fis.close();
			}
			catch (Exception e)
			{
			}
		}		
	}
	
	private void displayPoster()
	{
		
	}
	
	private void do_redirect()
	{
		//系统版本低于6.0时延迟2秒启动
		int delayedTime = 100;
		if (Build.VERSION.SDK_INT<23){
			delayedTime = 2000;
		}
				
		// The Handler is created on the main thread in onCreate, so the routing below runs on the
		// UI thread once the delay ends.
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				sysApp.getUserFirstLogin();
				if (!CommonData.ENABLE_loginServer)	//查是否过期
				{
					Date date = new Date();
					Date datelimit = new Date();
					datelimit.setYear(115);
					datelimit.setMonth(11);
					datelimit.setDate(30);
					datelimit.setHours(8);
					datelimit.setMinutes(30);
					datelimit.setSeconds(1);
					
					if (date.compareTo(datelimit) > 0)
					{
					}
				}
				
				boolean isFirstLogin = false;
				if (isFirstLogin == false)
				{
					//赋权限给app
					init_base_permission();
					
					Intent intent = new Intent("hide.systemui");
					sendBroadcast(intent);
										
					switch (CommonData.runtype)
					{
						case 0:	//主机
						{
							// From API 23, finish comes before startActivity, and below it comes
							// after; both orders end with MainActivity shown and this activity
							// finished.
							if(android.os.Build.VERSION.SDK_INT>=23)
							{
								finish();
								startActivity(new Intent(Appstart.this, MainActivity.class));
							}
							else 
							{
								startActivity(new Intent(Appstart.this, MainActivity.class));
								finish();
							}
						}
						break;
	
						// Opens no activity: it sends a broadcast, starts demoService and
						// finishes, so no screen of this activity stays in front.
						case 1:
						{
							//专门的服务程序
							Intent intent_local = new Intent("com.vsservice.HIDE");
							sendBroadcast(intent_local);
							startService(new Intent(Appstart.this,demoService.class));
							
							finish();
						}
						break;
						// Any runtype other than 0, 1 or 2 starts nothing and leaves this screen
						// open.
						case 2:	//工厂界面
						{
							startActivity(new Intent(Appstart.this, FactoryActivity.class));					
							finish();
						}
					}
				}
			}
		}, delayedTime);
	}
	
	//初始化sd卡权限，位置权限，录音权限，电话状态权限
	private void init_base_permission()
	{
		//判断系统
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
	    {
    		// Only permissions not yet granted are requested, together in one request with code
    		// 123. The request is asynchronous, so the routing after this call goes on without
    		// waiting for the user's answer.
    		String[] permissions = new String[]{
    				Manifest.permission.WRITE_EXTERNAL_STORAGE,
    				Manifest.permission.ACCESS_FINE_LOCATION,
    				Manifest.permission.RECORD_AUDIO,
    				Manifest.permission.READ_PHONE_STATE
    		};

            ArrayList<String> toApplyList = new ArrayList<String>();
            for (String perm : permissions)
            {
            	if (ContextCompat.checkSelfPermission(Appstart.this, perm) != PackageManager.PERMISSION_GRANTED)
            	{
                    toApplyList.add(perm);
            		//进入到这里代表没有权限.
                }
            }
            
            // Sized exactly, so toArray fills this array rather than allocating a new one.
            String tmpList[] = new String[toApplyList.size()];
            if (!toApplyList.isEmpty())
            {
            	ActivityCompat.requestPermissions(Appstart.this, toApplyList.toArray(tmpList), 123);
            }	        
	    }
	}

	protected void create3DPost(ImageView imageView, String imgUrl)
	{
		// Loads imgUrl asynchronously through BitmapWorkerTask, and the callback only logs when
		// the bitmap arrives.
		BitmapWorkerTask task = new BitmapWorkerTask(this, null, false, false);
		// 图片加载完成时回调
		task.setCallback(new BitmapWorkerTask.PostCallBack()
		{
			@Override
			public void post(Bitmap bitmap)
			{
				VSLog.Tracelog("i", "TAG", "post....bitmap.");
			}
		});
		// 开始下载
		task.execute(imgUrl);
	}
	
	private boolean checkWifiConnected()
	{
		return true;
	}
	
	
	//检查APK是否需要强制升级
	private Runnable runnable_force_updateApk = new Runnable()
	{
		public void run()
		{
			// URL of the version file, built from the release update server and the version file
			// name; do_downloadAPK passes the same URL to UpdateVersion.
			String url = CommonData.getUpdateServerAddr_Release() + "DownloadFile?filename="	+ CommonData.getapk_vertxt();
			// One-element array that getServerVerCode fills through forceupdate[0], serving as an
			// out parameter.
			boolean[] forceupdate = new boolean[1];
			String lastApkVersion = null;
			lastApkVersion = VSApkVersionMgr.getServerVerCode(url, forceupdate);
			// A null or empty version skips the force-update test and falls through to the
			// redirect message.
			if (lastApkVersion != null && !"".equals(lastApkVersion))
			{
				sysApp.setApkLastVersion(lastApkVersion, forceupdate[0]);
				if (sysApp.checkForceUpdate())
				{
					VSLog.Tracelog4("i", TAG, "MSG_FORCEAPKUPDATE_DOWNLOAD");
					// Both outcomes are posted to handler with a 500 ms delay, and the return
					// keeps the redirect message from also being sent.
					handler.sendEmptyMessageDelayed(MSG_FORCEAPKUPDATE_DOWNLOAD,	500);
					return;
				}			
			}
			
			VSLog.Tracelog4("i", TAG, "MSG_FORCEAPKUPDATE_REDIRECT");
			handler.sendEmptyMessageDelayed(MSG_FORCEAPKUPDATE_REDIRECT,	500);			
		}
	};
	
	//处理升级检查结果
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			// Every message except a forced update ends in do_redirect.
			switch (msg.what) {
				case MSG_GET_SERVER_DATA_SUCCESS:
					do_redirect();
				break;
				case MSG_GET_SERVER_DATA_FAILED:
					do_redirect();
				break;
				case MSG_FORCEAPKUPDATE_REDIRECT:
					do_redirect();
				break;
				case MSG_FORCEAPKUPDATE_DOWNLOAD:
				{
					do_downloadAPK();
				}
				break;
			}
		}
	};	

	protected void do_downloadAPK()
	{
		//开始下载
		UpdateVersion updateversion = new UpdateVersion(Appstart.this, sysApp.getVersionName(), true);
		// The same version-file URL as the forced-update check goes first, followed by two null
		// arguments.
		String[] shows = { CommonData.getUpdateServerAddr_Release() + "DownloadFile?filename=" + CommonData.getapk_vertxt(), null, null };        	
		updateversion.execute(shows);
	}

	@Override
	public void onDestroy()
	{
		// Releases the poster before super.onDestroy; System.gc() is only a hint to the runtime.
		releaseImages();
		
		Log.d(TAG1, "appstart onDestroy:" + System.currentTimeMillis());
		super.onDestroy();
	}
	
	// 回收图片内存
	private void releaseImages()
	{
		CommonTool.releaseImageView(imageview_poster);
		System.gc();
	}
}
