/*
 * Pools read-only RandomAccessFile handles on one file so several readers can seek and read it at
 * once. Handles live in filelist, and a PeerMFileObject's lock flag marks it as lent out. The
 * synchronized methods add, lend, return and drop handles under the object's monitor. readFile
 * stamps readAliveTime for isWorkingAlive, and close disables the pool, waits a second, then
 * closes every handle.
 */
package com.renlalio.p2p.peer;

import com.renlalio.netty.core.NTCommonTool;
import com.renlalio.p2p.util.PLog;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;

public class AdcPeerMultiReadFile extends AdcBaseFile {
	private String peerFile = "";
	private String filemode;
	private boolean fileExists = false;
	/**
	 * Set only when the first handle opens; while false, lending, adding and reading give null,
	 * false or 0.
	 */
	private boolean Enabled = false;
	
	private ArrayList<PeerMFileObject> filelist = new ArrayList<PeerMFileObject>();
	
	private long readAliveTime = System.currentTimeMillis();
	
	/**
	 * On open failure the list stays empty and Exists and Enabled stay false; the first handle
	 * starts unlocked, so getIdleFileHandler can lend it.
	 */
	public AdcPeerMultiReadFile(String filename, String objkey){
		super(objkey,2);
		peerFile = filename;
		try{
			RandomAccessFile ra_file = new RandomAccessFile(peerFile, "r");
			PeerMFileObject mfobj = new PeerMFileObject();
			mfobj.ra_file = ra_file;
			filelist.add(mfobj);
			fileExists = true;
			Enabled = true;
			PLog.Tracelog("AdcPeerMultiReadFile open ...." + peerFile);
		}
		catch(Exception ex){
			ex.printStackTrace();
			fileExists = false;
		}
		
	}
	
	public String getPeerFile()
	{
		return peerFile;
	}
	
	public boolean Exists(){
		return fileExists;
	}
	
	public int multiCount(){
		return filelist.size();
	}
	
	/**
	 * Adds an unlocked handle for getIdleFileHandler to lend later; open failures are swallowed
	 * and give false.
	 */
	public boolean newFileHandler(){
		if(Enabled){
			try{
				RandomAccessFile ra_file = new RandomAccessFile(peerFile, "r");
				PeerMFileObject mfobj = new PeerMFileObject();
				mfobj.ra_file = ra_file;
				filelist.add(mfobj);
				return true;
			}
			catch(Exception e){
				
			}
		}
		
		return false;
	}
	
	/**
	 * The new handle is locked and handed straight to the caller. The check uses greater-than, so
	 * with maxcount 3 a list of 3 still gets a fourth handle and only a list of 4 is refused.
	 */
	public synchronized PeerMFileObject getNewFileHandler(int maxcount){
		if(Enabled){
			if(filelist.size() > maxcount){
        		return null;
        	}
			
			try{
				RandomAccessFile ra_file = new RandomAccessFile(peerFile, "r");
				if(ra_file == null){
					PLog.Tracelog("getNewFileHandler failed! ra_file null:" + peerFile);
				}
				else{
					PeerMFileObject mfobj = new PeerMFileObject();
				    mfobj.ra_file = ra_file;
				    mfobj.lock = true;
				    filelist.add(mfobj);
				    return mfobj;
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
		
		return null;
	}
	
	/**
	 * Returns false on every path; errors, such as a handle whose ra_file was nulled by close, are
	 * swallowed.
	 */
	public synchronized boolean freeFileHandler(PeerMFileObject mfobj){
		try{
			filelist.remove(mfobj);
			mfobj.lock = false;
			mfobj.ra_file.close();
			mfobj.ra_file = null;
		}
		catch(Exception e){
			
		}
		return false;
	}
	
	/**
	 * Lends the first unlocked handle in list order, locking it before returning so no other
	 * caller gets it; null when all are lent or the pool is disabled.
	 */
	public synchronized PeerMFileObject getIdleFileHandler(){
		if(Enabled){
			Iterator<PeerMFileObject> it = filelist.iterator();  
            while(it.hasNext()){  
            	PeerMFileObject obj = it.next();
            	if(obj.lock){
            		continue;
            	}
            	else{
            		obj.lock = true;
            		return obj;
            	}  
            }  
            PLog.Tracelog("mrf被占用完 无可用");
		}
		else{
			PLog.Tracelog("mrf enabled = false.不可用");
		}
		
		
		return null;
	}
	
	/**
	 * After close this returns false and leaves the lock set; a null handle also gives false.
	 */
	public synchronized boolean giveBackFileHandler(PeerMFileObject mfobj){
		if(Enabled){
			if(mfobj != null){
				mfobj.lock = false;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Not synchronized: seeks the caller's handle to filePointer and reads up to readsize bytes
	 * into buf from offset 0. End of file, any exception and a disabled pool all give 0.
	 */
	public int readFile(PeerMFileObject mfobj,byte[] buf,int readsize, long filePointer){
		long t1 = System.currentTimeMillis();
		int len = 0;
		if(Enabled){
			readAliveTime = System.currentTimeMillis();
			try {
				mfobj.ra_file.seek(filePointer);
				len = mfobj.ra_file.read(buf, 0, readsize);
			} catch (Exception e) {
				e.printStackTrace();
				len = 0;
			}
			if (len == -1) {
				len = 0;
			}
			
			PLog.Tracelog("read " + len + " time:" + (System.currentTimeMillis() - t1));
		}
		
		return len;
	}
	
	/**
	 * Uses the first handle in the list; an empty list or a handle nulled by close throws inside
	 * the try and leaves -1.
	 */
	public long fileLength(){
		long len = -1;
		try{
			len = filelist.get(0).ra_file.length();
		}
		catch(Exception e){
			
		}
		return len;
	}
	
	/**
	 * Example: last read 3000 ms ago with timeout 5000 gives true, and 6000 ms ago gives false.
	 */
	public boolean isWorkingAlive(int timeout){
		if(Math.abs(System.currentTimeMillis() - readAliveTime) < timeout){
			return true;
		}
		else{
			return false;
		}
	}
	
	public void close(){
		PLog.Tracelog("MultiRadFile...Close!");
		// Cleared first so new borrows and reads stop; the sleep gives reads that already passed
		// the Enabled check a second to run.
		Enabled = false;
		
		try{
			Thread.sleep(1000);
		}
		catch(Exception e){
			
		}
		
		try{
			// Every handle is locked so none is lent, then each is closed and nulled; a failed
			// close is logged and the loop goes on. The entries stay in the list.
			synchronized(this){
			Iterator<PeerMFileObject> it = filelist.iterator(); 
			while(it.hasNext()){
				PeerMFileObject mfobj = it.next();
				mfobj.lock = true;
			}
			
			for(PeerMFileObject mfobj : filelist ){
				try{
					mfobj.lock = true;
					mfobj.ra_file.close();
					mfobj.ra_file = null;
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			}
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	public static void do_releaseMRFile(AdcPeerMultiReadFile mrFile)
	{
		AdcPeerFile.removeObj(mrFile.getObjkey());
		mrFile.close();
	}
	
	public class PeerMFileObject{
		public boolean lock = false;
		public RandomAccessFile ra_file = null;
		public String key = NTCommonTool.getGUID();
	}

}
