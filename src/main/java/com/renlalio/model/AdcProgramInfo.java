/*
 * Layout and content of one program scene. It holds the canvas size and scale, background, element
 * count, the element data as fastjson arrays, and the scene time and name. It also carries string
 * settings such as APPID, APPKEY and the request and heartbeat URLs, plus optional second and
 * third screen layouts.
 */
package com.renlalio.model;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;

public class AdcProgramInfo implements Serializable {
    public String backcolor;
    /**
     * scaleheight and scalewidth are strings, while width and height are ints, so they must be
     * parsed before any arithmetic with each other.
     */
    public String scaleheight;
    public int width;
    public int elementcount;
    public JSONArray datalist;
    /**
     * datalist_randomlist is a second array kept beside datalist, so code that edits one does not
     * change the other.
     */
    public JSONArray datalist_randomlist;
    public int scenetime;
    public String scenetimeMode;
    public String scenename;
    public String itemType;
    public int height;
    public String itemId;
    public String scalewidth;
    public String APPID;
    public String APPKEY;
    public String APPVersion;
    public String APPTYPE;
    public String req_ad_limit;
    public String req_ad_url;
    public String heartbeat_url;
    public String sync_video_priority;
    public AdcScreen2Info secondscreen;
    public AdcScreen2Info thirdscreen;
}
