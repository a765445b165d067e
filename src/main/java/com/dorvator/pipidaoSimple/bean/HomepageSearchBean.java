/*
 * Keeps one search result as four String fields with plain accessors; values are stored as given
 * and unset fields read back as null.
 */
package com.dorvator.pipidaoSimple.bean;

public class HomepageSearchBean {
	private String str_id;
	private String str_ImagePath;
	private String str_name;
	/**
	 * str_addr is free text with no format checks.
	 */
	private String str_addr;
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
	public String getStr_addr() {
		return str_addr;
	}
	public void setStr_addr(String str_addr) {
		this.str_addr = str_addr;
	}
	
}
