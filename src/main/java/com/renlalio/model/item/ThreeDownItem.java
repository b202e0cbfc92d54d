/*
 * Serializable third-party material entry: type, name, source, show time and daily limit strings,
 * a tracking URL, and fastjson tracking and source arrays.
 */
package com.renlalio.model.item;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;

public class ThreeDownItem implements Serializable {
	public String threeMediaType;//三方素材媒体类型
	public String show_time;
	public String trackUrl;//三方素材上报链接
	public String type;
	public String name;
	public String source;
	public JSONArray ad_tracking;
	public JSONArray sourcelist;
	
	public String daylimit;

}
