/*
 * Serializable mixed element settings: position, size, style, int display options, and fastjson
 * image and touch arrays, both null until set.
 */
package com.renlalio.model.item;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;

public class MixItem implements Serializable {
    public String id;
    public String from;
    public int x;
    public int y;
    public int width;
    public int height;
	public JSONArray curimglist;
	public JSONArray touchlist;

	public int displaytype;
	public String style;
	public int model;
	public int img_radius;
	public int tempbgType;
	
}
