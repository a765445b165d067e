/*
 * Stores one trip entry in four String fields with a getter and setter each; values are kept as
 * given and unset fields return null.
 */
package com.dorvator.pipidaoSimple.bean;

public class MytripBean {
	private String str_id;
	private String str_ImagePath;
	private String str_name;
	/**
	 * str_date is text, not a parsed date.
	 */
	private String str_date;
	public String getStr_id() {
		return str_id;
	}
	public void setStr_id(String str_id) {
		this.str_id = str_id;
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
	public String getStr_date() {
		return str_date;
	}
	public void setStr_date(String str_date) {
		this.str_date = str_date;
	}

}
