/*
 * Serializable web page element settings: size, position, ids, style, a wideViewPort string and a
 * fastjson curimglist array.
 */
package com.renlalio.model.item;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;

public class WebPageItem implements  Serializable {
    public int height;
	public int width;
	public String id;
	public String from;
	public String style;
	public String wideViewPort;
	public int x;
	public int y;
	public JSONArray curimglist;
}
