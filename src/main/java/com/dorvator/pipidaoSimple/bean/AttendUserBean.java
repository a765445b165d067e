/*
 * Holds two Strings, str_enterid and str_enterface, behind plain getters and setters; both stay
 * null until set.
 */
package com.dorvator.pipidaoSimple.bean;

public class AttendUserBean {
    private String str_enterface;
    private String str_enterid;

    public String getStr_enterid() {
        return str_enterid;
    }

    public void setStr_enterid(String str_enterid) {
        this.str_enterid = str_enterid;
    }

    public String getStr_enterface() {
        return str_enterface;
    }

    public void setStr_enterface(String str_enterface) {
        this.str_enterface = str_enterface;
    }
}
