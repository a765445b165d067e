/*
 * Stores one list entry as five String fields behind plain accessors, with no validation and null
 * for any field never set.
 */
package com.dorvator.pipidaoSimple.bean;

public class HomepageMoreGuideBean {
	private String str_id;
	private String str_ImagePath;
	/**
	 * str_score and str_age are strings, so any numeric use needs parsing by the caller.
	 */
	private String str_score;
	private String str_age;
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
	public String getStr_score() {
		return str_score;
	}
	public void setStr_score(String str_score) {
		this.str_score = str_score;
	}
	public String getStr_age() {
		return str_age;
	}
	public void setStr_age(String str_age) {
		this.str_age = str_age;
	}
	public String getStr_name() {
		return str_name;
	}
	public void setStr_name(String str_name) {
		this.str_name = str_name;
	}

}
