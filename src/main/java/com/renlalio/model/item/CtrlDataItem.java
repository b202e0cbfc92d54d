/*
 * Serializable wrapper around one fastjson JSONArray, which is null until assigned.
 */
package com.renlalio.model.item;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;

public class CtrlDataItem implements Serializable {
	public JSONArray dataSource;
}
