/*
 * One display item with an id, URL, size and text, bound from JSON with unknown keys skipped.
 * ZYShowObjectParams keeps lists of these, and ZYShowScheduleSubItemInfo extends it.
 */
package com.zalvebex.tl.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

//ZYShowIteminfo
@JsonIgnoreProperties(ignoreUnknown=true)
public class ZYShowIteminfo implements Serializable
{
	private static final long serialVersionUID = 4643941027825217164L;
	//id
	public int id;
    //url
	public String url;
    //size
	public int size;
    //txt
	public String txt;
	
	@Override
	public String toString() {
		return "ZYShowIteminfo [, id="
				+ id + ", url=" + url + ", size=" + size
				+ ", txt=" + txt + "]";
	}
}
