/*
 * Carries one homepage entry as five String fields behind plain getters and setters; values pass
 * through unchanged and unset fields return null.
 */
package com.dorvator.pipidaoSimple.bean;

public class HomepageGuideBean {
	private String str_id;
	private String str_ImagePath;
	/**
	 * str_score is kept as text, so callers must parse it themselves before comparing or sorting
	 * scores.
	 */
	private String str_score;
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
	public String getStr_score() {
		return str_score;
	}
	public void setStr_score(String str_score) {
		this.str_score = str_score;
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
