/*
 * Serializable display settings: position, size, a format style string, a style, colours and font
 * size.
 */
package com.renlalio.model.item;

import java.io.Serializable;

public class NoiseItem implements Serializable {
    public String id;
    public String from;
    public int x;
    public int y;
    public int width;
	public int height;
	
	public String fmtstyle;
	public String style;
    public String transparent;
    public String bgcolor;
    public String txtcolor;
    public int fontsize;
    
}
