/*
 * Static file helpers for the download code: path splitting on '/', directory creation, recursive
 * deletion, and extraction of a zip archive into a target directory. The methods keep no state and
 * can be called in any order. unzip creates each entry's parent folders itself, so the target
 * directory need not exist beforehand.
 */
package com.renlalio.p2p.util;

import android.util.Log;

import com.renlalio.netty.core.NTLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AdcFileTool  
{
	//始终返回true
	public static boolean renameFile()
	{
		return true;
	}

	
	
	//获取文件名：含后缀；
	public static String getFileNameNoPath(String filePath){
        // Cuts after the last '/': "a/b/c.txt" gives "c.txt" and "a/b/" gives "". A name without
        // '/', or a null or empty input, comes back unchanged.
        if (null != filePath && filePath.length() > 0) {
            int sep = filePath.lastIndexOf('/');
            if ((sep > -1) && (sep < filePath.length())) {
                return filePath.substring(sep + 1);
            }
        }
        return filePath;
    }
	
	
	//获取文件后缀：含"."
	public static String getFileNameExt(String filePath){
	    // Keeps everything from the last '.', so "dir/a.tar.gz" gives ".gz". With no '.', the
	    // whole input is returned rather than an empty string.
	    if ((filePath != null) && (filePath.length() > 0)) {
	        int sep = filePath.lastIndexOf('.');
	        if ((sep > -1) && (sep < filePath.length())) {
	            return filePath.substring(sep);
	        }
	    }
	    return filePath;
	}
	
	//拼接目录与文件名
	public static String  getFullPath(String path, String filename) {
		// Adds File.separator only when path lacks it, so "/data/" and "/data" both give "/data/x"
		// for "x".
		if(path.endsWith(File.separator))
			return path+filename;
		else
			return path+File.separator+filename;
					
	}

	
	
	public static String getFilePath(String filePath)
	{
		// Keeps the directory part with its trailing '/', so "a/b/c.txt" gives "a/b/". Input
		// without '/' is returned unchanged.
		if (null != filePath && filePath.length() > 0) {
			int sep = filePath.lastIndexOf('/');
			if ((sep > -1) && (sep < filePath.length())) {
				return filePath.substring(0, sep + 1);
			}
		}
		return filePath;
	}
	
	//目录下是否存在文件
	public static boolean CheckExistsFile(String filePath){
        boolean b=false;
        try {
            File f =new File(filePath);
            // listFiles is null when the path is missing or not a directory, which gives false.
            // Only direct children are checked, so a file inside a subfolder does not count.
            File[] files=f.listFiles();// 列出所有文件
            if (files!=null) {
                for(File p:files) //遍历文件
                {       
                    if (p.isFile()) {
                    	b=true;
						break;
					}
                }  
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  b;    
    }	
	
	
	
	public static void makeDir(String path){
	    File f = new File(path);
	    if (!f.exists()){ 
	        // mkdirs also creates any missing parent folders.
	        f.mkdirs();   
	    }
	}
	
	
	/**
	  * 删除文件
	  *   dir 要删除的文件目录
	  *   del_the_dir 是否要删除路径
	  */
	public static void deleteFile(File dir, boolean del_the_dir) {
		if (!dir.exists())
			return;
		
		// Children are removed first because File.delete cannot remove a non-empty directory.
		// Subdirectories are always deleted, but dir itself goes only when del_the_dir is true, so
		// passing false empties it in place.
		if (dir.isDirectory()) {
		   File[] files = dir.listFiles();
		   if (files != null)
		   {
			   for (int i = 0; i < files.length; i++) {
			    	   if (files[i].isDirectory())
							deleteFile(files[i],  true);
					else {
						files[i].delete();
					}
			   }
		   }
		}
		if (del_the_dir)
		  dir.delete();
	}
	
	
	/**
	 * 解压文件到目标目录
	 * @param zipName
	 * @param targetDir
	 * @return
	 */
	public static boolean unzip(String zipName, String targetDir) {
		int BUFFER = 4096; //这里缓冲区我们使用4KB，
		boolean bRet = true;
		String strEntry; // 保存每个zip的条目名称
		if (!targetDir.endsWith("/"))
			targetDir+="/";
				
		try {
			BufferedOutputStream dest = null; // 缓冲输出流

			FileInputStream fis = new FileInputStream(zipName);

			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
			try {

			// The trailing separator stops a sibling such as "/data/outside" from passing the
			// prefix test against "/data/out".
			String targetCanonical = new File(targetDir).getCanonicalPath();
			if (!targetCanonical.endsWith(File.separator))
				targetCanonical += File.separator;

			ZipEntry entry; // 每个zip条目的实例

			while ((entry = zis.getNextEntry()) != null) {
				try {
					Log.i("Unzip: ", "=" + entry);
					byte data[] = new byte[BUFFER];
					

					strEntry = entry.getName();

					// Directory entries are skipped; parent folders are created for each file.
					if (!entry.isDirectory()) {
						File entryFile = new File(targetDir + strEntry);
						// An entry name like "../x" resolves outside the target and is rejected.
						// The exception is caught below, marks failure, and the loop moves on to
						// the next entry.
						if (!entryFile.getCanonicalPath().startsWith(targetCanonical)) {
							throw new IOException("zip entry outside target dir: " + strEntry);
						}
						String fdir = entryFile.getParent();
						File entryDir = new File(fdir);
						if (!entryDir.exists()) {
							try
								{
								boolean bret = entryDir.mkdirs();
								if (bret || entryDir.isDirectory())
								{
									NTLog.Tracelog("exists:" + fdir);
								}else
									{
									NTLog.Tracelog("not exists:" + fdir);
									}
								}catch (Exception ex) {
									NTLog.Tracelog("mkdir error!");
									ex.printStackTrace();
								}
						
						}

						FileOutputStream fos = new FileOutputStream(entryFile);
						dest = new BufferedOutputStream(fos, BUFFER);
						try {
						int count;
						// read returns -1 at the end of the current entry, not of the archive, so
						// each file gets only its own bytes.
						while ((count = zis.read(data, 0, BUFFER)) != -1) {
							dest.write(data, 0, count);
						}
						dest.flush();
						} finally {
							dest.close();
						}
					} 

				} catch (Exception ex) {
					// A failing entry sets the result to false but does not stop the loop, so the
					// remaining entries are still extracted.
					bRet = false;
					ex.printStackTrace();
				}
			}
			} finally {
				zis.close();
			}
		} catch (Exception cwj) {
			bRet = false;
			cwj.printStackTrace();
		}
		
		return bRet;
	}	
}
