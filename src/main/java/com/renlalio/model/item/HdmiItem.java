/*
 * Serializable placement of an HDMI view: position, size, a port number string and a style.
 */
package com.renlalio.model.item;

import java.io.Serializable;

public class HdmiItem implements Serializable {
    public String id;
    public String from;
    public int x;
    public int y;
    public int width;
    public int height;
	public String portnumber;
	public String style;
	
}
