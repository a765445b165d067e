/*
 * Holds one homepage item as six String fields with a getter and setter each; it has no logic, so
 * every value is stored and returned unchanged, and any field that was never set reads back as
 * null.
 */
package com.dorvator.pipidaoSimple.bean;

public class HomepageBuwenmingBean {
	private String str_id;
	private String str_ImagePath;
	/**
	 * str_look and str_comment are text, so counts arriving here are not parsed or checked as
	 * numbers.
	 */
	private String str_look;
	private String str_comment;
	private String str_HeadImagePath;
	private String str_name;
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
	public String getStr_look() {
		return str_look;
	}
	public void setStr_look(String str_look) {
		this.str_look = str_look;
	}
	public String getStr_comment() {
		return str_comment;
	}
	public void setStr_comment(String str_comment) {
		this.str_comment = str_comment;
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

	
}
