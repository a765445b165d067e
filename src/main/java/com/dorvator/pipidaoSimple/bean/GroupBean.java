/*
 * Mutable holder of four Strings, an id, a head image path, a name and a bossId, each with a plain
 * getter and setter.
 */
package com.dorvator.pipidaoSimple.bean;

public class GroupBean {
    private String str_id;
    private String str_HeadImagePath;
    private String str_name;
    /**
     * Kept as a String like str_id, so comparing it with another id must use equals rather than
     * ==.
     */
    private String str_bossId;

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

    public String getStr_bossId() {
        return str_bossId;
    }

    public void setStr_bossId(String str_bossId) {
        this.str_bossId = str_bossId;
    }
}
