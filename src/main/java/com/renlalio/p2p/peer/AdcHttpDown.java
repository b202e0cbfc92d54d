/*
 * Downloads one HTTP URL to a local file through a resumable temp file, reporting progress and a
 * numeric result code to an HttpDownEvent callback. httpDownload first sends a GET to read the
 * status and Content-Length. It skips the transfer if the target already has that length.
 * Otherwise it reopens the connection with a Range header starting at the temp file's current
 * length, appends into the temp file and renames it to the target. The counters downtotal and
 * alltotal are shared by do_downprogress, which turns them into percentage events, and by the
 * optional speed limiter driven by AdcCommonData.downSpeed.
 */
package com.renlalio.p2p.peer;

import com.renlalio.p2p.util.AdcCommonData;
import com.renlalio.p2p.util.AdcFileTool;
import com.renlalio.p2p.util.PLog;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class AdcHttpDown {
   
	/**
	 * The callback gets type 13 when a download starts, 12 for each progress step, and the final
	 * result code once at the end; the shown calls ignore its boolean return.
	 */
	public interface HttpDownEvent
	{
		public boolean do_DownProgressEvent(int type, long done, long total,String newtips,Object task);
	}
	private HttpDownEvent event=null;
	private Object eventObj=null;
	/**
	 * When set, a resumed temp file's existing length is not added to downtotal again;
	 * httpDownload sets it but never clears it.
	 */
	public boolean doadd=false;
	private long downtotal=0;
	/**
	 * Stays 100 until a positive Content-Length is read, so progress is a fraction of 100 before
	 * that.
	 */
	private long alltotal=100;
	/**
	 * Last reported fraction, kept across calls so do_downprogress can suppress tiny changes.
	 */
	private float lastProgress = 0;
	public void settask(Object obj)
	{
		eventObj=obj;
	}
	
	public AdcHttpDown(HttpDownEvent tempevent,Object tempeventObj) {
		this.event=tempevent;
		this.eventObj=tempeventObj;
	}
	
	private boolean isExit = false;
	/**
	 * Only the copy loop checks this flag, once after each read; the interrupted download returns
	 * 19 and keeps its temp file.
	 */
	public void do_interupt_download()
	{
		isExit=true;
	}
    
	/**
	 * Starts at index 1 because HttpURLConnection may put the status line at index 0. The key
	 * match ignores case. If no Content-Length is found, it returns 0, and a non-numeric
	 * value throws.
	 */
	private long getContentSize( HttpURLConnection conn)
	{
		int i = 1;
		while(true) 
		{ 
		   String mine = conn.getHeaderFieldKey(i); 
		   if (mine == null)
			 break; 
		   if(mine.equalsIgnoreCase("Content-Length")){ 
			   return Long.parseLong(conn.getHeaderField(i));
		   }else{ 
		   i++;
		   } 
		}
		return 0;//获取不到长度返回0;
	}
	
    
	 /**
	  * Returns 14 on a verified download, 24 if the target already matched, and 15 to 22 for the
	  * failure paths below; every path reports its code through the final event in finally.
	  */
	 public int httpDownload(String downfileUrl, String saveFullName,String tempDir) {
		 
		downtotal=0;
		int downret=13;
		
		event.do_DownProgressEvent(downret,0,100,"Task Startup",eventObj);
		/**获取文件名**/
		String fileName =AdcFileTool.getFileNameNoPath(saveFullName);
		// The temp file is the target's bare name plus ".http" inside tempDir, so its length is
		// the resume offset for the next call.
		String tempFileName = AdcFileTool.getFullPath(tempDir,fileName+".http");
		String savePath=AdcFileTool.getFilePath(saveFullName);
	  
		AdcFileTool.makeDir(savePath);
		AdcFileTool.makeDir(tempDir);
		
		 RandomAccessFile oSavedFile = null;
		 HttpURLConnection httpConnection = null;
		 InputStream input = null;
	     
		 try {
			 //创建URL 
			 URL url = new URL(downfileUrl);
			 
			 //打开http连接服务 
			 httpConnection = (HttpURLConnection) url.openConnection();
			 
			 //连接超时
			 httpConnection.setConnectTimeout(5000); 
			 
			 //读取所有服务器的数据
			 httpConnection.setRequestProperty( "Accept-Encoding", "identity" );
			 
			 //读取数据超时
			 httpConnection.setReadTimeout(5000); 
			 
			 // 获取下载文件的size 
			 httpConnection.setRequestMethod("GET");
			 // A non-200 answer to the probe ends the call with 15 before any file is touched.
			 if (httpConnection.getResponseCode() != 200) 
			 {
					PLog.Tracelog("网络错误码： " + httpConnection.getResponseCode()+" for "+downfileUrl);
					try { httpConnection.disconnect(); }
					catch (Exception e) { PLog.Tracelog("网络错误：conn.disconnect  for "+downfileUrl); }
					downret=15;
			 }
			 else
			 {
	 
			 long downfileLen = this.getContentSize(httpConnection)  ;
			 // A missing or zero Content-Length gives 16, so a response without a declared length
			 // is never downloaded.
			 if(downfileLen<=0)
			 {
					downret=16;
			 }
			 else
			 {
				 alltotal=downfileLen;
				 /**有名字的文件存在,就跳过*/
				 File oSaveFile = new File(saveFullName);
				 boolean bExists = false;
				 if (oSaveFile.exists()) 
				 {
	        	  long ret=oSaveFile.length();
				  // An existing target counts as done only when its size equals the server's
				  // length; any other size leads to deletion and a fresh download.
				  if(ret==downfileLen && ret!=0)
				  {
					 
					  downtotal+=downfileLen;
					  
					  do_downprogress();
					  
					  bExists = true;
					  try { httpConnection.disconnect(); } 
					  catch (Exception e) { PLog.Tracelog("\u65ad\u5f00\u7f51\u7edc\u8fde\u63a5\u9519\u8befa."); }
					  PLog.Tracelog("目标文件已存在成功:"+saveFullName);
					  downret=24;
				  }
				  else  oSaveFile.delete();
				 }
				 if (!bExists)
				 {
				    //.+http本地临时文件
				    File oSavedFileTmp = new File(tempFileName);
				    boolean bDownFromBreakPoint = false;
			        // If the temp file cannot be opened, the whole tempDir is deleted and
			        // recreated and the call ends with 17.
			        try { oSavedFile  = new RandomAccessFile(oSavedFileTmp, "rw"); }
				    catch(Exception ex) 
				    { 
				    	PLog.Tracelog("down err."+ex.getMessage()); 
					    bDownFromBreakPoint = true;
					    AdcFileTool.deleteFile(new File(tempDir),true);
					    File fdir=new File(tempDir);
					    fdir.mkdir();
					    downret=17;
			        }
			       
				     
				    if (!bDownFromBreakPoint) {
						  try
						  {
							 // Bytes already in the temp file from an earlier run; writing resumes
							 // here.
							 long iStartPos = oSavedFile.length();
							 if(iStartPos>0)
							 {
							 if(!doadd) downtotal+=iStartPos;
							 doadd=true;
							 do_downprogress();
							 }
				    			
								// A temp file longer than the remote file cannot be resumed, so it
								// is deleted and the call returns 18.
								if (downfileLen < iStartPos) 
								{
									 oSavedFileTmp.delete();
									 downret=18;
								} 
								else
								{
								   boolean over=true;
								   if(( downfileLen!= iStartPos)&&(downfileLen!=iStartPos))
								   {
									   oSavedFile.seek(iStartPos);
									   //关闭本次链接   	
									   httpConnection.disconnect(); 
									   // The probe connection only gave the status and length;
									   // this second connection carries the Range request.
									   httpConnection = (HttpURLConnection) url.openConnection();
									   
									   //连接超时
									   httpConnection.setConnectTimeout(10000); 
									   //读取数据超时
									   httpConnection.setReadTimeout(10000); 
									   // 下载文件
									   httpConnection.setRequestProperty("RANGE", "bytes=" + iStartPos + "-");
									   // A 206 answer keeps the seek position at iStartPos; only a
									   // plain 200 for a nonzero offset restarts the file from
									   // zero.
									   if (iStartPos > 0 && httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK)
									   {
										   // The range was ignored and the full body follows.
										   oSavedFile.setLength(0);
										   oSavedFile.seek(0);
										   downtotal = 0;
									   }
									   
									   input = httpConnection.getInputStream();
									   int sp=4096;
									   // With a limit, bao sets how many reads pass between speed
									   // checks, e.g. downSpeed 100 gives 1000/128 = 7 reads of up
									   // to 2048 bytes.
									   if(AdcCommonData.downSpeed>0)
									   {
										   sp=4096;
										   bao=Math.max(1,(AdcCommonData.downSpeed*10)/128);
									   }
									   
									   byte[] b = new byte[2048];
									   // Snapshots the time and downtotal so the first speed
									   // window measures only bytes from this connection.
									   initDownloadSpeed(sp);
									   int nRead=0;
									   
									   while ((nRead = input.read(b))!= - 1 ) 
									   {   
									        
										    // The buffer read when the flag is seen is not
										    // written, so the temp file length still marks where
										    // the next call resumes.
										    if(isExit)
										    {
										    	over=false;
										    	break;
										    }
										    
										    oSavedFile.write(b, 0, nRead);
									    	downtotal+=nRead;
									    	checkDownloadSpeed( System.currentTimeMillis(),bao) ;

									    }
									   
									   if(over)
									   {
										  //下载数据写入磁盘成功flush()刷新缓冲区错误处理
										  oSavedFile.getFD().sync();
										  
										  // 关闭下载文件
										  oSavedFile.close();
				
											// 关闭数据流  
										  input.close();
										  
										  try { httpConnection.disconnect(); }
										  catch (Exception e) {}
									   }
									   else
									   {
										  // 下载被中断
										  try { oSavedFile.close(); }
										  catch (Exception e) {}
										  try { input.close(); }
										  catch (Exception e) {}
										  try {httpConnection.disconnect(); } 
										  catch (Exception e) {
											  PLog.Tracelog("断开连接错误"+e.getMessage());
										  }
										  downret=19;
									   }
								   }
								   
								   // Also reached when the temp file already had the full length,
								   // which renames it without any request.
								   if(over)
								   {
									try {
										// On failure, only the temp file is deleted.
										oSavedFile.close();
										// Size is checked after the rename because renameTo
										// succeeding says nothing about content length: 14 if it
										// matches, 21 if not.
										if (!oSavedFileTmp.renameTo(oSaveFile)) {
											oSavedFileTmp.delete();
											PLog.Tracelog("文件改名错误.");
											downret=20;
										}else
										{ 
											if(oSaveFile.length()==downfileLen)
											{
											   PLog.Tracelog("目标文件下载成功:"+saveFullName);
											   downret=14;
								    					    
											}
										    else
										    {
										    	   PLog.Tracelog("目标文件错误,大小为"+oSaveFile.length()+"实际大小应该为:"+downfileLen);
										    	   downret=21;
										     }
										}
									} 
									catch (Exception e1) { 
										PLog.Tracelog("下载错误:"+e1.getMessage()); 
										downret=22;
									}
								   }
						   
								} 
						}
						 catch (Exception e) 
						 { 
							 PLog.Tracelog("下载错误:"+e.getMessage()); 
							 downret=22;
						}
				}
			  }
			  }
			  }
		}
		 catch (Exception e) {
			 PLog.Tracelog("下载错误:"+e.getMessage());
			 downret=22;
		 }
		finally{
			try {
		    	if(oSavedFile!=null) oSavedFile.close();
			  }
			 catch (Exception e) {}
			 
			 try {
			  if(input!=null) input.close();
					}catch(Exception e){} 
				
			try { if(httpConnection!=null) httpConnection.disconnect(); } 
			catch (Exception e) 
			{
				PLog.Tracelog("\u65ad\u5f00http\u8fde\u63a5\u9519\u8bef:");
			}
			// Sent on every exit path, including exceptions, after the start event of type 13.
			event.do_DownProgressEvent(downret,downtotal,alltotal,"",eventObj);
		}
		return downret;
	}

	 
	 /**
	  * Speed-limiter state: count tallies reads and is never reset, oldtime and last mark the
	  * start of the current window, shenyu holds its target duration in milliseconds.
	  */
	 int count = 0;
	 int bian = 1024;
	 float shenyu = 0;
	 float sltime = 0;
	 long last = 0;
	 long oldtime = 0;
	 long shenyutime = 0;
	 int bao = 10;
	 
	 private void initDownloadSpeed(int sp)
	 {
		 bian = sp;
		 shenyu = 0;
		 sltime = 0;
		 last = 0;
		 oldtime = 0;
		 shenyutime = 0;

		 	if(AdcCommonData.downSpeed>0)
		 	{
				oldtime = System.currentTimeMillis(); 
				last = downtotal;
		 	}
	 }
	 private void checkDownloadSpeed( long currenttime, int c) 
	 {
			 if ((((++count) % c) == 0))
			 {
				 long time = oldtime;
				 if(AdcCommonData.downSpeed>0)
		     	 {  
					try {
					long tc = (currenttime-time);
					long downlen = (downtotal-last);
					last = downtotal;
					
					
					// Milliseconds the window's bytes should take at downSpeed KB/s, e.g. 14336
					// bytes at 100 gives 14336000 / 102400 = 140.
					shenyu = (float)Math.ceil((1000*downlen)/(AdcCommonData.downSpeed*1024)*1.0f);
					System.out.println("shenyu ***:"+shenyu+"***downlen:"+downlen+"***tc:"+tc+"**downSpeed:"+AdcCommonData.downSpeed);
					
				    // Sleeps only for the gap between the target and the real elapsed time, e.g.
				    // target 140 and tc 40 sleeps 100 ms.
				    if (shenyu > tc) 
					{
				    	try {
				    			Thread.sleep((long)(shenyu - tc));
				    			System.out.println("shenyu 大于sleep ***:"+(shenyu-tc) );
					        }
					        catch (Exception ei) {}
					} 
					else 
					{
						 System.out.println("shenyu 小于sleep ***:"+(shenyu-tc) +"***downlen:"+downlen+"shenyu ***:"+shenyu);
					}
					
					// Taken after sleeping so the next window starts now.
					oldtime = System.currentTimeMillis();
					do_downprogress();
					}
					catch (Exception e) {}
				    } 
				 else
				 {
				    	System.out.println("downspeed:" +  "00000000000000000000");
				 }

			 }
	}
	 
	 private void do_downprogress()
	 {
		 if(event!=null)
		 {
		   float prog = (float)downtotal / alltotal;
		   // Events fire only when the fraction moves by more than 0.001, i.e. 0.1 percent.
		   if (Math.abs(prog - lastProgress) > 0.001) {
  			   lastProgress = prog;
  		       DecimalFormat df = new DecimalFormat();//格式化小数
			   String style = "0.00%";//保留两位小数
			   df.applyPattern(style);  
			   // The clamp applies only to the text; 0.5 is shown as "50.00%", and anything above
			   // 1 is shown as "100.00%".
			   prog = Math.min(prog, 1);
			   event.do_DownProgressEvent(12,downtotal,alltotal,df.format(prog),eventObj);
  		   }
		 }
	 }
	
}
