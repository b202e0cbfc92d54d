/*
 * Plain holder for one download: source url, temporary and final file names, and size.
 */
package com.zalvebex.tl.model;

public class ZYHttpDownData 
{
	public String url;
	public String tmpFileName;
	public String dstFileName;
	public int size;
}
