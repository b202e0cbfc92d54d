/*
 * Prepares global device state at startup: initSystemParam derives storage paths into CommonData,
 * records the screen size, installs the bundled player service APK when needed, and shows a red
 * warning toast when there is no network. The order in initSystemParam matters because installApk
 * writes into CommonData.tempDir, which only initSystemPath sets. The parent object is cast to
 * Activity for the display metrics and the toast layout lookup, so it must be an Activity.
 */
package com.zalvebex.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.vs.tool.AndroidTool;
import com.vs.tool.Inifiles;
import com.vs.tool.Tool;
import com.zalvebex.util.CommonData;

import java.io.FileOutputStream;
import java.io.InputStream;

public class MainSysParamMgr {
	private Context ctx;
	private Object parent;
	
	public MainSysParamMgr(Context _ctx, Object _parent) {
		ctx = _ctx;
		parent = _parent;
	}
	
	public void initSystemParam() {
		// Path setup runs first so that the install step below already has tempDir to copy the APK
		// into.
		initSystemPath();
		initShow();
		initInstallApk();
		initService();
		initUsbListener();	
		initNetLinkStatus();	
	}
	
	private void initShow() {
		// Any failure, such as a parent that is not an Activity, is swallowed and leaves
		// CommonData.width and height as they were.
		try {
			DisplayMetrics dm = new DisplayMetrics(); 
			((Activity)parent).getWindowManager().getDefaultDisplay().getMetrics(dm);
			CommonData.width = dm.widthPixels;	// 屏幕宽度（像素）
			CommonData.height = dm.heightPixels;	// 屏幕高度（像素）
		}
		catch(Exception ex) {
		}
	}
	
	private void initNetLinkStatus() {
		if(!AndroidTool.isNetworkConnected(ctx)) {
			LayoutInflater inflater1 = LayoutInflater.from(ctx.getApplicationContext());
        	View layout =inflater1.inflate(R.layout.mytoast,(ViewGroup)((Activity)parent).findViewById(R.id.toast_layout_root));
        	TextView text = (TextView) layout.findViewById(R.id.text);
        	SpannableString ss = new SpannableString("设备没有连接网络");
        	// The span runs from 0 to 8, the full length of the eight-character message, so the
        	// whole text turns red; a range past the text length would make setSpan throw.
        	ss.setSpan(new ForegroundColorSpan(Color.RED), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        	text.setText(ss);
		    Toast toast = new Toast(ctx);
        	toast.setDuration(Toast.LENGTH_LONG);
        	toast.setView(layout);
        	toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();
		}
	}
	
	private void initUsbListener() {
	}

	private void initInstallApk() {
		// Retries the install while CommonData.isInstall stays set, stopping once the service
		// package is found or installNum reaches 5; installNum is not reset here, so attempts from
		// earlier calls count toward that limit.
		while (CommonData.isInstall == true) {
			installApk();
			CommonData.installNum++;
			if (AndroidTool.checkApkExist(ctx, "com.example.vsplayerservice") == true) CommonData.isInstall = false;
			if (CommonData.installNum >= 5) break;
		}
	}

	public void installApk() {
		// The update key in config2 picks the path: 0 skips the copy when the package is already
		// installed, any other number forces a reinstall and writes update back to 0 so later
		// calls do not force it again, and an unparsable value falls back to the installed check.
		// With no key found, the asset is copied and installed.
		String[] upd = Tool.loadConfig(new String[] { "update" } , CommonData.config2);
		if (upd != null && upd.length > 0) {
			try {
				int upint = Integer.parseInt(upd[0].trim());
				if (upint == 0) {
					if (AndroidTool.checkApkExist(ctx, "com.example.vsplayerservice")) return;
				}
				else {
					CommonData.updateapk = true;
					Tool.saveConfig("update!0", CommonData.config2);
				}
			}
			catch (Exception ex) {
				if (AndroidTool.checkApkExist(ctx, "com.example.vsplayerservice")) return;
			}
		}
		InputStream is = null;
		FileOutputStream fos = null;
		try { 
			is = ctx.getAssets().open("vsplayerservice.apk");
			fos = new FileOutputStream(CommonData.tempDir + "vsplayerservice.apk");
			int readLen = 0;
			byte[] buffer  = new byte[1024];
			while ((readLen = is.read(buffer, 0, 1024)) >= 0) fos.write(buffer, 0, readLen);
			// Streams are closed before Tool.install so the APK on disk is complete; the finally
			// block closes them again as a guard for the error path.
			fos.close();
			is.close();				
			Tool.install(CommonData.tempDir + "vsplayerservice.apk");
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		finally {
			try { if (fos != null) fos.close(); } catch (Exception e) {}
			try { if (is != null) is.close(); } catch (Exception e) {}
		}
	}
	
	public void initSystemPath() {
		Inifiles fi = new Inifiles();
		fi.ConfigInit(ctx);
		CommonData.isAppExit = false;
		CommonData.tempDir = CommonData.sdcardDir + "/temp/";
		CommonData.fileDir = CommonData.sdcardDir + "/files/";
		CommonData.TQDIR = CommonData.sdcardDir + "/tq";
		CommonData.HLDIR = CommonData.sdcardDir + "/hl";
		CommonData.updateDir = CommonData.sdcardDir + "/update/";
		CommonData.offDir = CommonData.sdcardDir + "/off/";
		CommonData.tDir = CommonData.sdcardDir + "/temp";
		CommonData.fDir = CommonData.sdcardDir + "/files";
		CommonData.uDir = CommonData.sdcardDir + "/update";
		CommonData.cDir = CommonData.sdcardDir + "/camera";
		CommonData.sdcardTemp = CommonData.sdcardDir + "/temp/";
		CommonData.config4 = CommonData.offDir + "config.ini";
		
		CommonData.playPath = CommonData.sdcardDir + "/zcfile/";
		CommonData.playStylePath = CommonData.playPath + "/full/";
		CommonData.playTextPath = CommonData.playStylePath + "/text/";
	}
	
	public void initService() {
    }

}
