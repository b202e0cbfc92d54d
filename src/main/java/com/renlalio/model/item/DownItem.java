/*
 * Serializable download entry: ids, a source string, int delay and level values, a name, a type
 * and related string ids.
 */
package com.renlalio.model.item;

import java.io.Serializable;

public class DownItem implements Serializable {
    public String id;
	public String source;
	public int delaySec;
	public int tv;
	public int tv_level;
	public String itemId;
	public String mh;
	public String mt;
	public String pubstatus_id;

	public String name;
	public String type;
	
	public String playplan_pub_id;
}
