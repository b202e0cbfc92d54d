/*
 * Serializable text element settings with the same fields as TxtItem, plus int style flags and a
 * display duration, all four with explicit defaults.
 */
package com.renlalio.model.item;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;

public class NewTxtItem implements Serializable {
    public String id;
    public String from;
    public int x;
    public int y;
    public int width;
    public int height;
    public String transparent;
    public String bgcolor;
    public String txtcolor;
    //下划线
    public int underlineStyle = 1;
    //斜体
    public int italicStyle = 1;
    //加粗
    public int boldStyle = 1;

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

    /**
     * Defaults to -1, so a value that was never set can be told apart from an explicit zero.
     */
    public int txtDisplayDuration = -1;
}
