/*
 * Holds one travel post as eight String fields plus a list of strings, each behind a plain getter
 * and setter with no checks.
 */
package com.dorvator.pipidaoSimple.bean;

import java.util.ArrayList;
import java.util.List;

public class TravelsBean {
	private String str_id;
	private String str_headImagePath;
	private String str_name;
	private String str_time;
	private String str_title;
	private String str_des;
	/**
	 * str_look and str_like are strings; parse them before counting.
	 */
	private String str_look;
	private String str_like;
	/**
	 * Starts as an empty ArrayList, so getList_gridview returns an empty list rather than null
	 * until the setter replaces it.
	 */
	private List<String> list_gridview = new ArrayList<String>();
	
	public String getStr_id() {
		return str_id;
	}
	public void setStr_id(String str_id) {
		this.str_id = str_id;
	}
	public String getStr_headImagePath() {
		return str_headImagePath;
	}
	public void setStr_headImagePath(String str_headImagePath) {
		this.str_headImagePath = str_headImagePath;
	}
	public String getStr_name() {
		return str_name;
	}
	public void setStr_name(String str_name) {
		this.str_name = str_name;
	}
	public String getStr_time() {
		return str_time;
	}
	public void setStr_time(String str_time) {
		this.str_time = str_time;
	}
	public String getStr_title() {
		return str_title;
	}
	public void setStr_title(String str_title) {
		this.str_title = str_title;
	}
	public String getStr_des() {
		return str_des;
	}
	public void setStr_des(String str_des) {
		this.str_des = str_des;
	}
	/**
	 * Returns the live list, so adding to it changes this bean directly.
	 */
	public List<String> getList_gridview() {
		return list_gridview;
	}
	/**
	 * Stores the given reference without copying, so later changes to the caller's list show here
	 * too.
	 */
	public void setList_gridview(List<String> list_gridview) {
		this.list_gridview = list_gridview;
	}
	public String getStr_look() {
		return str_look;
	}
	public void setStr_look(String str_look) {
		this.str_look = str_look;
	}
	public String getStr_like() {
		return str_like;
	}
	public void setStr_like(String str_like) {
		this.str_like = str_like;
	}

}
