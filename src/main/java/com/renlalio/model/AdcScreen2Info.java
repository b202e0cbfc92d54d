/*
 * Layout of an extra screen, used for AdcProgramInfo's secondscreen and thirdscreen. It holds the
 * size, scale strings, background, element count, scene time and name, and the element data as a
 * fastjson array.
 */
package com.renlalio.model;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;

public class AdcScreen2Info implements Serializable {
    public int width;
    public String backcolor;
    public String scaleheight;
    public String scalewidth;
    public int elementcount;
    public int scenetime;
    public String scenename;
    public JSONArray datalist;
    public int height;
}
