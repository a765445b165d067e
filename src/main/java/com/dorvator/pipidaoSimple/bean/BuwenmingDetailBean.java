/*
 * Mutable holder of seven String fields, each with a plain getter and setter and no validation, so
 * fields never set read as null.
 */
package com.dorvator.pipidaoSimple.bean;

public class BuwenmingDetailBean {

    private String str_id;
    private String str_HeadImagePath;
    private String str_name;
    private String str_date;
    private String str_comment;
    /**
     * The comment and look counts are text, not numbers; callers that add to them or compare them
     * must parse them first.
     */
    private String str_comment_num;
    private String str_look_num;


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

    public String getStr_date() {
        return str_date;
    }

    public void setStr_date(String str_date) {
        this.str_date = str_date;
    }

    public String getStr_comment() {
        return str_comment;
    }

    public void setStr_comment(String str_comment) {
        this.str_comment = str_comment;
    }

    public String getStr_comment_num() {
        return str_comment_num;
    }

    public void setStr_comment_num(String str_comment_num) {
        this.str_comment_num = str_comment_num;
    }

    public String getStr_look_num() {
        return str_look_num;
    }

    public void setStr_look_num(String str_look_num) {
        this.str_look_num = str_look_num;
    }
}
