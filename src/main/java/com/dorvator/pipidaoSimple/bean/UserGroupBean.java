/*
 * Holds settings for one group as nine String fields, each with a getter and setter and no checks
 * between them. Times, coordinates and the distance are all stored as text, so any comparison or
 * arithmetic needs parsing by the caller.
 */
package com.dorvator.pipidaoSimple.bean;

public class UserGroupBean {

    /**
     * str_teamname : 团队名称
     * str_starttime : 行程开始时间
     * str_endtime : 行程结束时间
     * str_centerX : 团中心点坐标X
     * str_centerY : 团中心点坐标Y
     * str_distance : 电子围栏
     * str_alarmstarttime : 预警开始时间
     * str_alarmendtime : 预警结束时间
     */

    private String str_hxid;
    private String str_teamname;
    private String str_starttime;
    private String str_endtime;
    /**
     * str_centerX and str_centerY are separate strings, so a caller must set both before the
     * centre is usable.
     */
    private String str_centerX;
    private String str_centerY;
    /**
     * str_distance carries no unit or range check here.
     */
    private String str_distance;
    /**
     * Nothing checks that the alarm times fall between str_starttime and str_endtime, or that a
     * start comes before its end.
     */
    private String str_alarmstarttime;
    private String str_alarmendtime;

    /**
     * str_hxid is not covered by the field notes above; like the others it is stored and returned
     * unchanged.
     */
    public String getStr_hxid() {
        return str_hxid;
    }

    public void setStr_hxid(String str_hxid) {
        this.str_hxid = str_hxid;
    }

    public String getStr_teamname() {
        return str_teamname;
    }

    public void setStr_teamname(String str_teamname) {
        this.str_teamname = str_teamname;
    }

    public String getStr_starttime() {
        return str_starttime;
    }

    public void setStr_starttime(String str_starttime) {
        this.str_starttime = str_starttime;
    }

    public String getStr_endtime() {
        return str_endtime;
    }

    public void setStr_endtime(String str_endtime) {
        this.str_endtime = str_endtime;
    }

    public String getStr_centerX() {
        return str_centerX;
    }

    public void setStr_centerX(String str_centerX) {
        this.str_centerX = str_centerX;
    }

    public String getStr_centerY() {
        return str_centerY;
    }

    public void setStr_centerY(String str_centerY) {
        this.str_centerY = str_centerY;
    }

    public String getStr_distance() {
        return str_distance;
    }

    public void setStr_distance(String str_distance) {
        this.str_distance = str_distance;
    }

    public String getStr_alarmstarttime() {
        return str_alarmstarttime;
    }

    public void setStr_alarmstarttime(String str_alarmstarttime) {
        this.str_alarmstarttime = str_alarmstarttime;
    }

    public String getStr_alarmendtime() {
        return str_alarmendtime;
    }

    public void setStr_alarmendtime(String str_alarmendtime) {
        this.str_alarmendtime = str_alarmendtime;
    }
}
