/*
 * Plain holder for one group member's display data, kept entirely as strings, filled through
 * setters and read back by list and map code; ChatuserAdapter uses the head path, name and
 * distance. Coordinates stay as the server sent them, so callers check for "null" before parsing.
 */
package com.dorvator.pipidaoSimple.bean;

/**
 * One member in the map's drawer list. lat and lon hold the server's ZBX and ZBY text ("null" when
 * unknown); isopen is "1" while the member shares the position.
 */
public class AroundPeopleBean {
	private String str_id;
	private String str_HeadImagePath;
	private String str_name;
	private String sex;
	private String distance;
	private String lat;
	private String lon;
	/**
	 * Compared as a string with "1"; any other value means the position is not shared.
	 */
	private String isopen;

	public String getStr_id() {
		return str_id;
	}

	public void setStr_id(String str_id) {
		this.str_id = str_id;
	}

	public String getStr_HeadImagePath() {
		return str_HeadImagePath;
	}

	public void setStr_HeadImagePath(String str_HeadImagePath) {
		this.str_HeadImagePath = str_HeadImagePath;
	}

	public String getStr_name() {
		return str_name;
	}

	public void setStr_name(String str_name) {
		this.str_name = str_name;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getIsopen() {
		return isopen;
	}

	public void setIsopen(String isopen) {
		this.isopen = isopen;
	}
}
