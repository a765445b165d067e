/*
 * Holds one comment entry as five Strings behind plain getters and setters, with null for anything
 * never set.
 */
package com.dorvator.pipidaoSimple.bean;

public class CommentBean {
    private String str_id;
    private String str_headImagePath;
    private String str_name;
    /**
     * The time is stored as text and never parsed, so ordering comments by it depends on the
     * string format the producer uses.
     */
    private String str_time;
    private String str_comment;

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

    public String getStr_comment() {
        return str_comment;
    }

    public void setStr_comment(String str_comment) {
        this.str_comment = str_comment;
    }
}
