/*
 * Serializable world date-time settings with the same fields as WorldClockItem: position, size,
 * colours, font size, styles and a timezone string.
 */
package com.renlalio.model.item;

import java.io.Serializable;

public class WorldDateTimeItem implements Serializable {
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
    public String datestyle;
    public String style;
	public String timezone;

}
