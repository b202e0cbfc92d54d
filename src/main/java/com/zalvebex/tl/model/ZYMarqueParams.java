/*
 * Holds settings for displaying text: content, speed, colors stored as ints, font size, a vertical
 * position as a double and start and stop times kept as strings, parsed from JSON with unknown
 * properties ignored.
 */
package com.zalvebex.tl.model;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true) 
public class ZYMarqueParams  implements Serializable 
{
	private static final long serialVersionUID = 2864329374509847603L;

	public String 			Content;
    public int 				speed;
    public int 				bgColor ;
    public int 				fontColor ;
    public int 				fontSize;
    public double 			posY   ;
    public String 			startDT;
    public String 			stopDT;

	@Override
	public String toString() {
		return "ZYMarqueParams [, Content=" + Content + ", speed=" + speed
				+ ", bgColor=" + bgColor + ", fontColor=" + fontColor
				+ ", fontSize=" + fontSize + ", posY=" + posY + ", startDT="
				+ startDT + ", stopDT=" + stopDT + "]";
	}
	
}
