/*
 * Serializable advertising list item held in public fields: ints stime and count, program and item
 * ids, URL prefix, file size as text, name.
 */
package com.renlalio.model;

import java.io.Serializable;

/**
 * 广告列表
 * */
public class AdcAdvItem implements Serializable{
	private static final long serialVersionUID = -6258877859292957386L;
	public int stime;
	public int count;
	
	public String programId;
	public String item;
	public String itemId;
	public String item_url_prefix;
	public String fileSize;
	public String name;
}
