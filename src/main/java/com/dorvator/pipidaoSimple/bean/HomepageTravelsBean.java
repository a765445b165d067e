/*
 * Holds one homepage list item in eight String fields, each behind a getter and setter that store
 * and return the value unchanged; a field never set reads back as null.
 */
package com.dorvator.pipidaoSimple.bean;

public class HomepageTravelsBean {
	private String str_id;
	private String str_ImagePath;
	/**
	 * str_ImagePath and str_HeadImagePath are separate values, so setting one leaves the other as
	 * it was.
	 */
	private String str_HeadImagePath;
	/**
	 * str_look and str_comment are stored as text; callers parse them before counting or sorting.
	 */
	private String str_look;
	private String str_comment;
	private String str_addr;
	/**
	 * str_date is an unparsed string.
	 */
	private String str_date;
	private String str_petname;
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
	public String getStr_HeadImagePath() {
		return str_HeadImagePath;
	}
	public void setStr_HeadImagePath(String str_HeadImagePath) {
		this.str_HeadImagePath = str_HeadImagePath;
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
	public String getStr_addr() {
		return str_addr;
	}
	public void setStr_addr(String str_addr) {
		this.str_addr = str_addr;
	}
	public String getStr_date() {
		return str_date;
	}
	public void setStr_date(String str_date) {
		this.str_date = str_date;
	}
	public String getStr_petname() {
		return str_petname;
	}
	public void setStr_petname(String str_petname) {
		this.str_petname = str_petname;
	}

}
