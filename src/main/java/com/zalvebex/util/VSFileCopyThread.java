/*
 * Background thread that copies one file and can first delete an existing destination; both
 * constructors take the destination path before the source. Any exception is caught and logged
 * with the destination path, so the thread ends quietly on failure.
 */
package com.zalvebex.util;

import java.io.File;

/**
 * 
 * 复制文件线程
 *
 */
public class VSFileCopyThread extends Thread {

	private String srcfile = "";
	private String dstfile = "";
	private boolean delifexists = false;
	
	public VSFileCopyThread(String dstfile,String srcfile) {
		this.dstfile = dstfile;
		this.srcfile = srcfile;
	}
	
	public VSFileCopyThread(String dstfile,String srcfile,boolean delifexists) {
		this.dstfile = dstfile;
		this.srcfile = srcfile;
		this.delifexists = delifexists;
	}
	
	public void run() {
		try {
			if(delifexists == true) {
	    		File fs = new File(dstfile);
	    		if(fs.exists()) {
	    			fs.delete();
	    		}
	    	}
			CommonTool.copyFile(dstfile,srcfile);
		} catch (Exception e) {
			VSLog.Tracelog("i","copyfile","copy file error:"+dstfile);
			e.printStackTrace();
		}
	}

}
