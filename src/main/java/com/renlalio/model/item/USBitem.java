/*
 * Serializable pair of name and md5 strings for one media file.
 */
package com.renlalio.model.item;

import java.io.Serializable;

public class USBitem implements Serializable {
	public String mediaName;
	public String mediaMd5;
}
