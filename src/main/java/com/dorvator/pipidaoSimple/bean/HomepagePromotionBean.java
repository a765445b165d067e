/*
 * Holds one homepage item in four String fields with a getter and setter each, returning values
 * exactly as set and null otherwise.
 */
package com.dorvator.pipidaoSimple.bean;

public class HomepagePromotionBean {
	private String str_id;
	private String str_ImagePath;
	private String str_des;
	/**
	 * str_money is text; no currency or numeric format is enforced here.
	 */
	private String str_money;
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
	public String getStr_des() {
		return str_des;
	}
	public void setStr_des(String str_des) {
		this.str_des = str_des;
	}
	public String getStr_money() {
		return str_money;
	}
	public void setStr_money(String str_money) {
		this.str_money = str_money;
	}
	
}
