/*
 * Background thread that deletes a '|'-separated list of paths, trimming each one and skipping
 * entries of two characters or fewer. Existing directories go through CommonTool.deleteDirectory
 * and files through File.delete. An exception stops the remaining entries and logs the whole list.
 */
package com.zalvebex.util;

import java.io.File;

/**
 * 
 * 删除文件/目录线程
 *
 */
public class VSFileDelThread extends Thread {

	private String delfilelist = "";
	
	public VSFileDelThread(String delfilelist) {
		this.delfilelist = delfilelist;
	}
	
	public void run() {
		try {
			if(delfilelist != null && !"".equals(delfilelist)) {
				String []filelist = delfilelist.split("\\|");
				if(filelist != null && filelist.length > 0) {
					for(int i=0;i<filelist.length;i++) {
						String filepath = filelist[i];
						if(filepath != null && filepath.trim().length()>2) {
							File df=new File(filepath.trim());
							if(df.exists()){
								if(df.isDirectory()) {
									CommonTool.deleteDirectory(df);
								}else if(df.exists()) {
									df.delete();	
								}
							}
						}
					}//end for
				}//end if 
			}
		} catch (Exception e) {
			VSLog.Tracelog("i","delfile","del file error:"+delfilelist);
			e.printStackTrace();
		}
	}
	

}
