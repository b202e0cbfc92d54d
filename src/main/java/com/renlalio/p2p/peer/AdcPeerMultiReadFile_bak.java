/*
 * Lets several readers share one file by keeping a list of read-only RandomAccessFile handles,
 * each wrapped in a PeerMFileObject whose lock flag means lent out. Adding, lending, returning and
 * freeing handles all run synchronized on the object and share filelist and Enabled. readFile runs
 * outside the monitor on the handle the caller holds and stamps readAliveTime for isWorkingAlive.
 * close disables the pool, pauses, then closes all handles.
 */
package com.renlalio.p2p.peer;

import com.renlalio.netty.core.NTCommonTool;
import com.renlalio.p2p.util.PLog;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;

public class AdcPeerMultiReadFile_bak extends AdcBaseFile {
	private String peerFile = "";
	private String filemode;
	private boolean fileExists = false;
	/**
	 * False when the constructor's open failed and after close; then borrow, add, give-back and
	 * read calls return null, false or 0.
	 */
	private boolean Enabled = false;
	
	/**
	 * Holds lent and idle handles alike; close does not empty it, so multiCount still counts
	 * closed handles.
	 */
	private ArrayList<PeerMFileObject> filelist = new ArrayList<PeerMFileObject>();
	
	private long readAliveTime = System.currentTimeMillis();
	
	public AdcPeerMultiReadFile_bak(String filename, String objkey){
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
	 * Adds an unlocked handle that getIdleFileHandler can lend later; open failures give false.
	 */
	public synchronized boolean newFileHandler(){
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
	 * Returns a handle already locked for the caller; since the test is size greater than
	 * maxcount, a maxcount of 2 allows up to 3 handles.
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
	 * Closes the handle and drops it from the list; the result is false in every case, and
	 * exceptions are swallowed.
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
	 * The first unlocked handle in list order is chosen and locked before return; null when none
	 * is free or the pool is disabled.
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
	 * After close this returns false and leaves the lock set.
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
	 * Returns the bytes read, or 0 for end of file, an exception or a disabled pool. For example,
	 * a 10-byte file read at pointer 8 with readsize 4 gives 2.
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
	 * Taken from the first list entry; -1 if the list is empty or that handle was nulled.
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
	 * Uses the absolute difference, so a clock that moved backwards still counts as recent while
	 * within timeout.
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
		// Disabling first stops new borrows; the one-second pause lets reads that already passed
		// the check run before handles close.
		Enabled = false;
		
		try{
			Thread.sleep(1000);
		}
		catch(Exception e){
			
		}
		
		try{
			synchronized(this){
			Iterator<PeerMFileObject> it = filelist.iterator(); 
			while(it.hasNext()){
				PeerMFileObject mfobj = it.next();
				mfobj.lock = true;
			}
			
			// ra_file is nulled even when its close throws, so fileLength gives -1 afterwards.
			for(PeerMFileObject mfobj : filelist ){
				mfobj.lock = true;
				try{
					mfobj.ra_file.close();
				}
				catch(Exception e){
					e.printStackTrace();
				}
				mfobj.ra_file = null;
			}
			}
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Calls AdcPeerFile.removeObj with this object's key before closing it.
	 */
	public static void do_releaseMRFile(AdcPeerMultiReadFile_bak mrFile)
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
