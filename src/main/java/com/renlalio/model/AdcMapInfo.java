/*
 * Plain location record that keeps coordinates, address parts, location type and time all as
 * strings; it is not Serializable.
 */
package com.renlalio.model;

/**
 * 地图信息
 * */
public class AdcMapInfo {
	public String Latitude;
	public String Longitude;
	public String Address;
	public String Street;
	public String StreetNum;
	public String City;
	public String District;
	public String Province;
	public String Country;
	public String locationtype;
	public String time;
}
