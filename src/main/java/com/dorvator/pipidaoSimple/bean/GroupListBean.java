/*
 * Mutable holder of seven Strings plus an AMap LatLng, each behind a plain getter and setter with
 * no checks.
 */
package com.dorvator.pipidaoSimple.bean;

import com.amap.api.maps.model.LatLng;

public class GroupListBean {
    private String str_id;
    private String str_HeadImagePath;
    private String str_name;
    /**
     * Unlike the other holders here, which keep coordinates as strings, this one stores a LatLng
     * object; it is null until setLatLng is called.
     */
    private LatLng latLng;
    /**
     * isleader and getlocation hold flags as text; because the property is named getlocation, its
     * accessor is getGetlocation.
     */
    private String isleader;
    private String getlocation;
    private String sex;
    private String tel;

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getStr_id() {
        return str_id;
    }

    public void setStr_id(String str_id) {
        this.str_id = str_id;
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

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public String getIsleader() {
        return isleader;
    }

    public void setIsleader(String isleader) {
        this.isleader = isleader;
    }

    public String getGetlocation() {
        return getlocation;
    }

    public void setGetlocation(String getlocation) {
        this.getlocation = getlocation;
    }
}
