/*
 * Serializable description of one playable item: name, ids, a URL prefix, a count, an int sTime
 * and a long file size.
 */
package com.renlalio.model.item;

import java.io.Serializable;

public class AdcPlayItemInfo implements Serializable {
	private static final long serialVersionUID = -244429171494814959L;
	public String item;
    public int count;
    public String name;
    public long fileSize;
    public int sTime;
    public String itemId;
    public String item_url_prefix;
}
