/*
 * Models a user with three String fields and a list of friends, where each friend is a
 * MyFriendListBean with the same three fields plus pinyin. Both classes only store and return
 * values and hold no logic.
 */
package com.dorvator.pipidaoSimple.bean;

import java.util.List;

public class MyfriendsBean {

    private String USERID;
    private String PETNAME;
    private String USERFACE;
    /**
     * No initializer, so this is null until setMyFriendList is called; callers should check before
     * iterating.
     */
    private List<MyFriendListBean> MyFriendList;

    public String getUSERID() {
        return USERID;
    }

    public void setUSERID(String USERID) {
        this.USERID = USERID;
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

    public List<MyFriendListBean> getMyFriendList() {
        return MyFriendList;
    }

    public void setMyFriendList(List<MyFriendListBean> MyFriendList) {
        this.MyFriendList = MyFriendList;
    }

    /**
     * Static nested class, so instances can be created without an outer MyfriendsBean.
     */
    public static class MyFriendListBean {

        private String USERID;
        private String PETNAME;
        private String USERFACE;
        /**
         * Nothing here fills pinyin from PETNAME; callers must set it themselves.
         */
        private String pinyin;

        public String getPinyin() {
            return pinyin;
        }

        public void setPinyin(String pinyin) {
            this.pinyin = pinyin;
        }

        public String getUSERID() {
            return USERID;
        }

        public void setUSERID(String USERID) {
            this.USERID = USERID;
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
    }
}
