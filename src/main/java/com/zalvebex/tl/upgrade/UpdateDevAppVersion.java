/*
 * Checks a version server and, when a newer build exists, lets the user download the new APK and
 * hands the saved file to a callback. doInBackground fetches the version JSON through
 * getServerVerCode; onPostExecute shows a confirm dialog whose positive button opens a progress
 * dialog and starts the downloads Runnable on a plain thread. That thread writes the file and
 * posts messages 100 (progress) and 101 (finished) to handler, which updates the dialog and calls
 * UpdateAppEventIntf with type 1.
 */
package com.zalvebex.tl.upgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.zalvebex.util.CommonData;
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

/**
 * 程序自我更新版本的类
 */
public class UpdateDevAppVersion  extends AsyncTask<String, Void, Boolean> {
	
    /**
     * Parsed from "verCode" and set to -1 when the server entry is unusable; it is only logged,
     * while the update decision uses newVerName.
     */
    private int newVerCode;
    public   String newVerName;
    public   String oldVersion;
    private  String dev_apk_url = "";
	public   CustomDialogs downloaddialog = null;
	public   Context mcontext;
	//定义文件属性
	public   File downPath;
	public   int FileSize = 0;
	public   int downSize = 0;
	/**
	 * Cleared by the download dialog's cancel button; the download loop stops at its next check
	 * once this is false.
	 */
	public   boolean isdowning = true;	
	private  String TAG = "UpdateVersion";
	private  String downfile = "";
	public  CustomDialogs.Builder builder;
	
	/**
	 * 更新事件接口声明
	 * 
	 */
	public static interface UpdateAppEventIntf {
		/**
		 * type 1 is sent after a finished download, with filepath set to the saved APK path,
		 * appfilename set to newVerName and dailog passed as null.
		 */
		public void do_updateEvent(Object dailog, int type, String filepath,String appfilename);
	}
	
	private  UpdateAppEventIntf event = null;

    public UpdateDevAppVersion(Context con,String oldver,UpdateAppEventIntf eventcb){
    	this.mcontext = con;
    	this.oldVersion = oldver;
    	event = eventcb;
    }
    
	@Override
	protected Boolean doInBackground(String... url) {
		
		boolean result = false;
		boolean httpserveropen = false;
        String verjson = url[0];
        
        try {
			httpserveropen = getServerVerCode(verjson);
			VSLog.Tracelog("i", TAG, "newVerCode:"+newVerCode+" newVerName:"+newVerName+" oldVersion:"+oldVersion);
			// Plain lexicographic String comparison, not numeric: with oldVersion "1.5", "2.0"
			// counts as newer because '2' sorts after '1'. A null newVerName throws here, and the
			// catch leaves result false.
			if(newVerName.compareTo(oldVersion)>0){
				result = true;
			}
			else {
				CommonData.vsToast.addToast("源文件当前版本"+oldVersion+"已经是最新版本！", 1, true);
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        if(httpserveropen == false){
			CommonData.vsToast.addToast("未成功连接到版本管理服务器！", 1, true);
        }
		
		return result;
	}
	
    //获取版本号
    private boolean getServerVerCode(String verjsonpath) {
        // Starts true, so an empty JSON array returns true while leaving the version fields as
        // they were.
        boolean bresult = true;
    	try{
    		String verjson = NetworkTool.getContent(verjsonpath);
    		JSONArray array = new JSONArray(verjson);
    		if(array.length()>0){
    			JSONObject obj = array.getJSONObject(0);
    			try {
    				newVerCode = Integer.parseInt(obj.getString("verCode"));
    				newVerName = obj.getString("verName");
    				dev_apk_url = obj.getString("url");
    				// An empty url counts as no usable version: the fields are cleared and false
    				// is returned, the same as when a key is missing or verCode is not an integer.
    				if("".equals(dev_apk_url)){
    					newVerCode = -1;
    					newVerName = "";
    					dev_apk_url = "";
    					bresult = false;
    				}
    			} catch (Exception e) {
    				newVerCode = -1;
    				newVerName = "";
    				dev_apk_url = "";
    				bresult = false;
    			}
    		}
        } catch (Exception e) {
        	Log.e(TAG, e.getMessage());
        	bresult = false;
        }
        
        return bresult;
    }
    
  	@Override
  	protected void onPostExecute(Boolean result) {
  		super.onPostExecute(result);
  		if(result){
  			VSLog.Tracelog("i", TAG, "有新的版本需要更新..."+newVerName);
  			showAlertDialog(null);
  		}
  	}	
	
    /**
     * 提示版本更新
     */
    public void showAlertDialog(View view) {
    	
    	CustomDialogs.Builder builder = new CustomDialogs.Builder(mcontext);
        builder.setMessage("源文件当前版本："+oldVersion+",检测到有新的版本"+newVerName+"，需要下载吗？");
        
        //设置标题
        builder.setTitle(null);
        
        //设置确定按钮
        builder.setPositiveButton("立即下载",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        //显示下载进度条
                        showDownloadDialog(null);
                    }
                });
        //设置取消按钮
        builder.setNegativeButton("暂不下载",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // 创建对话框
        CustomDialogs b = builder.create();
        b.setCanceledOnTouchOutside(false);
        b.show();
    }
    
    
    public void showDownloadDialog(View view) {
  		builder = new CustomDialogs.Builder(mcontext);
  		builder.setMessage("正在下载安装包...\n0%");
  		
  		//设置标题
  		builder.setTitle(null);
  		
  		//设置取消按钮
  		builder.setNegativeButton("取消",
              new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                      //停止下载
                      isdowning = false;
                  }
              });
  		// 创建对话框
  		downloaddialog = builder.create();
  		//点击默认不消失
  		downloaddialog.setCanceledOnTouchOutside(false);
  		//显示下载dialog
  		downloaddialog.show();
  		
