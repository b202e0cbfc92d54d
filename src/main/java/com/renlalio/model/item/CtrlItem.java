/*
 * Serializable control element settings: position and size, colours, three text-style flags held
 * as strings, font size, text content, and a fastjson touch array.
 */
package com.renlalio.model.item;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;

public class CtrlItem implements  Serializable {
    public String id;
    public String from;
    public String	style;
    public String	corridor ;
    public int x;
    public int y;
    public int width;
    public int height;
    public String transparent;
    public String bgcolor;
    public String txtcolor;
    /**
     * 下划线
     */
    public String underlineStyle;
    /**
     * 斜体
     */
    public String italicStyle;
    /**
     * 加粗
     */
    public String boldStyle;
    public int fontsize;
    public String divtext;
    public String divContent;
    /**
     * Null until assigned.
     */
    public JSONArray touchlist;
}
