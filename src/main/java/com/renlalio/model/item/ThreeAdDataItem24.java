/*
 * Serializable result holder: result and info strings, an int code, and a fastjson item array.
 */
package com.renlalio.model.item;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;

public class ThreeAdDataItem24 implements Serializable {

	public String result;
	public JSONArray itemlist;
	public String retInfo;
	public int retCode;
}
