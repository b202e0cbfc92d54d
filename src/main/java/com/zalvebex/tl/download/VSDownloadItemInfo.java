/*
 * Plain holder of a downloadable item's id, image and zip URLs and size.
 */
package com.zalvebex.tl.download;

public class VSDownloadItemInfo {
	public String guid = "";
	public String imgurl = "";
	public String zipurl = "";
	public int    zipsize = 0;
}