  		//定义文件属性
  		downSize = 0;
  		FileSize = 0;
  		
  		//开启线程去下载文件
  		new Thread(downloads).start();
  	}
    
    private Runnable downloads = new Runnable() {
   		
   		@Override
   		public void run() {
   			// Both names take characters 14 to 24 of newVerName, so it must be at least 25
   			// characters long; downfile is the path string given to the callback, downPath the
   			// File written to.
   			downfile = CommonData.FILE_DOWNLOAD_PATH + "vsplayer_" + newVerName.substring(14, 25) + ".apk";
   			downPath = new File(getFile(), "vsplayer_" + newVerName.substring(14, 25) + ".apk");
   			try {
   				VSLog.Tracelog("i", TAG, "dev_apk_url:"+dev_apk_url);
   				URL url = new URL(dev_apk_url);
   				//创建连接
   				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
   				conn.setConnectTimeout(5 * 1000);
   				conn.setRequestMethod("GET");
   				
   				// Only an HTTP 200 response downloads; any other status ends the thread without a
   				// message, leaving the dialog open.
   				if (conn.getResponseCode() == 200) {
   					//获取到文件的大小
   					FileOutputStream fos = new FileOutputStream(downPath);
   					InputStream is = null;
   					int len = 0;
   					try {
   						FileSize = conn.getContentLength();
   						is = conn.getInputStream();
   						byte[] buffer = new byte[4096];
   						// read runs before isdowning is checked, so after cancel one more block is
   						// read and dropped; message 100 is sent after every block written.
   						while ((len = is.read(buffer)) != -1 && isdowning) {
   							fos.write(buffer, 0, len);
   							downSize += len;
   							
   							//获取当前下载的大小情况
   							Message msg = new Message();
   							msg.what = 100;
   							//发送消息
   							handler.sendMessage(msg);
   						}
   					} finally {
   						try {
   							if (is != null) is.close();
   						} finally {
   							fos.close();
   						}
   					}
   					// len is -1 only when the stream ended rather than being cancelled; with an
   					// unknown length (FileSize -1) completion is accepted, otherwise downSize must
   					// reach FileSize, e.g. 1048576 of 1048576 bytes.
   					if (len == -1 && (FileSize <= 0 || downSize >= FileSize)) {
   						//下载完成
   						handler.sendEmptyMessage(101);
   					}
   					
   				}
   			} catch (MalformedURLException e) {
   				e.printStackTrace();
   			} catch (IOException e) {
   				e.printStackTrace();
   			}
   		}
   	};
   	
   	/**
   	 * Created with no Looper argument, so it is bound to the thread that constructs this object
   	 * and handleMessage runs there, which lets it change dialog views.
   	 */
   	private Handler handler = new Handler() {
    	   		@Override
    	   		public void handleMessage(Message msg) {
    	   			super.handleMessage(msg);
    	   			if (msg.what == 100) {
    	   				//显示正在下载的进度
    	   				if (FileSize > 0) {
    	   					// Integer percent: 524288 bytes of 2097152 gives 52428800 / 2097152 =
    	   					// 25.
    	   					int x = (downSize * 100 / FileSize);
    	   					builder.msgTextView.setText("正在下载广告机APK...\n" + x + "%");
    	   				}
    	   			} else if (msg.what == 101) {
    	   				//下载完成
    	   				builder.msgTextView.setText("正在下载广告机APK...\n100%");
    	   				
    	  				//界面UI处理
    	   				if (downloaddialog != null)  {
    	   					try {
        	   					downloaddialog.dismiss();
        	   					downloaddialog = null;
    							CommonData.vsToast.addToast("下载广告机APK下载完成！",
    									1, true);
        	   					
        	   					if (event != null) {
        	   						event.do_updateEvent(null, 1, downfile, newVerName);
        	   					}
    					}
    					catch (Exception e) {
    					}
    	   				}
    	   				
    	   			}
    	   		}
    };
   	

    
	//获取文件
	private File getFile() {
		// Creates CommonData.FILE_DOWNLOAD_PATH on demand; a directory that cannot be created
		// surfaces later as an IOException when the file is opened.
		File Cachedir = new File(CommonData.FILE_DOWNLOAD_PATH);
		if (!Cachedir.exists()) {
			//创建文件路径
			Cachedir.mkdirs();
		}
		return Cachedir;
	}
	

}
