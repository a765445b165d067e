/*
 * Mutable holder of seven String fields, each reached through a plain getter and setter that do no
 * conversion or validation.
 */
package com.dorvator.pipidaoSimple.bean;

public class ClumpGroupBean {
    private String groupId;
    /**
     * The x and y values, start check time, range and time are all strings with no unit or format
     * fixed here, so code that measures distance or compares times must parse them itself and
     * allow for null.
     */
    private String clump_x;
    private String clump_y;
    private String startCheckTime;
    private String clumpRange;
    private String clumpTime;
    private String groupName;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getClump_x() {
        return clump_x;
    }

    public void setClump_x(String clump_x) {
        this.clump_x = clump_x;
    }

    public String getClump_y() {
        return clump_y;
    }

    public void setClump_y(String clump_y) {
        this.clump_y = clump_y;
    }

    public String getStartCheckTime() {
        return startCheckTime;
    }

    public void setStartCheckTime(String startCheckTime) {
        this.startCheckTime = startCheckTime;
    }

    public String getClumpRange() {
        return clumpRange;
    }

    public void setClumpRange(String clumpRange) {
        this.clumpRange = clumpRange;
    }

    public String getClumpTime() {
        return clumpTime;
    }

    public void setClumpTime(String clumpTime) {
        this.clumpTime = clumpTime;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
