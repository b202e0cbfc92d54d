/*
 * Downloads each entry of downloadlist over HTTP into its temp file, resumes partial temp files
 * with a Range request, renames the finished file to its destination and unzips .zip files into a
 * directory with the same name minus the extension. startDownLoadWorks walks the list and calls
 * get for each file, retrying up to five times with a 5 second pause, and stops the whole list
 * after the fifth failure. Every byte counted is added to the shared CommonData.downtotal, which
 * do_downprogress shows against CommonData.alltotal in the status bar. Setting out to true stops
 * work between reads and between attempts.
 */
package com.zalvebex.tl.https;

import android.os.Handler;
import android.util.Log;

import com.vs.tool.Tool;
import com.seltelin.appstatusbar.VSStatusbarMgr;
import com.zalvebex.tl.model.ZYHttpDownData;
import com.zalvebex.util.CommonData;
import com.zalvebex.util.VSLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZYHttpDown {

	

	/**
	 * Polled by get's read loop and by the retry loop; once true, both return early and leave any
	 * partial temp file in place.
	 */
	public boolean out = false;
	/**
	 * Reset for each file; get sets it after adding an existing temp file's length to downtotal,
	 * so retries of the same file don't add it again.
	 */
	public boolean doadd = false;
	private int down;

	public ArrayList<ZYHttpDownData> downloadlist = new ArrayList<ZYHttpDownData>();
	/**
	 * Set only when one file fails five times; it picks which branch of startDownLoadWorks'
	 * finally runs.
	 */
	boolean isErrorFinish = false;
	private String TAG = "ZYHttpDown";
	
	/**
	 * do_downprogress refreshes the status text only when the ratio moves more than 0.001 from
	 * this value.
	 */
	private float lastProgress = -1.0f;

	/**
	 * Returns false if opening the archive or any entry fails, but a failed entry does not stop
	 * the remaining entries from being extracted.
	 */
	public static boolean unzip(String zipFile, String targetDir) {
		boolean bRet = true;
		int BUFFER = 4096; // 这里缓冲区我们使用4KB，
		String strEntry; // 保存每个zip的条目名称

		// The slash lets entry names be appended as paths, e.g. "/a/b" plus "x.txt" gives
		// "/a/b/x.txt".
		if (!targetDir.endsWith("/")) {
			targetDir += "/";
		}
		ZipInputStream zis = null;
		try {
			FileInputStream fis = new FileInputStream(zipFile);
			zis = new ZipInputStream(new BufferedInputStream(fis));

			ZipEntry entry; // 每个zip条目的实例

			while ((entry = zis.getNextEntry()) != null) {

				try {
					Log.i("Unzip: ", "=" + entry);
					int count;
					byte data[] = new byte[BUFFER];
					strEntry = entry.getName();

					File entryFile = new File(targetDir + strEntry);
					// 跳过会解压到目标目录之外的条目
					if (!entryFile.getCanonicalPath().startsWith(new File(targetDir).getCanonicalPath() + File.separator)) {
						// An entry such as "../x" resolves outside targetDir and is skipped
						// without marking the result false.
						continue;
					}
					String fdir;
					// Only file entries are written; parent directories are created as needed.
					if (!entry.isDirectory()) {
						fdir = entryFile.getParent();
						File entryDir = new File(fdir);
						if (!entryDir.exists()) {
							try {
								// isDirectory covers a directory that exists by the time mkdirs
								// runs, which makes mkdirs return false.
								if (entryDir.mkdirs() || entryDir.isDirectory()) {
									VSLog.Tracelog("i", "mkdir", "exists:" + fdir);
								} else {
									VSLog.Tracelog("i", "mkdir", "not exists:" + fdir);
								}

							} catch (Exception e) {
								VSLog.Tracelog("i", "mkdir", "mkdir error!");
								e.printStackTrace();
							}
						}
						FileOutputStream fos = new FileOutputStream(entryFile);
						BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
						try {
							// read returns -1 at the end of the current entry, not the end of the
							// archive.
							while ((count = zis.read(data, 0, BUFFER)) != -1) {
								dest.write(data, 0, count);
							}
							dest.flush();
						} finally {
							dest.close();
						}

					}
				} catch (Exception ex) {
					bRet = false;
					ex.printStackTrace();
				}
			}
			zis.close();
		} catch (Exception cwj) {
			bRet = false;
			cwj.printStackTrace();
		} finally {
			try {
				if (zis != null) {
					zis.close();
				}
			} catch (Exception ex) {

			}
		}
		return bRet;
	}

	/**
	 * Blocks the calling thread, including the 5 second retry pauses; totalsize and downsize only
	 * seed the status text and lastProgress.
	 */
	public void startDownLoadWorks(final long totalsize,long downsize,Handler handler) {
		
		//根据downsize控制当前已下载进度
		lastProgress = downsize;
		VSStatusbarMgr.show_StatusBar();
		VSStatusbarMgr.do_setStatusText("↓:",totalsize,downsize);

		try {

			for (ZYHttpDownData data : downloadlist) {
				if (data.url == null || "".equals(data.url)) {
					VSLog.Tracelog("i", TAG," url null....");
					continue;
				}

				doadd = false;
				// A non-zip file already at its expected size counts as done; for a zip the temp
				// file is always removed, so zips never resume.
				if (!data.dstFileName.endsWith(".zip")) {
					boolean jugeCon = false;
					File dstFile = new File(data.dstFileName);
					if (dstFile.exists()) {
						// 继续判断现有文件的大小属性是否正确
						if (dstFile.length() == data.size) {
							CommonData.downtotal += data.size;
							jugeCon = true;
						} else {
							dstFile.delete();
						}
					}
					if (jugeCon) {

						continue;
					}
				} else {
					File dstFile = new File(data.tmpFileName);
					if (dstFile.exists()) {
						dstFile.delete();
					}
				}

				int iErrorCount = 0;
				isErrorFinish = false;		//每一次都重置错误

				while (true) {
					if (out == true) {
						return;
					}
					
					// 如果get返回0就说明下载失败
					int ret = 0;

					// get returns 0 on failure; both 1 and 2 mean this file is finished.
					ret = get(data.url, new File(data.tmpFileName), new File(data.dstFileName));
					
					if (ret != 0) {
						// 下载完成，继续下一个文件
						break;
					}

					iErrorCount++;
					// After the fifth 0, the whole list stops, not just this file.
					if(iErrorCount >= 5){
						isErrorFinish = true;		//此处为异常结束
						return;
					}
					if (out == true) {
						return;
					}
					// 睡眠一会儿后重新下载
					try{
						Thread.sleep(5 * 1000);
					}catch(Exception e){
						VSLog.Tracelog("i", TAG, "http down error:" + data.url);
					}
				}
			}
		} finally {
			// A return caused by out also arrives here with isErrorFinish false, so it takes the
			// success branch.
			if (!isErrorFinish) {
				VSStatusbarMgr.do_setStatusText("↓ OK");
				VSStatusbarMgr.hide_StatusBarDelay(2000);
				// Saves progress as "downtotal!N%alltotal!M" under CommonData.config3.
				Tool.saveConfig("downtotal!" + CommonData.downtotal + "%" + "alltotal!" + CommonData.alltotal,
						CommonData.config3);
				CommonData.downing = false;
				CommonData.downmsg = "";
				CommonData.change = 2;
			} else {
				VSStatusbarMgr.do_setStatusText("多次重试下载仍出错，重启软件");
				CommonData.change = 45;
			}
		}
	}


	public void onDestroy() {

		VSStatusbarMgr.do_setStatusText("执行销毁");
		VSStatusbarMgr.hide_StatusBar();
	}

	/**
	 * Returns 1 on a 404 or when ffile already matches the server's content length, 2 after a
	 * finished download (and a successful unzip for .zip), and 0 on a stop or any failure.
	 */
	public int get(String urlStr, File tfile, File ffile) {
		RandomAccessFile fs = null;
		HttpURLConnection conn = null;
		InputStream bs = null;
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();

			// Timeouts are CommonData.lian times 3 seconds, e.g. lian 5 gives 15000 ms.
			conn.setConnectTimeout(CommonData.lian * 3 * 1000);
			conn.setReadTimeout(CommonData.lian * 3 * 1000);

			int code = conn.getResponseCode();

			if (code == 404) {
				return 1;
			}

			long flen = conn.getContentLength();
			if (ffile.exists()) {
				// 继续判断现有文件的大小属性是否正确
				long ret = ffile.length();
				// getContentLength gives -1 when unknown, so such files never match; an empty file
				// is never taken as complete.
				if (ret == flen && ret != 0) {
					// 存在且已完成下载了
					CommonData.downtotal += flen;

					try {

						do_downprogress();
						String fnn = ffile.getAbsolutePath();
						fnn.substring(0, fnn.lastIndexOf("."));
						return 1;
					} catch (Exception ex) {
						VSStatusbarMgr.do_setStatusText("下载出错1");
						return 1;
					}
				} else {
					ffile.delete();
				}
			}

			try{
				fs = new RandomAccessFile(tfile, "rw");
			}catch(Exception e){
				Tool.deleteDirectory2(new File("/mnt/sdcard/tempdir/download"));
				VSStatusbarMgr.do_setStatusText("下载出错2");
				return 0;
			}

			// The temp file's current length is the resume offset.
			long iStartPos = fs.length();

			if (iStartPos > 0) {
				// doadd在多次尝试下载同一个文件时，控制原大小只加载一次
				if(doadd == false){
					CommonData.downtotal += iStartPos;
					if(CommonData.showdebuginfo){
						VSStatusbarMgr.do_setStatusText("正在加载原大小");
						Thread.sleep(5 * 1000);
					}
				}
				doadd = true;

				do_downprogress();
				// 从现存文件的末尾继续写入
				fs.seek(iStartPos);
				// 打开多少就关闭多少
				conn.disconnect();
				// A second connection is opened because the first already sent its request, so the
				// Range header can no longer be added to it.
				conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(CommonData.lian * 3 * 1000);
				conn.setReadTimeout(CommonData.lian * 3 * 1000);
				conn.setRequestProperty("RANGE", "bytes=" + iStartPos + "-");
				// A 200 instead of 206 means the server sent the whole file, so the temp is
				// truncated and the bytes counted earlier are taken back out of downtotal.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					// 服务器返回完整内容时从头写入
					fs.setLength(0);
					fs.seek(0);
					CommonData.downtotal -= iStartPos;
				}
			}
			bs = conn.getInputStream();

			byte[] b = new byte[4096];

			int nRead;

			// 这里是设置限速的部分
			float bian = 1024;
			float last = 0;
			long oldtime = 0;

			if (CommonData.xiansu > 0) {
				Date d = new Date();
				oldtime = d.getTime();
				last = CommonData.downtotal;
			}

			while ((nRead = bs.read(b)) != -1) {

				if (out == true) {
					try {
						fs.close();
					} catch (Exception ex) {

					}
					try {
						bs.close();
					} catch (Exception ex) {

					}
					try {
						conn.disconnect();
					} catch (Exception ex) {

					}
					return 0;
				}

				fs.write(b, 0, nRead);

				// 获取当前的下载总量
				CommonData.downtotal += nRead;
				do_downprogress();
				if (CommonData.xiansu > 0) {
					float shenyu = CommonData.downtotal - last;
					if (shenyu >= bian) {
						// xiansu is in KB per second: 2048 bytes at xiansu 1 should take 2000 ms,
						// so if 500 ms passed the loop sleeps 1500 ms.
						float sltime = ((shenyu * 1000) / (CommonData.xiansu * 1024));
						Date d = new Date();
						long nd = d.getTime();
						long shenyutime = (nd - oldtime);
						if ((sltime - shenyutime) > 0) {
							long shenyuint = (long) (sltime - shenyutime);
							try {
								Thread.sleep(shenyuint);
							} catch (Exception ex) {

							}
						}
						last = CommonData.downtotal;
						Date dx = new Date();
						oldtime = dx.getTime();
					}

				}
			}

			fs.close();
			bs.close();
			conn.disconnect();
			// If the rename fails, ffile usually does not exist, so its length reads 0 and the
			// check below returns 0.
			tfile.renameTo(ffile);

			// 至此，下载结束，如果是zip文件，就解压到同名目录下

			// 先获取文件全名和目录全名
			if (ffile.length() == 0) {
				VSStatusbarMgr.do_setStatusText("下载出错3");
				return 0;
			}
			String fnn = ffile.getAbsolutePath();
			if (fnn.endsWith(".zip")) {

				String fddd = fnn.substring(0, fnn.lastIndexOf("."));
				// Clearing the directory first keeps old extracted files from mixing with the new
				// ones.
				Tool.deleteDirectory(new File(fddd));
				try {
					if (!unzip(fnn, fddd)) {
						// Deleting the zip stops the next attempt from finding a size match and
						// returning 1 without extracting.
						ffile.delete();
						return 0;
					}
				} catch (Exception ex) {

				}
			} else {
				return 2;
			}

			return 2;

		} catch (Exception ex) {

		} finally {
			try {
				fs.close();
			} catch (Exception ex) {

			}
			try {
				bs.close();
			} catch (Exception ex) {

			}
			try {
				conn.disconnect();
			} catch (Exception ex) {

			}
		}

		// Reached after any exception, which is swallowed, so the caller just sees a failed
		// attempt.
		return 0;
	}
	
	
	private void pdSDCard(){
	}
	// 控制文件下载进度条样式
	private void do_downprogress() {
		// Float division: an alltotal of 0 gives Infinity, or NaN when downtotal is also 0.
		float prog = ((float) CommonData.downtotal / (float)CommonData.alltotal);
		if(Math.abs(prog - lastProgress) >0.001){
			lastProgress = prog;
			// The "0.00%" pattern scales by 100, e.g. 0.1234 shows as "12.34%".
			DecimalFormat df=new DecimalFormat();
			String style="0.00%";
			df.applyPattern(style);
			if(CommonData.showdebuginfo){
				VSStatusbarMgr.do_setStatusText(CommonData.downtotal + "/" + CommonData.alltotal +"↓:" + df.format(prog));
			}else{
				VSStatusbarMgr.do_setStatusText("↓:" + df.format(prog));
			}
			
		}
	}
	
}
