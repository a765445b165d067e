/*
 * Stores one collection entry as six String fields with a getter and setter each and no logic, so
 * unset fields return null.
 */
package com.dorvator.pipidaoSimple.bean;

public class MyCollectionBean {
	private String str_id;
	/**
	 * str_tourid is kept apart from str_id; nothing here links or checks the two, so both must be
	 * set separately.
	 */
	private String str_tourid;
	private String str_ImagePath;
	private String str_name;
	private String str_des;
	/**
	 * str_date stays plain text.
	 */
	private String str_date;
	public String getStr_id() {
		return str_id;
	}
	public void setStr_id(String str_id) {
		this.str_id = str_id;
	}
	public String getStr_tourid() {
		return str_tourid;
	}
	public void setStr_tourid(String str_tourid) {
		this.str_tourid = str_tourid;
	}
	public String getStr_ImagePath() {
		return str_ImagePath;
	}
	public void setStr_ImagePath(String str_ImagePath) {
		this.str_ImagePath = str_ImagePath;
	}
	public String getStr_name() {
		return str_name;
	}
	public void setStr_name(String str_name) {
		this.str_name = str_name;
	}
	public String getStr_des() {
		return str_des;
	}
	public void setStr_des(String str_des) {
		this.str_des = str_des;
	}
	public String getStr_date() {
		return str_date;
	}
	public void setStr_date(String str_date) {
		this.str_date = str_date;
	}

}
