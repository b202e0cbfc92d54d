package com.zalvebex.tl.zipmgr;

public class ZIPUtil
{
	// nZipMgr identifies the sender (objid), so a listener can drop events that are not its own
	public interface ZIPEvent
	{
		public void doEvent(int nZipMgr,int nEvent,String msg,String spkgname,String ziplist, long size);
	}
	
	/**
	 * A zip run sends STARTZIPMAIN, then STARTZIPSUB and ENDZIPSUB per package, then ENDZIPMAIN.
	 * On failure, EXCEPTION (1001) replaces ENDZIPMAIN.
	 */
	public static final int ZIPEVENT_STARTZIPMAIN = 1;
	public static final int ZIPEVENT_STARTZIPSUB = 2;
	public static final int ZIPEVENT_ENDZIPSUB = 3;
	public static final int ZIPEVENT_ENDZIPMAIN = 4;
	
	public static final int ZIPEVENT_STARTUNZIPMAIN = 5;
	public static final int ZIPEVENT_STARTUNZIPSUB = 6;
	public static final int ZIPEVENT_ENDUNZIPSUB = 7;
	public static final int ZIPEVENT_ENDUNZIPMAIN = 8;
	public static final int ZIPEVENT_EXCEPTION = 1001;
}
