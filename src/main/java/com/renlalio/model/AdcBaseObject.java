/*
 * Serializable parse unit: an int type, a text body, and plan_itemType starting at 0.
 */
package com.renlalio.model;

import java.io.Serializable;

/**
 * 解析的基础
 * */
public class AdcBaseObject implements Serializable{
	private static final long serialVersionUID = -1474842812172143599L;
	public int iType;
	public String sObjbody;
	public int plan_itemType=0;
}
