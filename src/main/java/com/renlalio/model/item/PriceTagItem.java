/*
 * Serializable price tag settings: the same text, scrolling and touch fields as TxtItem, plus
 * price-tag alignment, scale, a float difference, strike, bold and slant strings, the value, and
 * font library details.
 */
package com.renlalio.model.item;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;

public class PriceTagItem implements Serializable {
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

	public int pricetag_fontJustify;
	public int pricetag_fontscale;
	/**
	 * The only float here; every other numeric setting is an int.
	 */
	public float  pricetag_fontpricediff;
	public String pricetag_fontstrikethrough;
    public String pricetag_fontblod;
	public String pricetag_fontslant;
	public String pricetag_value;
	public int font_library_size;
	public String font_depends;
	public int pricetag_type;

}
