/*
 * Serializable weather display settings: position, size, colours, font size, styles, selcity,
 * province and cnty strings, and an int autolocation setting.
 */
package com.renlalio.model.item;

import java.io.Serializable;

public class WeatherItem implements Serializable {
    public String id;
    public String from;
    public int x;
    public int y;
    public int width;
    public int height;
    public String transparent;
    public String txtcolor;
    public int fontsize;
    public String style;
    public String selstyle;
	public String selbgcolor;
	public String selcity;
	public String province;
	public String cnty;
	public int autolocation;
	
}
