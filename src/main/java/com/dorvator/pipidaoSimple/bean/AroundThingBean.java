/*
 * Plain mutable holder of fifteen String fields, each with a getter and setter that store and
 * return the value without checks, so any field never set reads as null.
 */
package com.dorvator.pipidaoSimple.bean;

public class AroundThingBean {
    private String str_id;
    private String str_ImagePath;
    private String str_name;
    private String str_des;
    private String str_date;
    private String str_HeadImagePath;
    private String userid;
    private String ptename;
    private String rolename;
    private String sex;


    /**
     * Counts, distance and coordinates are kept as text, so code that sorts, sums or maps them has
     * to parse the strings and cope with null or non-numeric values; lon and lat stay separate,
     * unlike GroupListBean, which keeps a LatLng.
     */
    private String  viewcount, commentcount, distance,lon,lat;

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getViewcount() {
        return viewcount;
    }

    public void setViewcount(String viewcount) {
        this.viewcount = viewcount;
    }

    public String getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(String commentcount) {
        this.commentcount = commentcount;
    }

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

    public String getStr_des() {
        return str_des;
    }

    public void setStr_des(String str_des) {
        this.str_des = str_des;
    }

    public String getStr_date() {
        return str_date;
    }

    public void setStr_date(String str_date) {
        this.str_date = str_date;
    }

    public String getStr_HeadImagePath() {
        return str_HeadImagePath;
    }

    public void setStr_HeadImagePath(String str_HeadImagePath) {
        this.str_HeadImagePath = str_HeadImagePath;
    }

    public String getPtename() {
        return ptename;
    }

    public void setPtename(String ptename) {
        this.ptename = ptename;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
