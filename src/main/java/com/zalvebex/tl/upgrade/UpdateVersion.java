/*
 * Checks a JSON version list on a server and, when it names a newer build, downloads that APK and
 * opens it for install. doInBackground fetches and parses the reply into newVerName and apk_url,
 * and compareVersion decides whether that version is newer. onPostExecute then asks the user, or
 * goes straight to showDownloadDialog when forceUpdate is set. The download runs on a plain thread
 * that writes into a cleared folder and reports through handler, which updates the dialog text
 * held in builder and calls Installdo once the file is complete. FileSize, downSize and isdowning
 * are shared by that thread, the handler and the cancel button.
 */
package com.zalvebex.tl.upgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.zalvebex.util.CommonData;
import com.zalvebex.util.CommonTool;
import com.zalvebex.util.VSLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateVersion extends AsyncTask<String, Void, Boolean>
{
	/**
	 * Holds the server's verCode, or -1 when the version reply is empty or lacks a field.
	 */
	private int newVerCode;
	public String newVerName;
	public String apk_url = "";
	public CustomDialogs.Builder builder;
	public CustomDialogs downloaddialog = null;
	public Context mcontext;
	public final String C_path_debug = "DownloadFile?filename=" + CommonData.c_apkname + "_nosign.apk";
	public File downPath;
	public int FileSize = 0;
	public int downSize = 0;
	public String oldVersion;
	/**
	 * Cleared by the cancel button; the download loop checks it after each read and stops writing.
	 */
	public boolean isdowning = true;
	private String TAG = "UpdateVersion";
	/**
	 * When true, the user is not asked before downloading, the download cannot be cancelled, and
	 * most failure toasts are not shown.
	 */
	private boolean forceUpdate = false;

	public UpdateVersion(Context context, String version, boolean forceUpdate)
	{
		mcontext = context;
		oldVersion = version;
		this.forceUpdate = forceUpdate;
	}
	
	public String getVersionName()//返回应用的当前版本名称
	{
		String version = null;
		try
		{
			PackageManager packageManager = mcontext.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(mcontext.getPackageName(), 0);
			version = packInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return version;
	}

	@Override
	protected Boolean doInBackground(String... params)
	{
		boolean result = false;
		boolean httpserveropen = false;
		// params[0] is the URL of the JSON version list, not of the APK.
		String url = params[0];
		try
		{
			httpserveropen = getServerVerCode(url);
			VSLog.Tracelog("i", TAG, "newVerCode:" + newVerCode + " newVerName:" + newVerName + " oldVersion:" + oldVersion);
			// Only a strictly newer server version gives true; an equal one, such as "1.2" against
			// "1.2.0", compares as 0.
			if (compareVersion(newVerName, oldVersion) > 0)
			{
				result = true;
			}
			else if (!forceUpdate)
				CommonData.vsToast.addToast("当前版本" + getVersionName() + "已经是最新版本！", 1, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// httpserveropen stays false when the reply was empty, was not valid JSON or lacked a
		// field, so each of these cases shows this toast.
		if (!forceUpdate)
		{
			if(!httpserveropen)
				CommonData.vsToast.addToast("未成功连接到版本管理服务器！", 1, true);
		}
		return result;
	}

	/**
	 * Returns true once the reply parses, even as an empty array, which leaves the version fields
	 * with their earlier values. An empty reply or a missing verCode, verName or url resets the
	 * fields to -1 and "" and returns false; JSON that cannot be parsed returns false without
	 * resetting them.
	 */
	private boolean getServerVerCode(String verjsonPath)
	{
		try
		{
			String verjson = NetworkTool.getContent(verjsonPath);
			VSLog.Tracelog("i", TAG, "verjson:" + verjson);
			if(verjson == null || "".equals(verjson))
			{
				newVerCode = -1;
				newVerName = "";
				return false;
			}
			JSONArray array = new JSONArray(verjson);
			if(array.length()>0)
			{
				JSONObject obj = array.getJSONObject(0);
				try
				{
					// verCode is read as a string and then parsed, so a non-numeric value reaches
					// the catch below, just like a missing key.
					newVerCode = Integer.parseInt(obj.getString("verCode"));
					newVerName = obj.getString("verName");
					apk_url = obj.getString("url");
				}
				catch (Exception e)
				{
					newVerCode = -1;
					newVerName = "";
					apk_url = "";
					return false;
				}
			}
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);
		// This runs on the UI thread, so the dialogs can be shown directly from here.
		if (result)
		{
			VSLog.Tracelog("i", TAG, "有新的版本需要更新..." + newVerName);
			if (!forceUpdate)
				showAlertDialog(null);
			else
				showDownloadDialog(null);
		}
	}
	
	public void showAlertDialog(View view)
	{
		CustomDialogs.Builder builder = new CustomDialogs.Builder(mcontext);
		builder.setMessage("当前版本：" + getVersionName() + ",检测到有新的版本" + newVerName + "，需要更新吗？");
		builder.setTitle(
				null
				);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				showDownloadDialog(null);
			}
		});
		builder.setNegativeButton("暂不更新", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		CustomDialogs b = builder.create();
		// Touching outside the dialog does not dismiss it, so the user has to pick one of the two
		// buttons.
		b.setCanceledOnTouchOutside(false);
		b.show();
	}

	public void showDownloadDialog(View view)
	{
		// Kept in the field because handler writes progress into builder.msgTextView after the
		// dialog has been created.
		builder = new CustomDialogs.Builder(mcontext);
		builder.setMessage("正在下载安装包...\n0%");
		builder.setTitle(!forceUpdate ? "更新" : "重大更新");
		// A forced update gets no cancel button, so isdowning can only be cleared during an
		// optional update.
		if (!forceUpdate)
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					isdowning = false;
				}
			});
		downloaddialog = builder.create();
		downloaddialog.setCanceledOnTouchOutside(false);
		downloaddialog.show();
		// The counters are reset before the thread starts, because handler reads them from the
		// first progress message on.
		downSize = 0;
		FileSize = 0;
		new Thread(downloads).start();
	}

	private Runnable downloads = new Runnable()
	{

		public void run()
		{
			// getFile deletes the old contents of the update folder first, so only this APK
			// remains there.
			downPath = new File(getFile(), CommonData.c_apkname+"-" + newVerName + ".apk");
			HttpURLConnection conn = null;
			try
			{
				// Release builds use the url field from the server JSON; other builds fetch the
				// unsigned APK from the update server through C_path_debug.
				if(CommonData.is_release_version)
				{
					VSLog.Tracelog("i", TAG, "path:" + apk_url);
					conn = (HttpURLConnection) new URL(apk_url).openConnection();
				}
				else
				{
					VSLog.Tracelog("i", TAG, "path:"+ CommonData.getUpdateServerAddr() + C_path_debug);
					conn = (HttpURLConnection) new URL(CommonData.getUpdateServerAddr() + C_path_debug).openConnection();
				}
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				// Any status other than 200 ends the run with no message and no toast.
				if (conn.getResponseCode() == 200)
				{
					FileOutputStream outStream = null;
					InputStream inputstream = null;
					try
					{
						outStream = new FileOutputStream(downPath);// 写到本地
						FileSize = conn.getContentLength();// 根据响应获取文件大小
						inputstream = conn.getInputStream();
						int len = -1;
						byte[] buffer = new byte[1024];// 缓冲区
						// isdowning is tested after each read, so a cancel takes effect at most
						// one 1 KB chunk later; every chunk written posts one progress message.
						while ((len = inputstream.read(buffer)) != -1 && isdowning)
						{
							outStream.write(buffer, 0, len);// 写入到文件
							downSize += len;
							Message msg = new Message();
							msg.what = 100;
							handler.sendMessage(msg);
						}
						inputstream.close();
						outStream.close();
						// getContentLength returns -1 when the server sends no length, so FileSize
						// <= 0 accepts any stream read to its end. With a known length, a short
						// body sends no completion message and no install starts.
						if (isdowning && (FileSize <= 0 || downSize >= FileSize))
							handler.sendEmptyMessage(200);
					}
					catch (Exception e)
					{
						if (!forceUpdate)
						{
							CommonData.vsToast.addToast("写文件失败", 1, true);
							File Cachedir = new File(CommonData.FILE_RES_UPDATEDOWN_PATH);
							if (!Cachedir.exists())
							{
								CommonData.vsToast.addToast("文件夹不存在！", 1, true);
							}
						}
					}
					finally
					{
						CommonTool.closeQuietly(inputstream);
						CommonTool.closeQuietly(outStream);
					}
				}
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				if (!forceUpdate)
				{
					CommonData.vsToast.addToast("未成功下载，连接不上文件服务器", 1, true);
				}
			}
			finally
			{
				if (conn != null)
					conn.disconnect();
			}
		}
	};

	/**
	 * Compares dot-separated versions part by part as numbers (1.0.10 is newer than 1.0.5); a
	 * version with a part that is not a number, such as 20230307-913, is compared as text.
	 */
	public static int compareVersion(String a, String b)
	{
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		try
		{
			for (int i = 0; i < Math.max(x.length, y.length); i++)
			{
				long p = i < x.length ? Long.parseLong(x[i].trim()) : 0;
				long q = i < y.length ? Long.parseLong(y[i].trim()) : 0;
				if (p != q)
					return p < q ? -1 : 1;
			}
			return 0;
		}
		catch (NumberFormatException e)
		{
			// The text fallback returns the difference from String.compareTo rather than just -1
			// or 1, so callers should test only its sign.
			return a.compareTo(b);
		}
	}
	private Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// what 100 is a progress update; every other message, including 200, is treated as
			// completion.
			if (msg.what == 100)
			{
				if (FileSize > 0)
				{
					// For example, 5120 of 20480 bytes gives 5120 * 100 / 20480 = 25; with an
					// unknown size the text keeps its last value.
					int x = downSize * 100 / FileSize;
					builder.msgTextView.setText("正在下载安裝包...\n" + x + "%");
				}
			}
			else
			{
				builder.msgTextView.setText("正在下载安裝包...\n" + 100 + "%");
				// downloaddialog is set to null after dismissing, so a repeated completion message
				// cannot start the installer a second time.
				if (downloaddialog != null)
				{
					try
					{
						downloaddialog.dismiss();
						downloaddialog = null;
						if (!forceUpdate)
							CommonData.vsToast.addToast("APK下载完成！", 1, true);
						else
						{
							Toast.makeText(mcontext, " APK下载完成！", Toast.LENGTH_LONG).show();
						}
						Installdo();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Toast.makeText(mcontext, "安装失败", Toast.LENGTH_LONG).show();
					}
				}
			}
		};
	};

	private void Installdo()
	{
		VSLog.Tracelog("i", TAG, "instlldo");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Hands the downloaded file to the system package installer as a file URI with the APK
		// MIME type.
		intent.setDataAndType(Uri.fromFile(downPath), "application/vnd.android.package-archive");
		mcontext.startActivity(intent);
	}

	private File getFile()
	{
		File Cachedir = new File(CommonData.FILE_RES_UPDATEDOWN_PATH);
		//先清空目录中的旧文件，再确保目录存在
		try
		{
			// Failures here are ignored, and the folder is returned even if clearing or creating
			// it failed.
			CommonTool.deleteDirectoryFiles(Cachedir);
		}
		catch (Exception e)
		{
		}
		try
		{
			if (!Cachedir.exists())
				Cachedir.mkdirs();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (!forceUpdate)
				CommonData.vsToast.addToast("存储卡异常",1, true);
		}
		return Cachedir;
	}
}
