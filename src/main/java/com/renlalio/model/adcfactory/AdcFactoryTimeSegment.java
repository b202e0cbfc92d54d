/*
 * Serializable pair of start and end times, kept as unparsed strings.
 */
package com.renlalio.model.adcfactory;

public class AdcFactoryTimeSegment implements java.io.Serializable {
	private static final long serialVersionUID = -2890318444236423946L;

	public String startTime;
	public String endTime;

}
