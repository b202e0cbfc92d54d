package com.zalvebex.tl.model;

/**
 * Common events used for callback interface
 * 
 */
public interface VSCommonEventIntf
{	
	/** do Common event
	 * @param source (event source)
	 * @param eventid (event id)
	 * @param se 
	*/	
	public void do_CommonEvent(Object source,int eventid,String se);
}
