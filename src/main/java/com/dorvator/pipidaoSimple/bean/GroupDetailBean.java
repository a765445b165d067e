/*
 * Mutable holder of seven String fields plus a list of nested GroupUserListBean entries, each
 * entry holding twelve String fields of its own. Every field has a plain getter and setter with no
 * checks, so unset values read as null. The upper-case names match the upper-case keys the server
 * uses, as seen with PETNAME, USERFACE and SEX in the profile reply parsed by OtherDataActivity,
 * so a parser that maps by field name would expect exactly these spellings.
 */
package com.dorvator.pipidaoSimple.bean;

import java.util.List;

public class GroupDetailBean {

    private String HXGUID;
    /**
     * State and alarm-window values are text; any on/off check or time comparison has to interpret
     * the strings, and null means the value was never set.
     */
    private String OPENSTATE;
    private String ALARMSTARTTIME;
    private String ALARMENDTIME;
    /**
     * CENTERX, CENTERY and DISTANCE are strings as well, so numeric use requires parsing and must
     * allow for null or malformed text.
     */
    private String CENTERX;
    private String CENTERY;
    private String DISTANCE;
    /**
     * The getter hands back the stored list itself and the setter keeps the reference it is given,
     * so changes made through either are shared with the caller; the field is null until set.
     */
    private List<GroupUserListBean> GroupUserList;

    public String getHXGUID() {
        return HXGUID;
    }

    public void setHXGUID(String HXGUID) {
        this.HXGUID = HXGUID;
    }

    public String getOPENSTATE() {
        return OPENSTATE;
    }

    public void setOPENSTATE(String OPENSTATE) {
        this.OPENSTATE = OPENSTATE;
    }

    public String getALARMSTARTTIME() {
        return ALARMSTARTTIME;
    }

    public void setALARMSTARTTIME(String ALARMSTARTTIME) {
        this.ALARMSTARTTIME = ALARMSTARTTIME;
    }

    public String getALARMENDTIME() {
        return ALARMENDTIME;
    }

    public void setALARMENDTIME(String ALARMENDTIME) {
        this.ALARMENDTIME = ALARMENDTIME;
    }

    public String getCENTERX() {
        return CENTERX;
    }

    public void setCENTERX(String CENTERX) {
        this.CENTERX = CENTERX;
    }

    public String getCENTERY() {
        return CENTERY;
    }

    public void setCENTERY(String CENTERY) {
        this.CENTERY = CENTERY;
    }

    public String getDISTANCE() {
        return DISTANCE;
    }

    public void setDISTANCE(String DISTANCE) {
        this.DISTANCE = DISTANCE;
    }

    public List<GroupUserListBean> getGroupUserList() {
        return GroupUserList;
    }

    public void setGroupUserList(List<GroupUserListBean> GroupUserList) {
        this.GroupUserList = GroupUserList;
    }

    /**
     * Static, so an entry can be created without an enclosing GroupDetailBean instance.
     */
    public static class GroupUserListBean {

        private String AGUID;
        private String PETNAME;
        private String USERFACE;
        private String SEX;
        /**
         * ISFRIEND, ISOPEN and ALARMSTATE hold flags as text, so checks against them must compare
         * strings with equals.
         */
        private String ISFRIEND;
        private String IDENTITY;
        private String DETAILED;
        private String ZBX;
        private String ZBY;
        private String ISOPEN;
        private String ALARMSTATE;
        /**
         * DIS, like ZBX and ZBY, is a String and must be parsed before any arithmetic.
         */
        private String DIS;

        public String getAGUID() {
            return AGUID;
        }

        public void setAGUID(String AGUID) {
            this.AGUID = AGUID;
        }

        public String getPETNAME() {
            return PETNAME;
        }

        public void setPETNAME(String PETNAME) {
            this.PETNAME = PETNAME;
        }

        public String getUSERFACE() {
            return USERFACE;
        }

        public void setUSERFACE(String USERFACE) {
            this.USERFACE = USERFACE;
        }

        public String getSEX() {
            return SEX;
        }

        public void setSEX(String SEX) {
            this.SEX = SEX;
        }

        public String getISFRIEND() {
            return ISFRIEND;
        }

        public void setISFRIEND(String ISFRIEND) {
            this.ISFRIEND = ISFRIEND;
        }

        public String getIDENTITY() {
            return IDENTITY;
        }

        public void setIDENTITY(String IDENTITY) {
            this.IDENTITY = IDENTITY;
        }

        public String getDETAILED() {
            return DETAILED;
        }

        public void setDETAILED(String DETAILED) {
            this.DETAILED = DETAILED;
        }

        public String getZBX() {
            return ZBX;
        }

        public void setZBX(String ZBX) {
            this.ZBX = ZBX;
        }

        public String getZBY() {
            return ZBY;
        }

        public void setZBY(String ZBY) {
            this.ZBY = ZBY;
        }

        public String getISOPEN() {
            return ISOPEN;
        }

        public void setISOPEN(String ISOPEN) {
            this.ISOPEN = ISOPEN;
        }

        public String getALARMSTATE() {
            return ALARMSTATE;
        }

        public void setALARMSTATE(String ALARMSTATE) {
            this.ALARMSTATE = ALARMSTATE;
        }

        public String getDIS() {
            return DIS;
        }

        public void setDIS(String DIS) {
            this.DIS = DIS;
        }
    }
}
