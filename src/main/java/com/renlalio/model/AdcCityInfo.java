/*
 * Plain holder for a single city name string, with no behaviour.
 */
package com.renlalio.model;

/**
 * 城市
 * */
public class AdcCityInfo {
	public String city;
}
