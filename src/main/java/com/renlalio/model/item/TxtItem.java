/*
 * Serializable text element settings: position, size, colours, font size, style, text and content
 * strings, justification, two read-text strings, move type and speed strings, and a fastjson touch
 * array.
 */
package com.renlalio.model.item;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;

public class TxtItem implements Serializable {
    public String id;
    public String from;
    public int x;
    public int y;
    public int width;
    public int height;
    public String transparent;
    public String bgcolor;
    public String txtcolor;
    public int fontsize;
    public String style;
    public String divtext;
	public String divContent;

	public String fontJustify;
	public String circle_readtext;
	public String txtreadtext;

	public String txtmovetype;
	public String txtmovespeed;

    public JSONArray touchlist;

}
